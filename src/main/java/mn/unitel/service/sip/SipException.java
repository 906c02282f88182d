/*
 * Checked, so callers of each engine step must catch or declare it.
 */
package mn.unitel.service.sip;

/**
 * Thrown where the SIP engine refuses a request.
 */
public class SipException extends Exception {

    public SipException(String message) {
        super(message);
    }
}
