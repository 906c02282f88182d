/*
 * Holds app-wide state behind static accessors. onCreate stores the running instance with its
 * Settings and ContactManager, and every static method reads through that instance, so none may be
 * called before the platform has run onCreate. The signed-in account lives in a private
 * SharedPreferences file that hasAccount, isActivated and onServiceInit read. setAutoRegister arms
 * a flag that onServiceInit checks when the SIP service starts its engine, and startSipService
 * starts that service.
 */
package mn.unitel;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.voipswitch.config.Settings;
import com.voipswitch.contacts.Contact;
import com.voipswitch.pjsipwrapper.PJSIP;

import mn.unitel.contacts.ContactManager;
import mn.unitel.service.SipService;

/**
 * The application. Its static methods reach the running instance: settings, contacts, the saved
 * account and the SIP service.
 */
public class VippieApplication extends Application {

    /**
     * Saved state of the signed-in account, written by the sign-in and activation flow: username,
     * display_name, password, port, server, realm, ssl, activated.
     */
    public static final String ACCOUNT = "account";

    private static VippieApplication instance;
    /**
     * Volatile, so a value set on one thread is seen by onServiceInit on whichever thread calls
     * it.
     */
    private static volatile boolean autoRegister;

    private Settings settings;
    private ContactManager contactManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new Settings(this);
        contactManager = new ContactManager(getContentResolver());
    }

    /** The contact's name, else the address. */
    public static String getDisplayName(Contact contact, String address) {
        // Falls back to the address when there is no contact or the contact has no name; with a
        // null address the result can still be null.
        return contact != null && contact.getDisplayName() != null ? contact.getDisplayName() : address;
    }

    public static ContactManager getContactManager() {
        return instance.contactManager;
    }

    public static Settings getSettings() {
        return instance.settings;
    }

    private static SharedPreferences account() {
        return instance.getSharedPreferences(ACCOUNT, MODE_PRIVATE);
    }

    public static boolean hasAccount() {
        // An account counts as present as soon as a username is saved; the other keys are not
        // checked.
        return account().getString("username", null) != null;
    }

    public static boolean isActivated() {
        return account().getBoolean("activated", false);
    }

    public static void setAutoRegister(boolean on) {
        autoRegister = on;
    }

    /** Called by the service while the engine starts: registers the saved account when asked to. */
    public static void onServiceInit() {
        if (autoRegister && hasAccount()) {
            final SharedPreferences account = account();
            // Missing keys fall back to null strings, port 5060 and no SSL.
            PJSIP.register(account.getString("username", null), account.getString("display_name", null),
                    account.getString("password", null), account.getInt("port", 5060),
                    account.getString("server", null), account.getString("realm", null),
                    account.getBoolean("ssl", false));
        }
    }

    public static void startSipService() {
        instance.startService(new Intent(instance, SipService.class));
    }
}
