/*
 * Runs the engine's life cycle in a fixed order: attach a service, prepare, start, then stop. Each
 * step maps a non-zero engine result to a SipException.
 */
package mn.unitel.service.sip;

import com.voipswitch.pjsipwrapper.PJSIP;

import mn.unitel.service.SipService;

/**
 * Drives the SIP engine's life cycle for {@link SipService}: prepare, start and stop, each turning
 * the engine's refusal into a {@link SipException}.
 */
public final class SipEngineHelper {

    /**
     * Read by prepare under the class lock, so prepare sees the service that attach last set.
     */
    private static SipService service;

    private SipEngineHelper() {
    }

    /** Gives the engine the service whose context it runs in. */
    public static synchronized void attach(SipService sipService) {
        service = sipService;
    }

    public static boolean isRunning() {
        return PJSIP.isRunning();
    }

    public static synchronized void prepare() throws SipException {
        // Without attach the engine is never asked to create.
        if (service == null) {
            throw new SipException("SIP engine not attached to the service");
        }
        if (PJSIP.create(service) != 0) {
            throw new SipException("SIP engine refused to prepare");
        }
    }

    public static void start() throws SipException {
        if (PJSIP.start() != 0) {
            throw new SipException("SIP engine refused to start");
        }
    }

    public static void stop() throws SipException {
        if (PJSIP.destroy() != 0) {
            throw new SipException("SIP engine refused to stop");
        }
    }
}
