// Stand-in for AdMob's com.google.ads.AdRequest (ad SDK, not served here). No ad network is reached,
// so test devices and keywords go nowhere.
package com.google.ads;

import java.util.Set;

public class AdRequest {
  public static final String TEST_EMULATOR = "TEST_EMULATOR";

  public enum ErrorCode {
    NETWORK_ERROR
  }

  public void addTestDevice(String device) {
  }

  public void setKeywords(Set<String> keywords) {
  }
}
