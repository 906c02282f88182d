package com.voipswitch.pjsipwrapper;

/**
 * Stand-in for the native video engine, which can't be had: keeps the size and rotation of the
 * frames it is given and counts them.
 */
public final class PJSIPVideo {

    private static int frames;
    private static int width;
    private static int height;
    private static int rotation;

    private PJSIPVideo() {
    }

    public static synchronized void onFrameCaptured(byte[] data, int width, int height, int rotation) {
        frames++;
        PJSIPVideo.width = width;
        PJSIPVideo.height = height;
        PJSIPVideo.rotation = rotation;
    }

    public static synchronized int getFrameCount() {
        return frames;
    }

    /** Width, height and rotation of the last frame. */
    public static synchronized int[] getLastFrame() {
        return new int[] { width, height, rotation };
    }
}
