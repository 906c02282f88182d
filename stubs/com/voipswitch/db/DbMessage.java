package com.voipswitch.db;

import java.util.Date;

/**
 * Stand-in for the SIP SDK's stored message, which is not served. Type 0 is incoming, 1 outgoing;
 * flags are a bit set (4 sent, 8 delivered, 16 displayed, 32 error).
 */
public class DbMessage {

    private final long id;
    private final int type;
    private final int sourceType;
    private final String address;
    private final String text;
    private final Date date;
    private final int flags;

    public DbMessage(long id, int type, int sourceType, String address, String text, Date date, int flags) {
        this.id = id;
        this.type = type;
        this.sourceType = sourceType;
        this.address = address;
        this.text = text;
        this.date = date;
        this.flags = flags;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getAddress() {
        return address;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
