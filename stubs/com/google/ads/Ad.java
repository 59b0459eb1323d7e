// Stand-in for AdMob's com.google.ads.Ad (ad SDK, not served here): what a banner is to its listener.
package com.google.ads;

public interface Ad {
}
