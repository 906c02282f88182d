/*
 * Holds a SIP engine's state in static fields guarded by the class lock and answers each call from
 * that state, with nothing sent over a network. create marks the engine prepared (refused with -1
 * while running), start then sets it running, and destroy clears calls, unregisters accounts and
 * resets both flags; refusals return -1. register stores its account under key 0, while addAccount
 * uses increasing ids from 1 and takes its server and port from setServer and setPort, so those
 * must be set first. makeCall and sendMessage need a running engine with a registered account, and
 * connect drops or restores registrations as the network state changes. Per-call setters act on
 * the Call stored under the given id and ignore unknown ids.
 */
package com.voipswitch.pjsipwrapper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native SIP engine, which can't be had. It keeps what it is told (whether it is
 * prepared and running, the accounts, the calls by id, the flags) and answers from that; nothing
 * goes over a network. A call that the engine refuses returns -1.
 */
public final class PJSIP {

    private static final class Account {
        final String user;
        final String password;
        final String server;
        final int port;
        String proxy;
        boolean registered;

        Account(String user, String password, String server, int port) {
            this.user = user;
            this.password = password;
            this.server = server;
            this.port = port;
        }
    }

    private static final class Call {
        final String number;
        final boolean video;
        boolean hold;
        boolean muted;
        boolean recording;
        String displayName;
        int timeout;

        Call(String number, boolean video) {
            this.number = number;
            this.video = video;
        }
    }

    private static Context context;
    private static boolean prepared;
    private static boolean running;
    private static final Map<Integer, Account> accounts = new HashMap<>();
    private static final Map<Integer, Call> calls = new HashMap<>();
    private static int nextAccountId = 1;
    private static int nextCallId = 1;
    private static int nextMessageId = 1;
    private static String network;
    private static String server;
    private static int port = 5060;
    private static int audioMode;
    private static boolean echoCancel;
    private static boolean speakerOn;
    private static boolean autoAnswer;

    private PJSIP() {
    }

    // Life cycle

    public static synchronized int create(Context context) {
        if (running) {
            return -1;
        }
        PJSIP.context = context;
        prepared = true;
        return 0;
    }

    public static synchronized int start() {
        if (!prepared || running) {
            return -1;
        }
        running = true;
        return 0;
    }

    public static synchronized int destroy() {
        if (!running) {
            return -1;
        }
        running = false;
        prepared = false;
        calls.clear();
        unregister();
        context = null;
        return 0;
    }

    public static synchronized boolean isRunning() {
        return running;
    }

    // Accounts and registration

    public static synchronized int register(String user, String displayName, String password, int port,
            String server, String realm, boolean ssl) {
        if (!prepared) {
            return -1;
        }
        final Account account = new Account(user, password, server, port);
        account.registered = !isEmpty(user) && !isEmpty(server);
        accounts.put(0, account);
        return account.registered ? 0 : -1;
    }

    public static synchronized int addAccount(String password, int noReg, int tls) {
        if (!prepared) {
            return -1;
        }
        final Account account = new Account(null, password, server, port);
        account.registered = noReg == 0 && !isEmpty(server);
        accounts.put(nextAccountId, account);
        return nextAccountId++;
    }

    public static synchronized void removeAccount(int id) {
        accounts.remove(id);
    }

    public static synchronized void setProxy(int accountId, String proxy, int flag) {
        final Account account = accounts.get(accountId);
        if (account != null) {
            account.proxy = proxy;
        }
    }

    public static synchronized void unregister() {
        for (Account account : accounts.values()) {
            account.registered = false;
        }
    }

    public static synchronized boolean isRegistered() {
        if (!prepared) {
            return false;
        }
        for (Account account : accounts.values()) {
            if (account.registered) {
                return true;
            }
        }
        return false;
    }

    /** Whether an account of user id reaches the engine through the given proxy (or its server). */
    public static synchronized boolean verify(String id, String challenge, String nonce, String proxy, String token) {
        for (Account account : accounts.values()) {
            if (id != null && id.equals(account.user)
                    && proxy != null && proxy.equals(account.proxy != null ? account.proxy : account.server)) {
                return true;
            }
        }
        return false;
    }

    /** 0 stopped, 1 prepared, 2 running, 3 running and registered. */
    public static synchronized int getStatus() {
        return running ? (isRegistered() ? 3 : 2) : prepared ? 1 : 0;
    }

    /**
     * The network changed to the given state (null: none). Without a network every account is
     * unregistered; forceRegister registers again each account that has a server. Returns the
     * number of registered accounts.
     */
    public static synchronized int connect(String state, boolean forceRegister) {
        network = state;
        int count = 0;
        for (Account account : accounts.values()) {
            if (network == null) {
                account.registered = false;
            } else if (forceRegister) {
                account.registered = !isEmpty(account.server);
            }
            count += account.registered ? 1 : 0;
        }
        return count;
    }

    public static synchronized void setServer(String host) {
        server = host;
    }

    public static synchronized void setPort(int value) {
        port = value;
    }

    // Calls

    public static synchronized int makeCall(String number, boolean video) {
        if (!running || !isRegistered() || isEmpty(number)) {
            return -1;
        }
        calls.put(nextCallId, new Call(number, video));
        return nextCallId++;
    }

    /** Answers the call from number: the id of its session, which is opened when there is none. */
    public static synchronized int answerCall(String number, boolean video) {
        if (!running || isEmpty(number)) {
            return -1;
        }
        for (Map.Entry<Integer, Call> entry : calls.entrySet()) {
            if (number.equals(entry.getValue().number)) {
                return entry.getKey();
            }
        }
        calls.put(nextCallId, new Call(number, video));
        return nextCallId++;
    }

    public static synchronized void hangUp(int id) {
        calls.remove(id);
    }

    public static synchronized void removeSession(int id) {
        calls.remove(id);
    }

    public static synchronized void setHold(int id, boolean hold) {
        final Call call = calls.get(id);
        if (call != null) {
            call.hold = hold;
        }
    }

    public static synchronized void setMute(int id, boolean mute) {
        final Call call = calls.get(id);
        if (call != null) {
            call.muted = mute;
        }
    }

    /** Whether a call is muted. */
    public static synchronized boolean isMuted() {
        for (Call call : calls.values()) {
            if (call.muted) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void setRecording(int id, boolean recording) {
        final Call call = calls.get(id);
        if (call != null) {
            call.recording = recording;
        }
    }

    public static synchronized void setDisplayName(int id, String name) {
        final Call call = calls.get(id);
        if (call != null) {
            call.displayName = name;
        }
    }

    public static synchronized void setTimeout(int id, int timeout) {
        final Call call = calls.get(id);
        if (call != null) {
            call.timeout = timeout;
        }
    }

    // Messages and audio

    /** Sends text when an account is registered: the message's id, else -1. */
    public static synchronized int sendMessage(int status, String text) {
        if (!running || !isRegistered()) {
            return -1;
        }
        return nextMessageId++;
    }

    public static synchronized void setAudioMode(int mode) {
        audioMode = mode;
    }

    public static synchronized void setEchoCancel(boolean on) {
        echoCancel = on;
    }

    public static synchronized void setSpeakerOn(boolean on) {
        speakerOn = on;
    }

    public static synchronized void setAutoAnswer(boolean answer) {
        autoAnswer = answer;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
