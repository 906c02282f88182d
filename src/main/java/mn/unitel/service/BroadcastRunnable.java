package mn.unitel.service;

import android.content.Intent;

/**
 * Broadcasting runnable service auxiliary helper class.
 */
final class BroadcastRunnable implements Runnable {

	/** Intent action. */
	final String action;

	/** SipService instance reference. */
	final SipService service;

	/**
	 * Initializes this runnable with given action and {@link SipService}
	 * instance.
	 * 
	 * @param service
	 *            {@link SipService} instance
	 * @param action
	 *            message action
	 */
	BroadcastRunnable(SipService service, String action) {
		this.service = service;
		this.action = action;
	}

	/**
	 * Each run builds a fresh intent carrying only the action, with no extras, and broadcasts it
	 * through the service's context.
	 */
	@Override
	public final void run() {
		Intent intent = new Intent(this.action);
		this.service.sendBroadcast(intent);
	}
}
