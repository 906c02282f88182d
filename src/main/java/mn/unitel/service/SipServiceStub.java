/*
 * Server side of the same Binder interface. A subclass supplies the SIP engine methods, and this
 * class turns incoming transactions into calls on them. The constructor registers this object
 * under the interface descriptor, so asInterface returns it directly for an in-process binder and
 * wraps any other binder in SipServiceProxy. onTransact checks the token, reads arguments in the
 * order the proxy wrote them and calls the method. It then writes a no-exception header followed
 * by any result.
 */
package mn.unitel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract: the concrete service provides every engine method, and this class only handles the
 * Binder side.
 */
public abstract class SipServiceStub extends Binder implements SipEngine {
	public SipServiceStub() {
		// Ties the descriptor to this object so queryLocalInterface with the same string returns
		// it.
		this.attachInterface(this, "mn.unitel.service.ISipService");
	}
	
	public static SipEngine asInterface(IBinder obj) {
		// A null binder yields null rather than a proxy.
		if (obj == null) {
			return null;
		}
		// For a binder living in this process this returns the object attached in the constructor,
		// so calls skip parceling entirely.
		IInterface iin = obj.queryLocalInterface("mn.unitel.service.ISipService");
		// The instanceof test already rejects null and any object registered under this descriptor
		// that is not a SipEngine.
		if (iin != null && iin instanceof SipEngine) {
			return (SipEngine) iin;
		}
		// Any other binder is treated as remote and wrapped, so every call becomes a transact.
		return new SipServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Answers descriptor queries with the descriptor string, without checking a token.
		case INTERFACE_TRANSACTION: {
			reply.writeString("mn.unitel.service.ISipService");
			return true;
		}
		// Cases are not in numeric order; each code must equal the one the proxy sends for the
		// same method.
		case 22: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.setServer(data.readString());
			reply.writeNoException();
			return true;
		}
		case 21: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.setPort(data.readInt());
			reply.writeNoException();
			return true;
		}
		case 20: {
			data.enforceInterface("mn.unitel.service.ISipService");
			// Any nonzero int becomes true, so values other than 1 are accepted as true.
			this.setAutoAnswer(0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case 19: {
			data.enforceInterface("mn.unitel.service.ISipService");
			boolean result = this.isMuted();
			reply.writeNoException();
			// The result follows writeNoException, which is the order the proxy reads them in.
			reply.writeInt((result) ? 1 : 0);
			return true;
		}
		case 18: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.setSpeakerOn(0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case 17: {
			data.enforceInterface("mn.unitel.service.ISipService");
			boolean result = this.isRegistered();
			reply.writeNoException();
			reply.writeInt((result) ? 1 : 0);
			return true;
		}
		case 16: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.setEchoCancel(0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case 15: {
			data.enforceInterface("mn.unitel.service.ISipService");
			// Java evaluates arguments left to right, so the first readInt is the id and the
			// second the timeout, matching the proxy's write order.
			this.setTimeout(data.readInt(), data.readInt());
			reply.writeNoException();
			return true;
		}
		case 14: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.setDisplayName(data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		}
		case 13: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.hangUp(data.readInt());
			reply.writeNoException();
			return true;
		}
		case 12: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.removeSession(data.readInt());
			reply.writeNoException();
			return true;
		}
		case 11: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.setRecording(data.readInt(), 0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case 10: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.setHold(data.readInt(), 0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case 9: {
			data.enforceInterface("mn.unitel.service.ISipService");
			// The reads must alternate int, string, int exactly as the proxy wrote them.
			this.setProxy(data.readInt(), data.readString(), data.readInt());
			reply.writeNoException();
			return true;
		}
		case 8: {
			data.enforceInterface("mn.unitel.service.ISipService");
			boolean result = this.verify(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt((result) ? 1 : 0);
			return true;
		}
		case 7: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.removeAccount(data.readInt());
			reply.writeNoException();
			return true;
		}
		case 6: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.setMute(data.readInt(), 0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case 5: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.setAudioMode(data.readInt());
			reply.writeNoException();
			return true;
		}
		case 4: {
			data.enforceInterface("mn.unitel.service.ISipService");
			int result = this.connect(data.readString(), 0 != data.readInt() );
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 3: {
			data.enforceInterface("mn.unitel.service.ISipService");
			int result = this.getStatus();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 2: {
			data.enforceInterface("mn.unitel.service.ISipService");
			this.stop();
			reply.writeNoException();
			return true;
		}
		case 1: {
			data.enforceInterface("mn.unitel.service.ISipService");
			// Reads seven values in the proxy's order: three strings, the port, two strings, then
			// the ssl flag.
			this.register(data.readString(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readString(), 0 != data.readInt());
			reply.writeNoException();
			return true;
		}
		case 23: {
			data.enforceInterface("mn.unitel.service.ISipService");
			// noReg and tls are passed on as raw ints, not converted to booleans.
			this.addAccount(data.readString(), data.readInt(), data.readInt());
			reply.writeNoException();
			return true;
		}
		case 25: {
			data.enforceInterface("mn.unitel.service.ISipService");
			int result = this.makeCall(data.readString(), 0 != data.readInt() );
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 26: {
			data.enforceInterface("mn.unitel.service.ISipService");
			int result = this.answerCall(data.readString(), 0 != data.readInt() );
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case 24: {
			data.enforceInterface("mn.unitel.service.ISipService");
			int result = this.sendMessage(data.readInt(), data.readString());
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		}
		// Codes not listed go to Binder's default handling, which returns false for codes it does
		// not know.
		return super.onTransact(code, data, reply, flags);
	}

}
