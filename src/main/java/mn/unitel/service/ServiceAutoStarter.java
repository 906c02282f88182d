/*
 * On any broadcast it receives, starts the SIP service with auto-register set. It does so only
 * when auto-start is enabled, an account exists and the account is activated. Otherwise it only
 * logs the skip.
 */
package mn.unitel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.voipswitch.util.Logger;

import mn.unitel.VippieApplication;

public class ServiceAutoStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("ServiceAutoStarter.onReceive()");

        if (VippieApplication.getSettings().isAutoStartEnabled() && VippieApplication.hasAccount() && VippieApplication.isActivated()) {
            Logger.info("Register triggered after phone boot");
            VippieApplication.setAutoRegister(true);
            VippieApplication.startSipService();
        } else {
            Logger.info("ServiceAutoStarter - Service service start skipped");
        }
    }

}
