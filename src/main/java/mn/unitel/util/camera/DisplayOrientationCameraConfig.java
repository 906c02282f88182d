/*
 * Adds two real platform calls to the legacy config: preview degrees go to
 * Camera.setDisplayOrientation, and the display rotation is read from the activity's default
 * display as a Surface.ROTATION_* constant, not in degrees.
 */
package mn.unitel.util.camera;

import android.app.Activity;
import android.hardware.Camera;

public class DisplayOrientationCameraConfig extends LegacyCameraConfig {
  @SuppressWarnings("deprecation")
  @Override
  public final void setDisplayOrientation(final Camera camera, final int degrees) {
    camera.setDisplayOrientation(degrees);
  }

  @Override
  public final int getDisplayRotation(final Activity activity) {
    return activity.getWindowManager().getDefaultDisplay().getRotation();
  }
}
