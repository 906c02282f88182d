package com.voipswitch.config;

/**
 * Stand-in for the SIP SDK's video quality, which is not served: the frame size to send.
 */
public final class VideoQuality {

    public final int width;
    public final int height;

    public VideoQuality(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
