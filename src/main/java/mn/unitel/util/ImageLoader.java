/*
 * Decodes photo streams with BitmapFactory and keeps each decoded bitmap in a map by contact id;
 * both methods share the object's lock.
 */
package mn.unitel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes contact photos and keeps the decoded ones by contact id.
 */
public final class ImageLoader {

    private final Map<Long, Bitmap> photos = new HashMap<>();

    public synchronized Bitmap getCached(long id) {
        return photos.get(id);
    }

    /** Decodes the photo of contact id; null when it can't be decoded. */
    public synchronized Bitmap decode(long id, InputStream in) {
        final Bitmap photo = BitmapFactory.decodeStream(in);
        // A failed decode is not stored, so the next call for that id decodes again.
        if (photo != null) {
            photos.put(id, photo);
        }
        return photo;
    }
}
