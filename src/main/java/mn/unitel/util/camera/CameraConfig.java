package mn.unitel.util.camera;

import android.app.Activity;
import android.hardware.Camera;

import mn.unitel.util.DeviceInfo;

/**
 * Camera setup per API level. openCamera fills previewWidth, previewHeight and frameRate, which
 * the getters read afterwards.
 */
public abstract class CameraConfig {
	protected int cameraId = 0;
	/**
	 * Stays 0 until configureParameters runs; 0 there means no supported rate was chosen.
	 */
	protected int frameRate = 0;
	protected int previewWidth;
	protected int previewHeight;

	/**
	 * API 7 and below gets LegacyCameraConfig, API 8 gets DisplayOrientationCameraConfig, and API
	 * 9 and above gets ModernCameraConfig.
	 */
	public static CameraConfig createForDevice() {
		final int api = DeviceInfo.getSdkVersion();

		if (api <= 7) {
			return new LegacyCameraConfig();
		} else if (api <= 8) {
			return new DisplayOrientationCameraConfig();
		} else {
			return new ModernCameraConfig();
		}
	}

	protected CameraConfig() {
	}

	/**
	 * Returns the preview width chosen by {@link #openCamera()}.
	 */
	public final int getPreviewWidth() {
		return previewWidth;
	}

	/**
	 * Returns the preview height chosen by {@link #openCamera()}.
	 */
	public final int getPreviewHeight() {
		return previewHeight;
	}

	/**
	 * Returns the frame rotation (in degrees).
	 */
	public abstract int computeFrameRotation(int deviceRotation);

	public abstract int getDisplayRotation(Activity activity);

	public abstract int computePreviewOrientation(Activity activity,
			Camera camera, int displayRotation);

	@SuppressWarnings("deprecation")
	public abstract void setDisplayOrientation(Camera camera, int degrees);

	public abstract Camera openCamera();

	/**
	 * Returns true if CameraInfo are supported by the SDK.
	 * 
	 * @return true if CameraInfo are supported by the SDK
	 */
	public abstract boolean supportsCameraInfo();
}
