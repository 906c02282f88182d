package com.voipswitch.db;

import com.voipswitch.contacts.Contact;

/**
 * Stand-in for the SIP SDK's stored conversation, which is not served: one address, its contact
 * when known, its message count and last message.
 */
public class DbThread {

    private final int type;
    private final Contact contact;
    private final String address;
    private final int messageCount;
    private final boolean addressMatched;
    private final DbMessage lastMessage;

    public DbThread(int type, Contact contact, String address, int messageCount, boolean addressMatched,
            DbMessage lastMessage) {
        this.type = type;
        this.contact = contact;
        this.address = address;
        this.messageCount = messageCount;
        this.addressMatched = addressMatched;
        this.lastMessage = lastMessage;
    }

    public int getType() {
        return type;
    }

    public Contact getContact() {
        return contact;
    }

    public String getAddress() {
        return address;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public boolean isAddressMatched() {
        return addressMatched;
    }

    public DbMessage getLastMessage() {
        return lastMessage;
    }
}
