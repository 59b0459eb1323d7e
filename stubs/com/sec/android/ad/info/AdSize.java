// Stand-in for AdHub's com.sec.android.ad.info.AdSize (ad SDK, not served here): the banner size.
package com.sec.android.ad.info;

public enum AdSize {
  BANNER
}
