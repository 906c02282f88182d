/*
 * Declares the engine's calls across a Binder. They cover registration and accounts, connection
 * and status, per-call controls that take an int id, audio settings, messaging, and placing or
 * answering calls. As an IInterface, an implementation must also provide asBinder(), the Binder
 * that carries these calls.
 */
package mn.unitel.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder-style engine interface. Every method declares RemoteException, so each caller must catch
 * or propagate it. The methods are listed in the order of their transaction codes 1 to 26, as
 * SipServiceProxy sends them and SipServiceStub.onTransact receives them.
 */
public interface SipEngine extends IInterface {

        void register(String username, String displayName, String password, int port, String server, String realm, boolean ssl) throws RemoteException;

        void stop() throws RemoteException;

        int getStatus() throws RemoteException;

        /**
         * getStatus, connect, sendMessage, makeCall and answerCall return an int whose values are
         * set by the implementation, not by this interface.
         */
        int connect(String state, boolean forceRegister) throws RemoteException;

        void setAudioMode(int mode) throws RemoteException;

        void setMute(int id, boolean isMute) throws RemoteException;

        void removeAccount(int id) throws RemoteException;

        boolean verify(String id, String challenge, String nonce, String proxy, String token) throws RemoteException;

        void setProxy(int account, String proxy, int flag) throws RemoteException;

        void setHold(int id, boolean isHold) throws RemoteException;

        void setRecording(int id, boolean recording) throws RemoteException;

        void removeSession(int id) throws RemoteException;

        void hangUp(int id) throws RemoteException;

        void setDisplayName(int id, String name) throws RemoteException;

        void setTimeout(int id, int timeout) throws RemoteException;

        void setEchoCancel(boolean mode) throws RemoteException;

        boolean isRegistered() throws RemoteException;

        void setSpeakerOn(boolean isOn) throws RemoteException;

        boolean isMuted() throws RemoteException;

        void setAutoAnswer(boolean answer) throws RemoteException;

        void setPort(int port) throws RemoteException;

        void setServer(String host) throws RemoteException;

        void addAccount(String password, int noReg, int tls) throws RemoteException;

        int sendMessage(int status, String text) throws RemoteException;

        int makeCall(String number, boolean isVideo) throws RemoteException;

        int answerCall(String number, boolean isVideo) throws RemoteException;
    }
