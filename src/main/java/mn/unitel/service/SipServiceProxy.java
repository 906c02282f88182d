/*
 * Client side of a Binder interface for the SIP engine. Each method writes the interface token and
 * its arguments into a pooled Parcel and sends them to the remote binder under a fixed transaction
 * code. It then rethrows any exception the other side reported and reads the result, if there is
 * one. Codes and argument order must match exactly what SipServiceStub.onTransact reads, because
 * parcels carry no field names. Booleans travel as ints 1 or 0. Every call passes flags 0, so the
 * caller blocks until the remote side has replied.
 */
package mn.unitel.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Holds no state beyond the target binder. SipServiceStub.asInterface creates one when
 * queryLocalInterface finds no local implementation for the descriptor.
 */
final class SipServiceProxy implements SipEngine {

	/** Internal binder reference. */
	private IBinder binder;

	/**
	 * Instantiates new remote binder and uses given {@link IBinder} as target
	 * binder.
	 * 
	 * @param remote
	 *            {@link IBinder} real binder
	 */
	SipServiceProxy(IBinder remote) {
		// Stored without a null check; asInterface returns null before reaching here when given a
		// null binder.
		this.binder = remote;
	}

	/** {@inheritDoc} */
	@Override
	public final IBinder asBinder() {
		// Returns the wrapped remote binder, not this wrapper, so two proxies over the same
		// service report the same binder.
		return this.binder;
	}

	/**
	 * Writes username, displayName, password, port, server, realm, ssl in exactly the order case 1
	 * of the stub reads them; swapping two writes of the same type would silently move values
	 * between parameters.
	 */
	@Override
	public final void register(String username, String displayName,
			String password, int port, String server, String realm, boolean ssl)
			throws RemoteException {
		// Both parcels come from the Parcel pool and must be recycled exactly once, which the
		// finally block guarantees even if transact throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The stub calls enforceInterface first and rejects a parcel whose token differs from
			// this descriptor.
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeString(username);
			data.writeString(displayName);
			data.writeString(password);
			data.writeInt(port);
			data.writeString(server);
			data.writeString(realm);
			// Encoded as 1 or 0; the stub decodes with 0 != readInt, so true arrives as true.
			data.writeInt(ssl ? 1 : 0);

			// Code 1 selects register in the stub's switch; with flags 0 this blocks until the
			// reply is filled.
			this.binder.transact(1, data, reply, 0);
			// Rethrows an exception reported by the remote side, and must run before any result is
			// read because the exception header precedes the result in the reply.
			reply.readException();
		} finally {
			// Reply is recycled before data; neither parcel may be touched after this point.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void stop() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");

			// Code 2 carries only the interface token.
			this.binder.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getStatus() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");

			// Code 3 carries only the token; the reply holds a header and then one int.
			this.binder.transact(3, data, reply, 0);
			reply.readException();

			// Read only after readException has consumed the header; reading first would return
			// the header value instead of the status.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int connect(String state, boolean forceRegister) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeString(state);
			data.writeInt(forceRegister ? 1 : 0);

			// Code 4 sends the state string followed by the flag as 1 or 0; the stub answers with
			// one int.
			this.binder.transact(4, data, reply, 0);
			reply.readException();

			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setAudioMode(int mode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(mode);

			// Code 5 sends the single mode int unchanged.
			this.binder.transact(5, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setMute(int id, boolean isMute) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(id);
			data.writeInt(isMute ? 1 : 0);

			// Code 6 sends the id first and then the mute flag, matching the stub's left-to-right
			// reads.
			this.binder.transact(6, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void removeAccount(int id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(id);

			// Code 7 sends only the account id.
			this.binder.transact(7, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean verify(
			String id, String challenge, String nonce, String proxy, String token) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Five strings follow the token in this order, and the stub reads them back in the
			// same order.
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeString(id);
			data.writeString(challenge);
			data.writeString(nonce);
			data.writeString(proxy);
			data.writeString(token);

			this.binder.transact(8, data, reply, 0);
			reply.readException();

			// Any nonzero reply int means true; the stub writes 1 or 0.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setProxy(int account, String proxy, int flag) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(account);
			data.writeString(proxy);
			data.writeInt(flag);

			// Code 9 sends account, proxy and flag; the string between two ints must stay in the
			// middle to match the stub.
			this.binder.transact(9, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setHold(int id, boolean isHold) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(id);
			data.writeInt(isHold ? 1 : 0);

			// Code 10 sends the id and then the hold flag as 1 or 0.
			this.binder.transact(10, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setRecording(int id, boolean recording) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(id);
			data.writeInt(recording ? 1 : 0);

			// Code 11 sends the id and then the recording flag as 1 or 0.
			this.binder.transact(11, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void removeSession(int id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(id);

			// Code 12 sends only the session id.
			this.binder.transact(12, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void hangUp(int id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(id);

			// Code 13 sends only the id.
			this.binder.transact(13, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setDisplayName(int id, String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(id);
			data.writeString(name);

			// Code 14 sends the int id and then the name string.
			this.binder.transact(14, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setTimeout(int id, int timeout) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(id);
			data.writeInt(timeout);

			// Code 15 sends id then timeout; both are ints, so their order is the only thing
			// telling them apart.
			this.binder.transact(15, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setEchoCancel(boolean mode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(mode ? 1 : 0);

			// Code 16 sends the echo flag as 1 or 0.
			this.binder.transact(16, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean isRegistered() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");

			this.binder.transact(17, data, reply, 0);
			reply.readException();

			// Code 17 takes no arguments; a nonzero reply int means registered.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setSpeakerOn(boolean isOn) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(isOn ? 1 : 0);

			// Code 18 sends the speaker flag as 1 or 0.
			this.binder.transact(18, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean isMuted() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");

			this.binder.transact(19, data, reply, 0);
			reply.readException();

			// Code 19 takes no arguments and returns 1 or 0, decoded here as a boolean.
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setAutoAnswer(boolean answer) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(answer ? 1 : 0);

			// Code 20 sends the auto-answer flag as 1 or 0.
			this.binder.transact(20, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setPort(int port) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(port);

			// Code 21 sends the port int unchanged.
			this.binder.transact(21, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setServer(String host) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeString(host);

			// Code 22 sends the host string.
			this.binder.transact(22, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void addAccount(String password, int noReg, int tls) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeString(password);
			data.writeInt(noReg);
			data.writeInt(tls);

			// Code 23 sends the password string, then noReg and tls as plain ints rather than
			// booleans.
			this.binder.transact(23, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int sendMessage(int status, String text) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeInt(status);
			data.writeString(text);

			// Code 24 sends status then text, and the stub returns one int.
			this.binder.transact(24, data, reply, 0);
			reply.readException();

			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int makeCall(String number, boolean isVideo) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeString(number);
			data.writeInt(isVideo ? 1 : 0);

			// Code 25 sends the number and then the video flag, and the reply is one int.
			this.binder.transact(25, data, reply, 0);
			reply.readException();

			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int answerCall(String number, boolean isVideo) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("mn.unitel.service.ISipService");
			data.writeString(number);
			data.writeInt(isVideo ? 1 : 0);

			// Code 26 uses the same layout as makeCall but under its own code, so the two must not
			// be swapped.
			this.binder.transact(26, data, reply, 0);
			reply.readException();

			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
