/*
 * Opens a camera by index using the platform CameraInfo API, picks a preview size and frame rate
 * from the device's supported lists, and computes preview and frame rotations from each camera's
 * reported facing and sensor orientation. openCamera must run before the other methods, because
 * they all read the cameraId it sets and the preview size it selects.
 */
package mn.unitel.util.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.Surface;

import com.voipswitch.config.Settings;
import com.voipswitch.config.VideoQuality;
import com.voipswitch.util.Logger;

import java.util.List;

import mn.unitel.VippieApplication;

public final class ModernCameraConfig extends DisplayOrientationCameraConfig {
  @Override
  public final Camera openCamera() {
    // When the front camera is preferred, the last front-facing index wins; if none exists,
    // cameraId keeps its current value, which is 0 on a fresh config.
    if (VippieApplication.getSettings().getPreferredCamera() == 2) {
      final CameraInfo info = new CameraInfo();
      final int count = Camera.getNumberOfCameras();
      for (int i = 0; i < count; i++) {
        Camera.getCameraInfo(i, info);
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
          cameraId = i;
        }
      }
    } else {
      cameraId = 0;
    }
    final Camera camera = Camera.open(cameraId);
    try {
      final Camera.Parameters cparams = camera.getParameters();

      // The size and rate must be chosen before they are written into the parameters on the next
      // lines.
      configureParameters(cparams);

      cparams.setPreviewFormat(ImageFormat.NV21);
      cparams.setPreviewSize(this.previewWidth, this.previewHeight);
      cparams.setPreviewFrameRate(frameRate);

      // If the device rejects any value, the RuntimeException lands in the catch below, which
      // releases the camera and rethrows.
      camera.setParameters(cparams);
    } catch (final RuntimeException e) {
      // The caller never gets this camera, so it is released here.
      camera.release();
      throw e;
    }

    return camera;
  }
  
  @Override
  protected final void configureParameters(Camera.Parameters params) {

		// Pick the smallest preview size whose width is at least the
		// configured video width.
		final Settings conf = VippieApplication.getSettings();
		final VideoQuality quality = conf.getVideoQuality();
		final int fps = conf.getVideoFrameRate();
		final List<Camera.Size> supportedPreviewSizes = params
				.getSupportedPreviewSizes();
		if (supportedPreviewSizes != null) {
			// Comparing the first and last widths tells the list's order, so the walk always goes
			// smallest first; for widths 1280, 640, 320 and a configured width of 480, the walk
			// starts at 320 and picks 640.
			final boolean isAscending = supportedPreviewSizes.get(0).width < supportedPreviewSizes
					.get(supportedPreviewSizes.size() - 1).width;
			for (int i = 0; i < supportedPreviewSizes.size(); i++) {
				int index;
				if (isAscending) {
					index = i;
				} else {
					index = supportedPreviewSizes.size() - i - 1;
				}

				if (quality.width <= supportedPreviewSizes.get(index).width) {
					previewWidth = supportedPreviewSizes.get(index).width;
					previewHeight = supportedPreviewSizes.get(index).height;
					break;
				}
			}
		} else {
			previewWidth = quality.width;
			previewHeight = quality.height;
		}

		// pick the lowest supported fps not below the configured one
		final List<Integer> supportedPreviewFPSs = params
				.getSupportedPreviewFrameRates();
		if (supportedPreviewFPSs != null) {
			// With fewer than two supported rates there is nothing to choose, so the configured
			// rate is used directly.
			if (supportedPreviewFPSs.size() < 2) {
				frameRate = fps;
				return;
			} else {
				final boolean isAscending = supportedPreviewFPSs.get(0) < supportedPreviewFPSs
						.get(supportedPreviewFPSs.size() - 1);
				for (int i = 0; i < supportedPreviewFPSs.size(); i++) {
					int index;
					if (isAscending) {
						index = i;
					} else {
						index = supportedPreviewFPSs.size() - i - 1;
					}

					// The minus one allows a rate one below the target: for supported rates 15,
					// 24, 30 and a configured 25, the test 24 <= 24 picks 24.
					if (fps - 1 <= supportedPreviewFPSs.get(index)) {
						frameRate = supportedPreviewFPSs.get(index);
						break;
					}
				}
				if (frameRate == 0) {
					frameRate = fps;
				}
			}
		} else {
			frameRate = fps;
		}

		Logger.debug("Camera parameters: " + previewWidth + "x" + previewHeight + " "
				+ frameRate + " fps");
	}

  @Override
  public final int getCameraId(final Camera camera) {
    // Returns the index chosen in openCamera instead of querying the camera's parameters.
    return cameraId;
  }

  @Override
  public final int computePreviewOrientation(final Activity activity, final Camera camera, final int degrees) {
    final CameraInfo info = new CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    int displayDegrees = 0;
    // The degrees argument is not used; the rotation is read from the activity's display and
    // mapped to degrees.
    switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_0:
        displayDegrees = 0;
        break;
      case Surface.ROTATION_90:
        displayDegrees = 90;
        break;
      case Surface.ROTATION_180:
        displayDegrees = 180;
        break;
      case Surface.ROTATION_270:
        displayDegrees = 270;
        break;
    }
    final int result;
    if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
      // Front cameras are mirrored, so the angle is negated: orientation 270 with display 0 gives
      // 90, and orientation 270 with display 90 gives (360 - 0) % 360 = 0.
      result = (360 - (info.orientation + displayDegrees) % 360) % 360;
    } else { // back-facing
      // Adding 360 keeps the result non-negative: orientation 90 with display 180 gives 270.
      result = (info.orientation - displayDegrees + 360) % 360;
    }
    return result;
  }

  @Override
  public final int getCameraOrientation(final Camera camera) {
    final CameraInfo info = new CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    return info.orientation;
  }

  @Override
  public final boolean supportsCameraInfo() {
    return true;
  }

  @Override
  public final int computeFrameRotation(final int degrees) {
    final CameraInfo info = new CameraInfo();
    Camera.getCameraInfo(cameraId, info);

    final int result;
    if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
      // Adding 360 keeps the result non-negative: 270 - 300 gives 330. Orientation 270 with 90
      // gives 180.
      result = (info.orientation - degrees + 360) % 360;
    } else { // back-facing
      // Orientation 90 with a device rotation of 90 gives 180.
      result = (info.orientation + degrees + 360) % 360;
    }
    return result;
  }
}
