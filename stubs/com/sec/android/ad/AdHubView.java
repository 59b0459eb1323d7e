// Stand-in for AdHub's com.sec.android.ad.AdHubView (ad SDK, not served here): a banner view from the
// layout. No ad network is reached; startAd receives a blank banner of its own.
package com.sec.android.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sec.android.ad.info.AdSize;

public class AdHubView extends View {
  private AdNotificationListener listener;

  public AdHubView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void init(Context context, String adId, AdSize size) {
  }

  public void setRefreshRate(int millis) {
  }

  public void setListener(AdNotificationListener listener) {
    this.listener = listener;
  }

  public void startAd() {
    if (listener != null)
      listener.onAdReceived(this);
  }

  public void stopAd() {
  }
}
