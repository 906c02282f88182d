package mn.unitel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * {@link SipService} deinitialization broadcast receiver instance. Schedules
 * {@link SipService} deinitialization after the requested delay.
 */
final class DeinitReceiver extends BroadcastReceiver {

	/** {@link SipService} instance reference. */
	final SipService service;

	/**
	 * Constructor.
	 * 
	 * @param service
	 *            {@link SipService} instance
	 */
	DeinitReceiver(SipService service) {
		super();
		this.service = service;
	}

	/** {@inheritDoc} */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Putting the literal on the left means a null action compares false instead of throwing.
		// Other actions are ignored. A missing "delay" extra yields 0, which is passed to
		// scheduleDeinit unchanged.
		if ("mn.unitel.service.SERVICE_DEINIT".equals(intent.getAction())) {
			int delay = intent.getIntExtra("delay", 0);
			this.service.scheduleDeinit(delay);
		}
	}
}
