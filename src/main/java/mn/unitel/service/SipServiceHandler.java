package mn.unitel.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.voipswitch.util.Logger;

/**
 * SIP Service message handler. Used to process SipService instance routine
 * messages.
 */
final class SipServiceHandler extends Handler {

	/** SipService instance reference. */
	final SipService service;

	/**
	 * Constructor.
	 * 
	 * @param service
	 *            {@link SipService} instance
	 * @param looper
	 *            handler looper
	 */
	public SipServiceHandler(SipService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	/** {@inheritDoc} */
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Runs on the looper given to the constructor, and unknown codes are ignored. Code 2
		// releases the wake lock only after deinit returns, so teardown finishes before the lock
		// is dropped.
		switch (msg.what) {
		case 1:
			this.service.init();
			break;

		case 2:
			this.service.deinit();
			this.service.releaseWakeLock();
			// FINISH follows unless deinit queued an INIT, which scheduleFinish lets win.
			this.service.scheduleFinish();
			break;

		case 3:
			Logger.debug("SipService stopping...");
			this.service.stopSelf();
			break;
		}
	}
}
