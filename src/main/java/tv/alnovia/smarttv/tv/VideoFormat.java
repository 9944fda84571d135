/*
 * Aspect-ratio modes that next() cycles through in the order 4:3, 16:9, best fit, then back to
 * 4:3. getBestFit picks the mode matching a video's own size, and the other helpers scale a
 * dimension by 4/3 depending on the source and requested modes.
 */
package tv.alnovia.smarttv.tv;

import com.google.common.base.Preconditions;

import tv.alnovia.smarttv.R;

public enum VideoFormat {
    FIXED_4x3(R.string.playerPanel_4x3, 4, 3),
    FIXED_16x9(R.string.playerPanel_16x9, 16, 9),
    BEST_FIT(R.string.playerPanel_best, 0, 0);
    private final int mStringId;
    private final int mNumerator, mDenominator;

    public static VideoFormat getBestFit(int width, int height) {
        Preconditions.checkArgument(width > 0, width);
        Preconditions.checkArgument(height > 0, height);
        for (VideoFormat fmt : values()) {
            // Cross-multiplied test: for 1920x1080, 9*1920 and 16*1080 both give 17280, so
            // FIXED_16x9 is picked. BEST_FIT's zero ratio makes both sides 0, so it catches any
            // other size.
            if (fmt.mDenominator * width == fmt.mNumerator * height) {
                return fmt;
            }
        }
        throw new AssertionError();
    }

    VideoFormat(int stringId, int num, int den) {
        mStringId = stringId;
        mNumerator = num;
        mDenominator = den;
    }

    public int getStringId() {
        return mStringId;
    }

    public VideoFormat next() {
        VideoFormat[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public static int makeWidth(int width, VideoFormat realFormat, VideoFormat reqFormat) {
        // A 4:3 source shown as 16:9 widens by 4/3, so 640 becomes 853 after integer division.
        return realFormat == FIXED_4x3 && reqFormat == FIXED_16x9 ? width * 4 / 3 : width;
    }

    public static int makeHeight(int height, VideoFormat realFormat, VideoFormat reqFormat) {
        // A 16:9 source shown as 4:3 grows taller, so 1080 becomes 1440.
        return realFormat == FIXED_16x9 && reqFormat == FIXED_4x3 ? height * 4 / 3 : height;
    }

    public int makeZoomedWidth(int width) {
        switch (this) {
            case BEST_FIT:
                // fallthrough
            case FIXED_16x9:
                width = width * 4 / 3;
                break;
        }
        return width;
    }

    public int makeZoomedHeight(int height) {
        switch (this) {
            case BEST_FIT:
                // fallthrough
            case FIXED_4x3:
                height = height * 4 / 3;
                break;
        }
        return height;
    }
}
