package com.voipswitch.util;

import android.content.Context;

import java.util.Timer;

/**
 * Stand-in for the SIP SDK's engine timer, which is not served: create starts one timer thread for
 * the engine, destroy cancels it.
 */
public final class TimerWrapper {

    private static Timer timer;

    private TimerWrapper() {
    }

    public static synchronized void create(Context context) {
        if (timer == null) {
            timer = new Timer("SipEngineTimer", true);
        }
    }

    public static synchronized void destroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
