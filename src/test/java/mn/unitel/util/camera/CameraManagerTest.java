/*
 * Checks with Robolectric that the camera manager opens the front camera on a surface, hands each
 * preview frame and its rotation to the video engine as the device turns, and releases the camera
 * and sensor listener when the surface goes away. It also checks that the camera config picks
 * preview size, frame rate and orientations from given parameters. setUp registers two fake
 * cameras before each test, and the helpers build parameters from comma lists. await polls the
 * manager's state instead of assuming that a start or stop has finished when the call returns.
 */
package mn.unitel.util.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.voipswitch.pjsipwrapper.PJSIPVideo;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCamera.ShadowParameters;
import org.robolectric.shadows.ShadowSensor;

/**
 * The Robolectric runner supplies shadow Camera, SensorManager and display classes, so this runs
 * on the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {
	/**
	 * Built fresh for each test by setUp, and used both as a context and as the source of the
	 * display rotation.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		// A back camera at 0 with sensor 90 and a front one at 1 with sensor 270.
		ShadowCamera.addCameraInfo(0, cameraInfo(CameraInfo.CAMERA_FACING_BACK, 90));
		ShadowCamera.addCameraInfo(1, cameraInfo(CameraInfo.CAMERA_FACING_FRONT, 270));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void surfacePreviewsFrontCameraPushesFramesAndReleasesIt() throws Exception {
		final SurfaceView view = new SurfaceView(activity);
		activity.setContentView(view);
		final SurfaceHolder holder = view.getHolder();
		final Handler handler = new Handler(Looper.getMainLooper());
		// The handler uses the main looper; the test later expects a message with what 1 to be
		// queued on it once the preview runs.
		final CameraManager manager = new CameraManager(activity, handler);
		final SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer gives the manager's orientation listener a sensor to register on;
		// after destroy the test expects that listener to be gone.
		shadowOf(sensors).addSensor(accelerometer);

		manager.surfaceCreated(holder);
		// Gives the camera only once running is true, so the checks below see a started preview
		// rather than one still opening.
		final Camera camera = await(manager, () -> manager.running ? manager.camera : null);
		final ShadowCamera shadow = shadowOf(camera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadow.isPreviewing());
		assertSame(holder, shadow.getPreviewDisplay());
		// 90 matches the usual mirrored formula for the front sensor at 270 with the display at 0:
		// (360 - (270 + 0) % 360) % 360 = 90.
		assertEquals(90, shadow.getDisplayOrientation());
		assertTrue(handler.hasMessages(1));
		// The default parameters offer 320x240 and 640x480; 352 wide needs 640x480.
		final List<byte[]> buffers = shadow.getAddedCallbackBuffers();
		assertEquals(3, buffers.size());
		// NV21 uses 12 bits per pixel, so 640 * 480 * 3 / 2 = 460800 bytes per buffer.
		assertEquals(640 * 480 * 3 / 2, buffers.get(0).length);

		// The stub's frame count is static and shared across tests, so the check is against the
		// count taken just before.
		final int frames = PJSIPVideo.getFrameCount();
		shadow.invokePreviewCallback(buffers.get(0));
		assertEquals(frames + 1, PJSIPVideo.getFrameCount());
		// With the device at 0 the front frame rotation is the sensor's 270 minus 0.
		assertArrayEquals(new int[] { 640, 480, 270 }, PJSIPVideo.getLastFrame());

		// Robolectric's setDisplayOrientation overwrote the sensor angle; a real camera keeps it.
		ShadowCamera.addCameraInfo(1, cameraInfo(CameraInfo.CAMERA_FACING_FRONT, 270));
		// The phone turns a quarter turn: the accelerometer reports the device at 90 degrees.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { -9.8f, 0, 0 }).build());
		shadow.invokePreviewCallback(buffers.get(1));
		// Front camera: 270 - 90 = 180.
		assertArrayEquals(new int[] { 640, 480, 180 }, PJSIPVideo.getLastFrame());
		// Lying flat keeps the rotation; 330 rounds to 0, not 360.
		final int[][] turns = { { OrientationEventListener.ORIENTATION_UNKNOWN, 180 }, { 330, 270 } };
		// Each pair is an orientation sent straight to the listener and the frame rotation
		// expected next; they must run in this order, because the unknown case keeps the 180 left
		// by the sensor event above.
		for (final int[] turn : turns) {
			manager.orientationListener.onOrientationChanged(turn[0]);
			shadow.invokePreviewCallback(buffers.get(2));
			assertEquals(turn[1], PJSIPVideo.getLastFrame()[2]);
		}

		manager.surfaceDestroyed(holder);
		// Both the camera and the running flag must be cleared; the manager is returned only as a
		// non-null signal.
		await(manager, () -> manager.camera == null && !manager.running ? manager : null);
		assertTrue(shadow.isReleased());
		assertFalse(shadow.isPreviewing());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// A start that fails after the camera opened (no activity to read the display from).
		final CameraManager failing = new CameraManager(activity.getApplication(), handler);
		// Running the task on this thread makes its outcome visible at once, without await.
		new StartPreviewTask(failing, holder).run();
		assertFalse(failing.running);
	}

	@Test
	public void previewSizeIsSmallestAtLeastTheVideoWidth() {
		assertSize(640, 480, configure("176x144,320x240,640x480,1280x720", null));
		// The same size for both orders shows the choice does not depend on list order.
		assertSize(640, 480, configure("1280x720,640x480,320x240,176x144", null));

		// None is wide enough: the size chosen before is kept.
		final ModernCameraConfig config = new ModernCameraConfig();
		config.previewWidth = 352;
		// A previous size of 352x288 that is not in the offered list, so keeping it can be told
		// apart from any choice among the offered sizes.
		config.previewHeight = 288;
		config.configureParameters(parameters("176x144,320x240", null));
		assertSize(352, 288, config);
	}

	@Test
	public void frameRateIsLowestSupportedAtMostOneFrameShort() {
		// The floor is 15 - 1 = 14: from 10, 14 and 30 the lowest at or above 14 is 14, and from
		// 30, 20, 15 and 10 it is 15.
		assertEquals(14, configure(null, "10,14,30").frameRate);
		assertEquals(15, configure(null, "30,20,15,10").frameRate);
		// None reaches 14: the configured 15 is used.
		assertEquals(15, configure(null, "5,10").frameRate);
	}

	@Test
	public void orientationsFollowFacingSensorAndRotation() {
		final ModernCameraConfig front = new ModernCameraConfig();
		front.cameraId = 1;
		final ModernCameraConfig back = new ModernCameraConfig();

		// Frame rotation: front subtracts the device rotation, back adds it.
		assertEquals(180, front.computeFrameRotation(90));
		// 270 - 300 = -30, which wraps to 330.
		assertEquals(330, front.computeFrameRotation(300));
		// Back camera: 90 + 180 = 270.
		assertEquals(270, back.computeFrameRotation(180));

		// Preview: front is mirrored; the display rotation is read from the activity.
		assertEquals(90, front.computePreviewOrientation(activity, null, 0));
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		// Back camera with the display at 270: (90 - 270 + 360) % 360 = 180.
		assertEquals(180, back.computePreviewOrientation(activity, null, 0));
	}

	private static CameraInfo cameraInfo(final int facing, final int orientation) {
		final CameraInfo info = new CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		return info;
	}

	/** Parameters of camera 0 offering the given sizes and rates; null leaves the default. */
	private static Camera.Parameters parameters(final String sizes, final String rates) {
		final Camera.Parameters params = Camera.open(0).getParameters();
		if (sizes != null) {
			final ShadowParameters shadow = shadowOf(params);
			// This clears the shadow's default sizes, so only the listed sizes are offered.
			shadow.initSupportedPreviewSizes();
			for (final String size : sizes.split(",")) {
				final String[] wh = size.split("x");
				shadow.addSupportedPreviewSize(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
			}
		}
		if (rates != null) {
			// Camera.Parameters reads its supported frame rates from this comma-separated key.
			params.set("preview-frame-rate-values", rates);
		}
		return params;
	}

	private static ModernCameraConfig configure(final String sizes, final String rates) {
		final ModernCameraConfig config = new ModernCameraConfig();
		config.configureParameters(parameters(sizes, rates));
		return config;
	}

	/**
	 * Comparing one array lets a failure show width and height together.
	 */
	private static void assertSize(final int width, final int height, final CameraConfig config) {
		assertArrayEquals(new int[] { width, height },
				new int[] { config.getPreviewWidth(), config.getPreviewHeight() });
	}

	/** Polls under the manager's lock until the executor's task gives a value, for up to 5 s. */
	private static <T> T await(final CameraManager manager, final Callable<T> condition)
			throws Exception {
		// The deadline is 5 s from the first poll.
		final long end = System.currentTimeMillis() + 5000;
		while (true) {
			final T value;
			synchronized (manager.lock) {
				// A null result means not yet; the call runs under the manager's lock, so it reads
				// fields that the manager writes under the same lock.
				value = condition.call();
			}
			if (value != null) {
				return value;
			}
			// This fails the test once the deadline passes; otherwise it sleeps 10 ms and polls
			// again.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
