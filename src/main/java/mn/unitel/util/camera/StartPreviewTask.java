/*
 * Opens and configures the camera under the manager's lock, then starts the preview. It builds a
 * fresh config, opens the camera, copies the chosen size and computes the rotations, and starts
 * the orientation listener. It then queues three frame buffers and installs the preview callback
 * before calling startPreview.
 */
package mn.unitel.util.camera;

import android.app.Activity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;

import com.voipswitch.util.Logger;

final class StartPreviewTask implements Runnable {
	final CameraManager manager;
	final SurfaceHolder holder;

	StartPreviewTask(final CameraManager manager, final SurfaceHolder holder) {
		this.manager = manager;
		this.holder = holder;
	}

	@Override
	public final void run() {
		synchronized (manager.lock) {
			try {
				// A new config is made on every start, because StopPreviewTask clears the old one.
				manager.config = CameraConfig.createForDevice();
				manager.camera = manager.config.openCamera();
				manager.previewWidth = manager.config.getPreviewWidth();
				manager.previewHeight = manager.config.getPreviewHeight();
				manager.displayOrientation = manager.config
						.computePreviewOrientation((Activity) manager.context,
								manager.camera, manager.displayRotation);
				manager.updateFrameRotation();
				// The listener rounds each angle to the nearest quarter turn, so 300 becomes 345 /
				// 90 * 90 = 270.
				manager.orientationListener = new OrientationEventListener(manager.context) {
					@Override
					public void onOrientationChanged(final int orientation) {
						// Lying flat reports no angle: the rotation stays.
						if (orientation != ORIENTATION_UNKNOWN) {
							// Nearest quarter turn; 315 and above is 0.
							manager.deviceRotation = (orientation + 45) / 90 * 90 % 360;
							manager.updateFrameRotation();
						}
					}
				};
				manager.orientationListener.enable();
				manager.config.setDisplayOrientation(manager.camera,
						manager.displayOrientation);
				manager.handler.sendEmptyMessage(1);
				// NV21 uses 12 bits per pixel
				final int buffSize = manager.previewWidth
						* manager.previewHeight
						* 12 / 8;
				// A 640x480 preview needs 460800 bytes per buffer; the three buffers let frames
				// keep arriving while earlier ones are being handed on.
				manager.camera.addCallbackBuffer(new byte[buffSize]);
				manager.camera.addCallbackBuffer(new byte[buffSize]);
				manager.camera.addCallbackBuffer(new byte[buffSize]);
				manager.camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback(
						manager));
				manager.camera.setPreviewDisplay(holder);
				manager.camera.startPreview();
				// This is set last, so frames are ignored until every earlier step has succeeded.
				manager.running = true;
			} catch (final Exception e) {
				Logger.error(e);
				manager.running = false;

				// Only an opened camera is released here; config is cleared only when the camera
				// was opened.
				if (manager.camera != null) {
					manager.camera.release();
					manager.camera = null;
					manager.config = null;
				}
			}
		}
	}
}
