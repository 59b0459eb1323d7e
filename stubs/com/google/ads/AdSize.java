// Stand-in for AdMob's com.google.ads.AdSize (ad SDK, not served here): the banner sizes asked for.
package com.google.ads;

public enum AdSize {
  BANNER, IAB_BANNER
}
