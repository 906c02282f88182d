/*
 * Hosts the SIP engine in a sticky service, and serializes its start and stop as messages on a
 * private handler thread. Each start request asks for INIT. DEINIT is queued with a delay, and
 * FINISH is queued on its own. A receiver for the SERVICE_DEINIT action exists only between init
 * and deinit. The schedule methods share one lock: a pending DEINIT holds INIT back, INIT cancels
 * a pending FINISH, and a pending INIT blocks FINISH. init takes wake and Wi-Fi locks and starts
 * the engine helper, timer and engine controller. deinit releases them, then queues any INIT that
 * was waiting.
 */
package mn.unitel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;

import com.voipswitch.core.EngineController;
import com.voipswitch.util.Logger;
import com.voipswitch.util.TimerWrapper;

import mn.unitel.VippieApplication;
import mn.unitel.service.sip.SipBinder;
import mn.unitel.service.sip.SipEngineHelper;
import mn.unitel.service.sip.SipException;

public class SipService extends Service {

    /**
     * Made lazily on the first init and reused by every later init; deinit stops it.
     */
    private EngineController engineController;
    /**
     * Non-null only while registered; deinit unregisters it and sets it back to null.
     */
    private BroadcastReceiver receiver;
    private final SipBinder binder = new SipBinder();

    private static final String SERVICE_DEINIT = "mn.unitel.service.SERVICE_DEINIT";

    /**
     * Static, so these locks are shared by every instance in the process; null means no lock
     * object is kept.
     */
    private static WifiManager.WifiLock wifiLock;
    private static WifiManager.WifiLock wifiHighPerfLock;
    private PowerManager.WakeLock wakeLock;
    SipServiceHandler handler;
    /**
     * Guards each check-then-send on the handler's queue together with reinitPending, so checking
     * for a queued message and queuing the next one cannot interleave.
     */
    final Object lock = new Object();
    /**
     * Set when INIT arrives while a DEINIT is queued. deinit consumes it, and scheduleDeinit
     * clears it.
     */
    boolean reinitPending;
    private HandlerThread handlerThread = null;

    /** {@inheritDoc} */
    @Override
    public synchronized void onCreate() {
        Logger.info("SipService: onCreate pid: " + Process.myPid());
        super.onCreate();
        // Installs LoggingExceptionHandler as the process default and hands it the previous
        // default handler, or the one that an earlier instance's handler was given.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler instanceof LoggingExceptionHandler) {
            defaultHandler = ((LoggingExceptionHandler) defaultHandler).defaultHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler(this, defaultHandler));

