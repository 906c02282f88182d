/*
 * Reports the API level of the running Android system from Build.VERSION.SDK_INT.
 */
package mn.unitel.util;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The running Android API level. */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
