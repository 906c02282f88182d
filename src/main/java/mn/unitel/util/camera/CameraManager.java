/*
 * Turns surface lifecycle callbacks into camera work on a cached thread pool: surface creation
 * queues a StartPreviewTask and surface destruction queues a StopPreviewTask. Its package-private
 * fields are state shared with those tasks and with PreviewFrameCallback. Starts and stops are
 * serialized through the lock field, while frame rotation is guarded by this object's own monitor.
 */
package mn.unitel.util.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;

import com.voipswitch.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CameraManager implements SurfaceHolder.Callback {
	/**
	 * Held for the whole run of every start and stop task, so a stop queued behind a start waits
	 * until the camera is fully opened or released.
	 */
	final Object lock = new Object();

	private ExecutorService executor = Executors.newCachedThreadPool();
	Camera camera;

	/**
	 * Set to true only after startPreview succeeds; the preview callback drops frames while it is
	 * false.
	 */
	boolean running;

	Context context;
	Handler handler;
	CameraConfig config;

	int previewWidth;
	int previewHeight;

	int displayOrientation;

	int displayRotation;

	OrientationEventListener orientationListener;
	int deviceRotation;
	private int frameRotation;

	public CameraManager(final Context context, final Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Returns 0 when the config cannot read camera info, so legacy devices always report frames
	 * unrotated.
	 */
	final synchronized int getFrameRotation() {
		if (config.supportsCameraInfo()) {
			return frameRotation;
		}
		return 0;
	}

	/**
	 * Called from the start task and from the orientation listener's thread; the null check covers
	 * calls after a stop has cleared config.
	 */
	final synchronized void updateFrameRotation() {
		if (config != null) {
			frameRotation = config.computeFrameRotation(deviceRotation);
		}
	}

	public final void stopRecording() {
		Logger.info("CameraManager.stopRecording()");
		executor.execute(new StopPreviewTask(this));
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Logger.info("CameraManager.onsurfaceCreated()");
		Logger.info("CameraManager.startRecording()");
		// The capture starts here rather than in surfaceChanged because the preview display needs
		// an existing surface.
		executor.execute(new StartPreviewTask(this, holder));
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Logger.info("CameraManager.onsurfaceDestroyed()");
		stopRecording();
	}
}
