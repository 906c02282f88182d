package com.voipswitch.contacts;

/**
 * Stand-in for the SIP SDK's contact, which is not served: a phone contact's id and name.
 */
public class Contact {

    private final long id;
    private final String displayName;

    public Contact(long id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
