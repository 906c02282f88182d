package com.voipswitch.core;

import android.content.Context;

import com.voipswitch.util.Logger;

/**
 * Stand-in for the SIP SDK's engine controller, which is not served: a plain start/stop switch
 * that logs its changes.
 */
public class EngineController {

    private final Context context;
    private boolean started;

    public EngineController(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        started = true;
        Logger.debug("EngineController started for " + context.getPackageName());
    }

    public synchronized void stop() {
        started = false;
        Logger.debug("EngineController stopped");
    }
}
