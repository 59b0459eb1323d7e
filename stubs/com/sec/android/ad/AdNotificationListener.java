// Stand-in for AdHub's com.sec.android.ad.AdNotificationListener (ad SDK, not served here).
package com.sec.android.ad;

public interface AdNotificationListener {
  void onAdFailed(AdHubView view, Exception error);

  void onAdReceived(AdHubView view);
}
