package mn.unitel.service;

import com.voipswitch.util.Logger;

/**
 * Logging exception handler. Prints stack trace to logger when uncaught
 * exception occurs.
 */
public final class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	/** Delegate exception handler reference. */
	final Thread.UncaughtExceptionHandler defaultHandler;
	
	/** Parent SipService instance. */
	final SipService service;

	/**
	 * Initializes this exception handler with the given delegate uncaught
	 * exception handler.
	 * 
	 * @param service
	 *            parent {@link SipService} instance
	 * @param defaultHandler
	 *            delegate uncaught exception handler
	 */
	public LoggingExceptionHandler(SipService service, Thread.UncaughtExceptionHandler defaultHandler) {
		this.service = service;
		this.defaultHandler = defaultHandler;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// Logs one error line per frame of ex only; causes and suppressed exceptions are not
		// walked. A frame without a source file prints "null" as its file name.
		if (ex != null) {
			StackTraceElement[] trace = ex.getStackTrace();
			if (trace != null) {
				for (StackTraceElement element : trace) {
					Logger.error(String.format("%s:%s (%s:%d)", 
							element.getClassName(), 
							element.getMethodName(), 
							element.getFileName(), 
							element.getLineNumber()));
				}
			}
		}

		// Delegates afterwards so the previous handler's behaviour still runs; with no delegate,
		// logging is all that happens.
		if (this.defaultHandler != null) {
			this.defaultHandler.uncaughtException(thread, ex);
		}
	}
}
