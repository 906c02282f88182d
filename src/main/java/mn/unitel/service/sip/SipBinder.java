/*
 * Serves the SIP service's binder interface by forwarding each call, arguments unchanged, to the
 * static PJSIP engine and returning the engine's result as is. It keeps no state of its own, so
 * every call acts on the single static engine, and the engine's own order rules apply to callers
 * of the binder.
 */
package mn.unitel.service.sip;

import com.voipswitch.pjsipwrapper.PJSIP;

import mn.unitel.service.SipServiceStub;

/**
 * The service's binder: each engine call is handed to the SIP engine.
 */
public class SipBinder extends SipServiceStub {

    @Override
    public void register(String username, String displayName, String password, int port, String server, String realm, boolean ssl) {
        // Takes the same values that onServiceInit reads from the saved account, in the same
        // order.
        PJSIP.register(username, displayName, password, port, server, realm, ssl);
    }

    @Override
    public void stop() {
        // Only unregisters: the engine keeps running, and creating or destroying it is left to
        // SipEngineHelper.
        PJSIP.unregister();
    }

    @Override
    public int getStatus() {
        return PJSIP.getStatus();
    }

    @Override
    public int connect(String state, boolean forceRegister) {
        // Returns the engine's code unchanged; nothing here turns a code into an exception, unlike
        // SipEngineHelper.
        return PJSIP.connect(state, forceRegister);
    }

    @Override
    public void setAudioMode(int mode) {
        PJSIP.setAudioMode(mode);
    }

    @Override
    public void setMute(int id, boolean isMute) {
        PJSIP.setMute(id, isMute);
    }

    @Override
    public void removeAccount(int id) {
        PJSIP.removeAccount(id);
    }

    @Override
    public boolean verify(String id, String challenge, String nonce, String proxy, String token) {
        return PJSIP.verify(id, challenge, nonce, proxy, token);
    }

    @Override
    public void setProxy(int account, String proxy, int flag) {
        PJSIP.setProxy(account, proxy, flag);
    }

    @Override
    public void setHold(int id, boolean isHold) {
        PJSIP.setHold(id, isHold);
    }

    @Override
    public void setRecording(int id, boolean recording) {
        PJSIP.setRecording(id, recording);
    }

    @Override
    public void removeSession(int id) {
        PJSIP.removeSession(id);
    }

    @Override
    public void hangUp(int id) {
        PJSIP.hangUp(id);
    }

    @Override
    public void setDisplayName(int id, String name) {
        PJSIP.setDisplayName(id, name);
    }

    @Override
    public void setTimeout(int id, int timeout) {
        PJSIP.setTimeout(id, timeout);
    }

    @Override
    public void setEchoCancel(boolean mode) {
        PJSIP.setEchoCancel(mode);
    }

    @Override
    public boolean isRegistered() {
        return PJSIP.isRegistered();
    }

    @Override
    public void setSpeakerOn(boolean isOn) {
        PJSIP.setSpeakerOn(isOn);
    }

    @Override
    public boolean isMuted() {
        return PJSIP.isMuted();
    }

    @Override
    public void setAutoAnswer(boolean answer) {
        PJSIP.setAutoAnswer(answer);
    }

    @Override
    public void setPort(int port) {
        PJSIP.setPort(port);
    }

    @Override
    public void setServer(String host) {
        PJSIP.setServer(host);
    }

    @Override
    public void addAccount(String password, int noReg, int tls) {
        PJSIP.addAccount(password, noReg, tls);
    }

    @Override
    public int sendMessage(int status, String text) {
        return PJSIP.sendMessage(status, text);
    }

    @Override
    public int makeCall(String number, boolean isVideo) {
        // The returned int is the engine's result, which callers pass back as the id of setMute
        // and hangUp.
        return PJSIP.makeCall(number, isVideo);
    }

    @Override
    public int answerCall(String number, boolean isVideo) {
        return PJSIP.answerCall(number, isVideo);
    }
}
