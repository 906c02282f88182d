/*
 * Forwards each NV21 preview frame with the manager's size and current frame rotation, then
 * returns the buffer to the camera whether or not the frame was sent.
 */
package mn.unitel.util.camera;

import android.hardware.Camera;

import com.voipswitch.pjsipwrapper.PJSIPVideo;
import com.voipswitch.util.Logger;

final class PreviewFrameCallback implements Camera.PreviewCallback {
	final CameraManager manager;

	PreviewFrameCallback(final CameraManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onPreviewFrame(final byte[] data, final Camera camera) {
		if (manager.running) {
			try {
				PJSIPVideo.onFrameCaptured(data, manager.previewWidth, manager.previewHeight, manager.getFrameRotation());
			} catch (final Exception e) {
				Logger.error(e);
			}
		}
		// The frame buffer has to be given back every time, because the camera only fills queued
		// buffers.
		camera.addCallbackBuffer(data);
	}
}
