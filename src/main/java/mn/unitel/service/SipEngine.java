package mn.unitel.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder-style engine interface. Every method declares RemoteException, so each caller must catch
 * or propagate it. lookupAccount, findAccount and registerAccount take a commit flag and return an
 * int whose meaning the implementation defines.
 */
public interface SipEngine extends IInterface {

        int lookupAccount(String domain, boolean commit) throws RemoteException;

        void start() throws RemoteException;

        void answer(int callId) throws RemoteException;

        void setParam(int key, int value) throws RemoteException;

        void setString(int key, String value) throws RemoteException;

        void setStringInt(int key, String value, int side) throws RemoteException;

        void setFlag(int key, boolean value) throws RemoteException;

        void connect(String server) throws RemoteException;

        void connectToServer(String address, int port, int security) throws RemoteException;

        void configure(String aIp, String aPort, String aProtocol, int aProt, String aTransport, String aDomain, boolean aForce) throws RemoteException;

        void setEnabled(boolean aFlag) throws RemoteException;

        boolean verify(String ip, String port, String protocol, String domain, String user) throws RemoteException;

        int getStatus() throws RemoteException;

        int lookup(int keyId, String value) throws RemoteException;

        int findAccount(String domain, boolean commit) throws RemoteException;

        void hangUp(int callId) throws RemoteException;

        void setHold(int callId, boolean value) throws RemoteException;

        void setMuted(boolean on) throws RemoteException;

        int registerAccount(String accountSettings, boolean commit) throws RemoteException;

        void select(int callId) throws RemoteException;

        void setOption(int aName, boolean aValue) throws RemoteException;

        void setSpeaker(boolean on) throws RemoteException;

        boolean isRegistered() throws RemoteException;

        void setState(int state) throws RemoteException;

        boolean isActive() throws RemoteException;

        void remove(int accountId) throws RemoteException;
    }
