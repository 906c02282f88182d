/*
 * Releases the camera, clears the config, and stops the orientation listener under the manager's
 * lock, so it cannot interleave with a start task; each step tolerates running again after an
 * earlier stop.
 */
package mn.unitel.util.camera;

final class StopPreviewTask implements Runnable {
	final CameraManager manager;

	StopPreviewTask(final CameraManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		synchronized (manager.lock) {
			if (manager.camera != null) {
				manager.camera.stopPreview();
				// Callbacks are cleared before release so the camera does not call into this
				// manager afterwards.
				manager.camera.setErrorCallback(null);
				manager.camera.setPreviewCallback(null);
				manager.camera.setPreviewCallbackWithBuffer(null);
				manager.camera.release();
				manager.camera = null;
			}

			manager.config = null;

			if (manager.orientationListener != null) {
				manager.orientationListener.disable();
				manager.orientationListener = null;
			}

			manager.running = false;
		}
	}
}
