// Stand-in for AdMob's com.google.ads.AdView (ad SDK, not served here). No ad network is reached, so
// every load fails, told to the listener on a later turn of the main loop.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
  private AdListener listener;

  public AdView(Activity activity, AdSize size, String adUnitId) {
    super(activity);
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    post(new Runnable() {
      public void run() {
        if (listener != null)
          listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NETWORK_ERROR);
      }
    });
  }

  public void destroy() {
    listener = null;
  }
}
