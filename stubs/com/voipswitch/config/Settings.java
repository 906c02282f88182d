package com.voipswitch.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the SIP SDK's settings, which are not served: reads the app's saved preferences
 * ("settings"), with a default for each value that was never saved.
 */
public class Settings {

    public static final String PREFERENCES = "settings";

    private final SharedPreferences preferences;

    public Settings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isAutoStartEnabled() {
        return preferences.getBoolean("auto_start", true);
    }

    /** 1 for the main camera, 2 for the front one. */
    public int getPreferredCamera() {
        return preferences.getInt("preferred_camera", 2);
    }

    public VideoQuality getVideoQuality() {
        return new VideoQuality(preferences.getInt("video_width", 352), preferences.getInt("video_height", 288));
    }

    public int getVideoFrameRate() {
        return preferences.getInt("video_frame_rate", 15);
    }
}
