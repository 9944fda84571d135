/*
 * The ad kinds, banner or video, plus UNAVAILABLE.
 */
package tv.alnovia.smarttv.ad;

public enum AdType {
    BANNER,
    VIDEO,
    UNAVAILABLE
}
