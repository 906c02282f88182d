/*
 * Finds the phone contact whose number equals an address and loads that contact's photo.
 * findContact queries the phone numbers table and remembers each hit in a map keyed by address.
 * loadPhoto first asks the ImageLoader for a bitmap cached by contact id; only without one does it
 * read the photo stream from the contacts provider and have the loader decode and keep it.
 */
package mn.unitel.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.voipswitch.contacts.Contact;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import mn.unitel.util.ImageLoader;

/**
 * Looks addresses up in the phone's contacts and loads their photos.
 */
public final class ContactManager {

    private final ContentResolver resolver;
    /**
     * Holds hits only: an address with no match is queried again on every call.
     */
    private final Map<String, Contact> found = new HashMap<>();

    public ContactManager(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * The contact whose phone number is address, or null. With useCache a contact found before
     * for the address is given without a new query.
     */
    public synchronized Contact findContact(String address, boolean useCache) {
        // A null address never reaches the provider.
        if (address == null) {
            return null;
        }
        // With useCache false the query runs even for a cached address, and a new hit overwrites
        // the map entry.
        if (useCache && found.containsKey(address)) {
            return found.get(address);
        }
        Contact contact = null;
        // Matches the number exactly as stored; of several matching rows only the first is used,
        // read by the projection's order, id then name.
        final Cursor cursor = resolver.query(Phone.CONTENT_URI,
                new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME }, Phone.NUMBER + " = ?",
                new String[] { address }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    contact = new Contact(cursor.getLong(0), cursor.getString(1));
                    found.put(address, contact);
                }
            } finally {
                cursor.close();
            }
        }
        return contact;
    }

    /** The contact's photo, decoded through the loader, or null when the contact has none. */
    public Bitmap loadPhoto(Contact contact, ImageLoader loader) {
        // contact must not be null; a cached bitmap spares reopening the stream.
        Bitmap photo = loader.getCached(contact.getId());
        if (photo == null) {
            final Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.getId());
            final InputStream in = Contacts.openContactPhotoInputStream(resolver, uri);
            if (in != null) {
                try {
                    photo = loader.decode(contact.getId(), in);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // the photo is read already
                    }
                }
            }
        }
        return photo;
    }
}
