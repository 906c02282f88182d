/*
 * Drives SipService through Robolectric's ServiceController and checks its life cycle. A start
 * command queues init on the service's own handler thread, a deinit broadcast stops the engine
 * after a delay, and a finish step stops the service. drain runs the service looper and then the
 * main looper, which carries the broadcasts the service sends; broadcasts keeps only actions under
 * the service's prefix. Further tests cover boot auto-start from the saved account, calls through
 * the binder and SipServiceProxy, SipEngineHelper's refusals and the logging of uncaught
 * exceptions.
 */
package mn.unitel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mn.unitel.VippieApplication;
import mn.unitel.service.sip.SipEngineHelper;
import mn.unitel.service.sip.SipException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private ServiceController<SipService> controller;
    private SipService service;

    @Before
    public void setUp() {
        // Kept so tearDown can restore it, since creating the service installs a default handler
        // of its own, as the last test shows.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    private SipService create(Intent intent) {
        controller = Robolectric.buildService(SipService.class, intent).create();
        service = controller.get();
        return service;
    }

    private void startCommand() {
        controller.startCommand(0, 1);
    }

    private ShadowLooper serviceLooper() {
        return shadowOf(service.handler.getLooper());
    }

    /** Runs what the service's thread has queued, then the broadcasts it sent. */
    private void drain() {
        // Service looper first: its work sends the broadcasts that the main looper then delivers.
        serviceLooper().idle();
        ShadowLooper.idleMainLooper();
    }

    private void startAndInit() {
        create(null);
        startCommand();
        drain();
    }

    private List<String> broadcasts() {
        final List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().startsWith("mn.unitel.SERVICE_")) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    private int wifiLocks() {
        return shadowOf((WifiManager) service.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount();
    }

    private void saveAccount(boolean autoStart, boolean account, boolean activated) {
        // auto_start lives in the settings file, apart from the account.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("auto_start", autoStart).commit();
        // The account file is cleared first so keys from an earlier call don't carry over; with
        // account false no username is saved and hasAccount reads false.
        app.getSharedPreferences(VippieApplication.ACCOUNT, Context.MODE_PRIVATE).edit().clear()
                .putString("username", account ? "alice" : null).putString("display_name", "Alice")
                .putString("password", "secret").putString("server", "sip.example.org")
                .putBoolean("activated", activated).commit();
    }

    @Test
    public void startRunsInitOnItsThreadAndASecondStartReportsAlreadyInited() {
        startAndInit();

        assertTrue(SipEngineHelper.isRunning());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(2, wifiLocks());
        assertEquals(List.of("mn.unitel.SERVICE_INITED"), broadcasts());

        // A second start while the engine runs reports SERVICE_ALREADY_INITED instead of initing
        // again.
        startCommand();
        drain();
        assertEquals(List.of("mn.unitel.SERVICE_INITED", "mn.unitel.SERVICE_ALREADY_INITED"), broadcasts());
    }

    @Test
    public void deinitBroadcastStopsTheEngineAfterItsDelayThenFinishes() {
        startAndInit();

        // The deinit broadcast reaches the service's receiver on the main looper, which schedules
        // deinit on the service thread 1000 ms ahead: 999 ms are not enough, the next 1 ms is.
        app.sendBroadcast(SipService.createDeinitIntent());
        ShadowLooper.idleMainLooper();
        serviceLooper().idleFor(Duration.ofMillis(999));
        assertTrue(SipEngineHelper.isRunning());

        serviceLooper().idleFor(Duration.ofMillis(1));
        assertFalse(SipEngineHelper.isRunning());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, wifiLocks());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(app).getReceiversForIntent(SipService.createDeinitIntent()).isEmpty());
    }

    @Test
    public void startWhileDeinitIsPendingInitsAgainAfterIt() {
        startAndInit();
        app.sendBroadcast(SipService.createDeinitIntent());
        ShadowLooper.idleMainLooper();

        // The start arrives while deinit waits, so nothing new is broadcast yet: the one action is
        // the first SERVICE_INITED.
        startCommand();
        drain();
        assertEquals(1, broadcasts().size());

        // Once the delay passes deinit runs, then the pending init, which starts the engine again
        // and keeps the service from stopping itself.
        serviceLooper().idleFor(Duration.ofSeconds(1));
        drain();
        assertTrue(SipEngineHelper.isRunning());
        assertEquals(List.of("mn.unitel.SERVICE_INITED", "mn.unitel.SERVICE_INITED"), broadcasts());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void schedulingRules() {
        startAndInit();

        // A second DEINIT while one is pending is dropped: the first delay stands.
        service.scheduleDeinit(1000);
        // idle runs only messages already due, so the engine still running here shows the 0 ms
        // deinit was dropped.
        service.scheduleDeinit(0);
        serviceLooper().idle();
        assertTrue(SipEngineHelper.isRunning());
        serviceLooper().idleFor(Duration.ofSeconds(1));
        assertFalse(SipEngineHelper.isRunning());
        serviceLooper().idle();

        // A new INIT cancels FINISH; a pending INIT holds FINISH back.
        serviceLooper().pause();
        // With the looper paused every message stays queued, so hasMessages sees what each call
        // posted or removed; 3 is the what of the finish message.
        service.scheduleFinish();
        assertTrue(service.handler.hasMessages(3));
        startCommand();
        assertFalse(service.handler.hasMessages(3));
        service.scheduleFinish();
        assertFalse(service.handler.hasMessages(3));
        serviceLooper().unPause();
    }

    @Test
    public void destroyDeinitsAndQuitsTheServiceThread() throws InterruptedException {
        startAndInit();
        final Thread thread = service.handler.getLooper().getThread();

        controller.destroy();
        // Cleared so tearDown doesn't destroy the service twice.
        controller = null;
        // Joined with a timeout so a thread that never quits fails the check instead of hanging
        // the test.
        thread.join(5000);
        assertFalse(SipEngineHelper.isRunning());
        assertFalse(thread.isAlive());
    }

    @Test
    public void bootStartsTheServiceAndRegistersTheSavedAccount() throws Exception {
        saveAccount(true, true, true);

        // Delivered as Android does: to the receiver that the manifest names for the action.
        final Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Takes the receiver the manifest names for boot, instantiates it by reflection and calls
        // it directly as the platform would.
        final String receiver = app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(app, boot);
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SipService.class.getName(), started.getComponent().getClassName());

        create(started);
        startCommand();
        drain();
        // No register call is made here, so the registration comes from the saved account when the
        // engine starts.
        assertTrue(SipServiceStub.asInterface(service.onBind(started)).isRegistered());
    }

    @Test
    public void bootStartsNothingWhenAutoStartAccountOrActivationIsOff() {
        // Columns are auto_start, account and activated; each case turns exactly one of them off.
        final boolean[][] cases = { { false, true, true }, { true, false, true }, { true, true, false } };
        for (boolean[] c : cases) {
            saveAccount(c[0], c[1], c[2]);
            new ServiceAutoStarter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            // getNextStartedService also takes the intent off the list, so each case checks only
            // its own start.
            assertNull(shadowOf(app).getNextStartedService());
        }
    }

    @Test
    public void binderCallsReachTheEngine() throws Exception {
        startAndInit();
        final IBinder binder = service.onBind(new Intent());
        final SipEngine engine = SipServiceStub.asInterface(binder);
        // In the same process asInterface hands back the binder itself rather than a proxy.
        assertSame(binder, engine);

        assertFalse(engine.isRegistered());
        engine.register("alice", "Alice", "secret", 5060, "sip.example.org", "example.org", false);
        assertTrue(engine.isRegistered());
        assertEquals(3, engine.getStatus());

        final int call = engine.makeCall("100", false);
        engine.setMute(call, true);
        assertTrue(engine.isMuted());
        engine.hangUp(call);
        assertFalse(engine.isMuted());
    }

    @Test
    public void proxyCarriesCallsAndResultsThroughParcels() throws Exception {
        startAndInit();
        // The proxy writes every call into parcels and reads results back, so this checks both
        // sides of the marshalling with strings, ints and booleans.
        final SipEngine proxy = new SipServiceProxy(service.onBind(new Intent()));

        proxy.register("alice", "Alice", "secret", 5061, "sip.example.org", "example.org", true);
        assertTrue(proxy.isRegistered());
        assertTrue(proxy.verify("alice", "c", "n", "sip.example.org", "t"));
        proxy.setProxy(0, "proxy.example.org", 1);
        // verify answers differently once setProxy has changed the proxy of account 0.
        assertFalse(proxy.verify("alice", "c", "n", "sip.example.org", "t"));

        final int call = proxy.makeCall("100", true);
        assertEquals(call, proxy.answerCall("100", false));
        proxy.setMute(call, true);
        assertTrue(proxy.isMuted());
        assertTrue(proxy.sendMessage(0, "hi") > 0);

        proxy.stop();
        assertFalse(proxy.isRegistered());
        // After stop the engine is unregistered: sending and calling give -1 while connect and
        // getStatus still answer.
        assertEquals(-1, proxy.sendMessage(0, "hi"));
        assertEquals(-1, proxy.makeCall("101", false));
        assertEquals(1, proxy.connect("wifi", true));
        assertEquals(3, proxy.getStatus());
    }

    @Test
    public void engineRefusalsBecomeSipExceptions() throws SipException {
        SipEngineHelper.attach(create(null));
        // Before prepare the engine refuses both start and stop.
        assertRefused(SipEngineHelper::start);
        assertRefused(SipEngineHelper::stop);
        SipEngineHelper.prepare();
        SipEngineHelper.start();
        // A started engine refuses a second prepare; the final stop leaves the engine stopped for
        // the next test.
        assertRefused(SipEngineHelper::prepare);
        SipEngineHelper.stop();
    }

    /**
     * Unlike Runnable it may throw SipException, so method references to the engine steps fit it.
     */
    private interface EngineStep {
        void run() throws SipException;
    }

    private static void assertRefused(EngineStep step) {
        try {
            step.run();
            fail("engine accepted");
        } catch (SipException expected) {
            // refused
        }
    }

    @Test
    public void uncaughtExceptionIsLoggedFrameByFrameThenHandedOn() {
        final Throwable[] handed = new Throwable[1];
        // Set before create so the service's own handler wraps this one and hands the exception on
        // to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed[0] = ex);
        create(null);
        final Throwable ex = new IllegalStateException();
        ex.setStackTrace(new StackTraceElement[] { new StackTraceElement("a.B", "run", "B.java", 7),
                new StackTraceElement("c.D", "go", null, -2) });

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        final List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unitel")) {
            if (item.type == Log.ERROR) {
                errors.add(item.msg);
            }
        }
        // One ERROR entry per frame under the service's log tag, as class:method (file:line), with
        // a missing file printed as null.
        assertEquals(List.of("a.B:run (B.java:7)", "c.D:go (null:-2)"), errors);
        assertSame(ex, handed[0]);
    }
}
