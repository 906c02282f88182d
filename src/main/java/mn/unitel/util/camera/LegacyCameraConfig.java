package mn.unitel.util.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.voipswitch.config.Settings;
import com.voipswitch.config.VideoQuality;
import com.voipswitch.util.Logger;

import java.util.List;

import mn.unitel.VippieApplication;

/**
 * Chooses the camera through the "camera-id" parameter, with 1 for the main camera and 2 for the
 * front camera.
 */
public class LegacyCameraConfig extends CameraConfig {

	@Override
	public Camera openCamera() {
		cameraId = 1;
		Camera camera = Camera.open();
		try {
			Camera.Parameters cparams = camera.getParameters();

			configureParameters(cparams);

			cparams.setPreviewFormat(ImageFormat.NV21);
			cparams.setPreviewSize(this.previewWidth, this.previewHeight);
			cparams.setPreviewFrameRate(frameRate);

			// The front camera is requested and then read back. If the device ignores or rejects it,
			// id 1 is set instead.
			if (VippieApplication.getSettings().getPreferredCamera() == 2) {
				try {
					cparams.set("camera-id", 2);
					camera.setParameters(cparams);
					cparams = camera.getParameters();
					if (cparams.getInt("camera-id") != 2) {
						// Thrown only to reach the fallback to the main camera.
						throw new Exception();
					}
					cameraId = 2;
					Logger.info("CameraPreview: Using front camera!");
				} catch (Exception e) {
					cparams.set("camera-id", 1);
					camera.setParameters(cparams);
					cameraId = 1;
					Logger.info("CameraPreview: Using main camera!");
				}
			} else {
				// cameraId is always 1 here, set at the top of the method.
				cparams.set("camera-id", cameraId);
				camera.setParameters(cparams);
			}
		} catch (RuntimeException e) {
			// The caller never gets this camera, so it is released here.
			camera.release();
			throw e;
		}

		return camera;
	}

	/**
	 * Configures preview parameters in {@link #openCamera()}.
	 * 
	 * @param params
	 *            the parameters to configure.
	 */
	protected void configureParameters(Camera.Parameters params) {

		// Pick the smallest preview size whose width is at least the
		// configured video width.
		final Settings conf = VippieApplication.getSettings();
		final VideoQuality quality = conf.getVideoQuality();
		final int fps = conf.getVideoFrameRate();
		final List<Camera.Size> supportedPreviewSizes = params
				.getSupportedPreviewSizes();
		if (supportedPreviewSizes != null) {
			// Lists may be ascending or descending. Comparing first and last widths lets the loop
			// always walk from smallest up. Widths 176, 320 and 640 with a quality width of 352
			// pick 640. If no size is wide enough, the fields keep their previous values.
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
			// An empty or single-entry list is not searched, and the configured rate is used. This
			// return also skips the debug log.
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

					// Allows one frame short: with 15 configured, a supported 14 is accepted.
					if (fps - 1 <= supportedPreviewFPSs.get(index)) {
						frameRate = supportedPreviewFPSs.get(index);
						break;
					}
				}
				// No supported rate reached the configured one, so it is used as is.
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
	public void setDisplayOrientation(Camera camera, int degrees) {
	}

	/**
	 * Falls back to 1 when the parameter is missing or unreadable.
	 */
	public int getCameraId(Camera camera) {
		int id;
		try {
			Camera.Parameters cparams = camera.getParameters();
			id = cparams.getInt("camera-id");
		} catch (Exception e) {
			id = 1;
		}

		return id;
	}

	/**
	 * Get the camera sensor orientation. If it is 90, it means that the sensor
	 * is 90 degree clockwise to the screen in natural orientation. Similarly,
	 * sensor orientation 0 means that it is mounted in the same orientation.
	 * This is independent of how screen is rotated.
	 */
	public int getCameraOrientation(Camera camera) {
		int cameraId = getCameraId(camera);

		// Fixed sensor angles: 90 for id 1, 270 for id 2, and 0 for anything else.
		switch (cameraId) {
		case 1:
			return 90;
		case 2:
			return 270;
		default:
			return 0;
		}
	}

	@Override
	public int getDisplayRotation(Activity activity) {
		return 0;
	}

	@Override
	public int computePreviewOrientation(Activity activity, Camera camera,
			int degrees) {
		// Adding 360 keeps the result non-negative: sensor 90 and degrees 180 give 270.
		return (getCameraOrientation(camera) - degrees + 360) % 360;
	}

	@Override
	public boolean supportsCameraInfo() {
		return false;
	}

	/**
	 * Never rotated; getFrameRotation returns 0 anyway because supportsCameraInfo is false.
	 */
	@Override
	public int computeFrameRotation(int degrees) {
		return 0;
	}
}
