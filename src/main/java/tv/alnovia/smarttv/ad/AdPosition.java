/*
 * Lists the places in the UI where an ad can appear, each with a closable flag. AdShowEvent
 * requires a parent view for flagged positions.
 */
package tv.alnovia.smarttv.ad;

public enum AdPosition {
    ON_START(false),
    ON_BACK(false),
    ON_HOME(false),
    SEARCH_BOX(false),
    VIDEO_OVERLAY(true),
    PAGE_STATIC(false),
    PAGE_CORNER(true);

    private final boolean mClosable;

    AdPosition(boolean closable) {
        mClosable = closable;
    }

    public boolean isClosable() {
        return mClosable;
    }
}
