/* Stand-in for the ad network's SDK, which no registry serves: the banner's size. */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
