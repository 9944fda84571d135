/*
 * The contract a main-screen player offers: play, pause and playing state, video size, and getting
 * or setting a VideoFormat, plus a detectability query.
 */
package tv.alnovia.smarttv.gui.player;

import tv.alnovia.smarttv.tv.VideoFormat;

/**
 * A player shown inside the main screen.
 */
public interface VideoPlayer {
    void play();

    void pause();

    boolean isPlaying();

    void setVideoSize(int videoWidth, int videoHeight);

    VideoFormat getVideoFormat();

    void setVideoFormat(VideoFormat format);

    boolean isVideoFormatDetectable();
}
