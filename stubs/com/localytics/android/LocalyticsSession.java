// Stand-in for Localytics' com.localytics.android.LocalyticsSession (analytics SDK, not served here).
// There is no analytics server, so nothing is recorded or sent.
package com.localytics.android;

import android.content.Context;

public class LocalyticsSession {
  public LocalyticsSession(Context context, String appKey) {
  }

  public void open() {
  }

  public void upload() {
  }

  public void close() {
  }

  public void tagEvent(String event) {
  }
}