        if (handlerThread == null) {
            handlerThread = new HandlerThread("SipServiceThread",
                    Process.THREAD_PRIORITY_DEFAULT);
            handlerThread.start();
        }
        // Bound to the handler thread's looper, so queued INIT, DEINIT and FINISH messages run off
        // the main thread.
        handler = new SipServiceHandler(this, handlerThread.getLooper());
    }

    // Handler messages: 1 - INIT, 2 - DEINIT, 3 - FINISH
    private void scheduleInit() {
        synchronized (lock ) {
            // A queued FINISH is dropped so that it does not run after this start request.
            if (handler.hasMessages(3)) {
                Logger.debug("SipService removed FINISH requests");
                handler.removeMessages(3);
            }
            if (handler.hasMessages(2)) {
                reinitPending = true;
                Logger.debug("SipService INIT will be scheduled after pending DEINIT will be finished");
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /** Schedules DEINIT after the given delay unless one is already pending. */
    void scheduleDeinit(final int delay) {
        synchronized (lock) {
            Logger.debug("SipService scheduling DEINIT - delay:" + delay);
            // A new DEINIT request also cancels any INIT that was waiting behind an earlier
            // DEINIT.
            reinitPending = false;
            // At most one DEINIT is queued. A second call keeps the first one's delay rather than
            // the new delay.
            if (!handler.hasMessages(2)) {
                handler.sendEmptyMessageDelayed(2, delay);
                Logger.debug("SipService scheduled DEINIT");
            } else {
                Logger.error("SipService DEINIT already scheduled");
            }
        }
    }

    /** Schedules FINISH unless an INIT is pending. */
    void scheduleFinish() {
        synchronized (lock) {
            Logger.debug("SipService scheduling FINISH");
            if (!handler.hasMessages(1)) {
                handler.sendEmptyMessage(3);
                Logger.debug("SipService scheduled finish");
            } else {
                Logger.debug("SipService FINISH not scheduled because of pending INIT");
            }
        }
    }

    /**
     * Builds a SERVICE_DEINIT intent with an int "delay" extra of 1000.
     */
    public static Intent createDeinitIntent() {
        final Intent i = new Intent(SERVICE_DEINIT);
        i.putExtra("delay", 1000);
        return i;
    }

    /**
     * Reports the engine helper's running state, not a field of this service.
     */
    private synchronized boolean isInited() {
        return SipEngineHelper.isRunning();
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        Logger.verbose("SipService: onDestroy");
        // Runs on the calling thread rather than the handler thread.
        deinit();

        // Quitting the looper stops it without handling the messages still queued, so a pending
        // INIT, DEINIT or FINISH is dropped.
        handlerThread.quit();
        handlerThread = null;

        super.onDestroy();
        Logger.verbose("SipService: onDestroy finished");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.verbose("SipService: onBind: " + intent);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.verbose("SipService: onUnbind: " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Logger.verbose("SipService: onStartCommand: " + intent);
        scheduleInit();
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent. This method ignores the intent, so that case still schedules INIT.
        return Service.START_STICKY;
    }

    final void deinit() {
        try {
            // Locks are released first, even if the engine is not running.
            releaseWifiLocks();
            releaseWakeLock();

            Logger.debug("SipService deiniting...");

            // Unregistered even when the engine is not running, as after an init that failed.
            if (receiver != null) {
            	try {
					unregisterReceiver(receiver);
				} catch (Exception e) {
					Logger.error("SipService error while unregistering receiver");
				}
                receiver = null;
            }

            if (isInited()) {
                Logger.verbose("SipService: Releasing...");
                if (engineController != null) {
                    // The controller is stopped before the engine helper.
                    engineController.stop();
                }
                try {
                    SipEngineHelper.stop();
                } catch (SipException e) {
                    Logger.exception(e);
                }
                Logger.verbose("SipService: Releasing - finished");

                // Destroy Timer
                TimerWrapper.destroy();

                Logger.debug("SipService deinited");
            } else {
                Logger.warn("SipService deinit skipped - service not inited");
            }
            // An INIT that scheduleInit deferred while this DEINIT was queued is queued now.
            if (reinitPending) {
                Logger.debug("SipService scheduling waiting INIT");
                reinitPending = false;
                scheduleInit();
            }
        } catch (final Exception e) {
            Logger.error("SipService: Error while deiniting:" + e);
        }

    }

    final synchronized void init() {
        // Attaches the service on every call, even when the engine is already running.
        SipEngineHelper.attach(this);
        try {
            if (!isInited()) {
                Logger.verbose("SipService: Initializing...");
                acquireWakeLock();
                acquireWifiLocks();
                if (receiver == null) {
                	try {
	                    final IntentFilter intentFilter = new IntentFilter();
	                    intentFilter.addAction(SERVICE_DEINIT);
	                    receiver = new DeinitReceiver(this);
	                    registerReceiver(receiver, intentFilter);
                	} catch (Exception e) {
                		Logger.error("SipService error while registering receiver");
                		receiver = null;
                	}
                }
                // A SipException from prepare or start skips the remaining steps. The wake and
                // Wi-Fi locks taken above stay held until deinit.
                SipEngineHelper.prepare();

                    VippieApplication.onServiceInit();
                    TimerWrapper.create(this);
                SipEngineHelper.start();

                if (engineController == null) {
                    engineController = new EngineController(this);
                }
                engineController.start();
                Logger.info("SipService: Initialized");
                broadcastStatus("mn.unitel.SERVICE_INITED");
            }
            else {
                Logger.warn("SipService: Already inited");
                broadcastStatus("mn.unitel.SERVICE_ALREADY_INITED");
            }
        } catch (SipException e) {
            Logger.exception(e);
        }

        Logger.verbose("SipService: Initializing - finished");
    }

    private void broadcastStatus(final String intentName) {
    	synchronized (lock) {
    		// Posted to the handler, so the status goes out on the handler thread after the
    		// messages already queued.
    		handler.post(new BroadcastRunnable(this, intentName));
    	}
    }

    private synchronized void acquireWifiLocks() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        // Each lock is created only while its field is null. A failure sets the field back to
        // null, so the next init tries again.
        if (wifiLock == null) {
	        try {
	            Logger.debug("SipService acquiring WIFI_MODE_FULL wifi lock...");
	            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
	            if (!wifiLock.isHeld()) {
	                wifiLock.acquire();
	                Logger.debug("SipService WIFI_MODE_FULL wifi lock acquired");
	            }
	        } catch (final Exception e) {
	        	Logger.error("SipService Error acquiring WIFI_MODE_FULL wifi lock: " + e);
	        	wifiLock = null;
	        }
        }

        if (wifiHighPerfLock == null) {
	        try {
	            Logger.debug("SipService acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
	            wifiHighPerfLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, VippieApplication.class.getSimpleName());
	            if (!wifiHighPerfLock.isHeld()) {
	                wifiHighPerfLock.acquire();
	                Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
	            }
	        } catch (final Exception e) {
	        	Logger.error("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
	        	wifiHighPerfLock = null;
	        }
        }
    }

    private synchronized void releaseWifiLocks() {
        if (wifiLock != null) {
	        try {
	            if (wifiLock.isHeld()) {
	                wifiLock.release();
	                // The field is set to null only after a successful release; a lock that is not
	                // held stays in the field.
	                wifiLock = null;
	                Logger.debug("SipService WIFI_MODE_FULL wifi lock released");
	            }
	        } catch (final Exception e) {
	        	Logger.error("SipService Error releasing WIFI_MODE_FULL wifi lock: " + e);
	        }
        }

        if (wifiHighPerfLock != null) {
	        try {
	            if (wifiHighPerfLock.isHeld()) {
	                wifiHighPerfLock.release();
	                wifiHighPerfLock = null;
	                Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock released");
	            }
	        } catch (final Exception e) {
	        	Logger.error("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
	        }
        }
    }

    private synchronized void acquireWakeLock() {
        if (wakeLock == null) {
        	Logger.info("SipService acquiring wake lock");
        	try {
	            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

	            // A partial wake lock keeps the CPU running with the screen off. It is acquired
	            // without a timeout, so it is held until releaseWakeLock.
	            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Vippie");
	            wakeLock.acquire();
        	} catch (Exception e) {
        		Logger.warn("SipService error acquiring wake lock: " + e);
        	}
        }
    }

    synchronized void releaseWakeLock() {
    	if (wakeLock != null) {
    		try {
				wakeLock.release();
	            Logger.info("SipService: released wake lock");
    		} catch (Exception e) {
    			Logger.warn("SipService error releasing wake lock: " + e);
    		}
        	// Cleared even if release throws, so the next init creates a fresh wake lock.
        	wakeLock = null;
    	}
    }

}
