/*
 * Renders the conversation list and the message list under Robolectric and checks what each row
 * shows. Tests fill a MessageThreadsList with DbThread batches or a MessageListAdapter with
 * DbMessage vectors, ask the adapter for row views, and read text, typeface and icon of views by
 * id. PhoneContacts answers the contact lookups and photo loads of the thread list. The adapter
 * tests cover sender, text and date lines, status from flag bits, in-place updates and the
 * main-thread-only rule.
 */
package mn.unitel.messages.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts.Photo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.voipswitch.contacts.Contact;
import com.voipswitch.db.DbMessage;
import com.voipswitch.db.DbThread;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mn.unitel.R;
import mn.unitel.util.ImageLoader;

/** The conversation list (MessageThreadsList) and view (MessageListAdapter) as the app shows them. */
@RunWith(RobolectricTestRunner.class)
public class MessagesWidgetsTest {

    private static final String NUMBER = "+97688001122";
    /**
     * Exactly 32 characters, the length up to which a thread row shows a message text in full.
     */
    private static final String TEXT_32 = "0123456789abcdefghijklmnopqrstuv";

    private final Context context = RuntimeEnvironment.getApplication();

    /** Today at 12:00, shown as "12:00". */
    private static Date today() {
        // Seconds and milliseconds stay as now; the rows show hours and minutes only, so they
        // don't change the result.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTime();
    }

    /** 2001-02-16 14:05, shown as "02-16" or "02-16 14:05". */
    private static Date longAgo() {
        return new Date(101, Calendar.FEBRUARY, 16, 14, 5);
    }

    /**
     * Builds a thread of type 0 with a count of 3, which rows show as (3) after the name; matched
     * threads are the ones rows show in bold.
     */
    private static DbThread thread(Contact contact, String address, boolean matched, String text, Date date) {
        return new DbThread(0, contact, address, 3, matched, new DbMessage(1, 0, 0, address, text, date, 0));
    }

    private static View row(MessageThreadsList list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Address, thumbnail and date of thread row i. */
    private static String[] threadRow(MessageThreadsList list, int i) {
        final View row = row(list, i);
        return new String[] { text(row, R.id.messages_threads_list_row_address),
                text(row, R.id.messages_threads_list_row_thumbnail), text(row, R.id.messages_threads_list_row_date) };
    }

    /** Address, text and date of message row i. */
    private static String[] messageRow(MessageListAdapter adapter, int i) {
        final View row = adapter.getView(i, null, null);
        return new String[] { text(row, R.id.messages_list_row_address), text(row, R.id.messages_list_row_text),
                text(row, R.id.messages_list_row_date) };
    }

    private static Typeface addressTypeface(MessageThreadsList list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.messages_threads_list_row_address)).getTypeface();
    }

    @Test
    public void threadsListShowsThreadRows() {
        final MessageThreadsList list = new MessageThreadsList(context, null);
        final DbThread anna = thread(new Contact(7, "Anna"), NUMBER, true, TEXT_32 + "wxyz1234", today());
        list.addThreads(1, new Vector(Arrays.asList(anna)));

        // The 40-character text is cut to its first 32 characters plus ..., and a date of today
        // shows only the time.
        assertArrayEquals(new String[] { "Anna (3)", TEXT_32 + "...", "12:00" }, threadRow(list, 0));
        assertEquals(Typeface.BOLD, addressTypeface(list, 0).getStyle());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.contacts_row_status_icon).getVisibility());
        assertSame(anna, list.getThread(0));

        // Released when it leaves the window.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(list);
        ((ViewGroup) list.getParent()).removeView(list);
        assertNull(list.getAdapter());
        // Attached again: a new adapter takes threads.
        activity.setContentView(list);
        list.addThreads(2, new Vector(Arrays.asList(anna)));
        assertSame(anna, list.getThread(0));
    }

    @Test
    public void threadRowFallsBackToAddressPlainFullTextAndDay() {
        final MessageThreadsList list = new MessageThreadsList(context, null);
        // Neither thread has a contact, so rows fall back to the address; the second is matched
        // and renders bold for the reuse check below.
        list.addThreads(1, new Vector(Arrays.asList(thread(null, NUMBER, false, TEXT_32, longAgo()),
                thread(null, NUMBER, true, TEXT_32, longAgo()))));

        // A text of exactly 32 characters is not cut, and a date before today shows month and day
        // only.
        assertArrayEquals(new String[] { NUMBER + " (3)", TEXT_32, "02-16" }, threadRow(list, 0));
        // Also in a row that showed a matched (bold) thread before.
        final View reused = list.getAdapter().getView(0, row(list, 1), list);
        final Typeface typeface = ((TextView) reused.findViewById(R.id.messages_threads_list_row_address)).getTypeface();
        assertTrue(typeface == null || typeface.getStyle() == Typeface.NORMAL);
    }

    @Test
    public void newOperationReplacesThreadsAndSameOperationAdds() {
        final MessageThreadsList list = new MessageThreadsList(context, null);
        final DbThread c = thread(null, "c", false, "", today());

        // Two batches under operation 1 add up to two threads; the batch under operation 2 then
        // replaces them.
        list.addThreads(1, new Vector(Arrays.asList(thread(null, "a", false, "", today()))));
        list.addThreads(1, new Vector(Arrays.asList(thread(null, "b", false, "", today()))));
        assertEquals(2, list.getCount());

        list.addThreads(2, new Vector(Arrays.asList(c)));
        assertEquals(1, list.getCount());
        assertSame(c, list.getThread(0));

        list.clearThreads();
        list.refresh();
        assertEquals(0, list.getCount());
    }

    @Test
    public void threadIconShowsContactPhotoElsePlaceholder() {
        // Registering PhoneContacts under the contacts authority sends every contacts query of
        // this test, lookups and photo reads alike, to it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        final ImageLoader loader = new ImageLoader();
        final MessageThreadsList list = new MessageThreadsList(context, null);
        list.setImageLoader(loader);
        // Rows: no contact but NUMBER, which the provider maps to contact 7; contact 7 with an
        // address nobody has; no contact and no match; contact 8, who has no photo, with NUMBER;
        // and a thread of type 1.
        list.addThreads(1, new Vector(Arrays.asList(thread(null, NUMBER, false, "", today()),
                thread(new Contact(7, "Anna"), "unknown", false, "", today()),
                thread(null, "unknown", false, "", today()),
                thread(new Contact(8, "Bob"), NUMBER, false, "", today()),
                new DbThread(1, null, NUMBER, 1, false, new DbMessage(1, 0, 0, NUMBER, "", today(), 0)))));

        final Drawable found = icon(list, 0);
        final Drawable attached = icon(list, 1);
        // Both rows show the very bitmap the loader keeps for id 7, the first through a lookup of
        // NUMBER, the second through its own contact, so the photo is decoded once and then taken
        // from the cache.
        assertSame(loader.getCached(7), ((BitmapDrawable) found).getBitmap());
        assertSame(loader.getCached(7), ((BitmapDrawable) attached).getBitmap());
        assertPlaceholder(icon(list, 2));
        // Contact 8 gets the placeholder although NUMBER belongs to contact 7, so a thread's own
        // contact is used before any lookup of its address.
        assertPlaceholder(icon(list, 3));
        // Another type of thread has no icon, also in a row that showed a photo.
        final View reused = list.getAdapter().getView(4, row(list, 0), list);
        assertNull(((ImageView) reused.findViewById(R.id.messages_threads_list_row_icon)).getDrawable());

        // A list given no ImageLoader shows the placeholder even for an address with a photo.
        final MessageThreadsList noLoader = new MessageThreadsList(context, null);
        noLoader.addThreads(1, new Vector(Arrays.asList(thread(null, NUMBER, false, "", today()))));
        assertPlaceholder(icon(noLoader, 0));
    }

    private static Drawable icon(MessageThreadsList list, int i) {
        return ((ImageView) row(list, i).findViewById(R.id.messages_threads_list_row_icon)).getDrawable();
    }

    private static void assertPlaceholder(Drawable drawable) {
        // Robolectric's shadow records the resource id a drawable was created from, which tells
        // the placeholder apart from a decoded photo.
        assertEquals(R.drawable.ic_list_contact, shadowOf(drawable).getCreatedFromResId());
    }

    private static DbMessage outgoing(int flags) {
        // The flags are also passed as the message id; a second argument of 1 makes the row an
        // outgoing one, shown with sender Me.
        return new DbMessage(flags, 1, 0, NUMBER, "out", longAgo(), flags);
    }

    @Test
    public void messageListShowsIncomingAndOutgoingRows() {
        final MessageListAdapter adapter = new MessageListAdapter(context);
        adapter.setContact(new Contact(7, "Anna"));
        adapter.setMessages(new Vector(Arrays.asList(new DbMessage(1, 0, 0, NUMBER, "hello", today(), 0),
                outgoing(8))));

        // An incoming message takes the contact's name as sender, and a date of today is shown as
        // Today with the time.
        assertArrayEquals(new String[] { "Anna", "hello", "Today 12:00" }, messageRow(adapter, 0));
        assertArrayEquals(new String[] { "Me", "out", "Delivered 02-16 14:05" }, messageRow(adapter, 1));
    }

    @Test
    public void statusLineTakesFirstFlagOfDisplayedDeliveredSentError() {
        final MessageListAdapter adapter = new MessageListAdapter(context);
        // Each message drops the highest-ranked flag of the one before, so the rows walk the
        // ranking 16, 8, 4, 32 down to no flag at all.
        adapter.setMessages(new Vector(Arrays.asList(outgoing(16 | 8 | 4 | 32), outgoing(8 | 4 | 32),
                outgoing(4 | 32), outgoing(32), outgoing(0))));

        // For example 8 | 4 | 32 shows Delivered because 8 outranks 4 and 32; with none of the
        // four bits the message is still Sending.
        final String[] expected = { "Displayed", "Delivered", "Sent", "Error", "Sending" };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i] + " 02-16 14:05", messageRow(adapter, i)[2]);
        }
    }

    @Test
    public void incomingSenderFallsBackToAddressAndSourceType1IsBlank() {
        final MessageListAdapter adapter = new MessageListAdapter(context);
        // The second message has 1 as its third argument, which blanks its sender line.
        adapter.setMessages(new Vector(Arrays.asList(new DbMessage(1, 0, 0, NUMBER, "a", longAgo(), 0),
                new DbMessage(2, 0, 1, NUMBER, "b", longAgo(), 0))));

        assertArrayEquals(new String[] { NUMBER, "a", "02-16 14:05" }, messageRow(adapter, 0));
        assertEquals("", messageRow(adapter, 1)[0]);
        adapter.setContact(new Contact(7, null));
        assertEquals(NUMBER, messageRow(adapter, 0)[0]);
    }

    @Test
    public void updateMessageReplacesRowInPlaceOnMainThreadOnly() throws InterruptedException {
        final MessageListAdapter adapter = new MessageListAdapter(context);
        adapter.setMessages(new Vector(Arrays.asList(outgoing(0), new DbMessage(5, 1, 0, NUMBER, "x", longAgo(), 0))));

        // The update carries id 5, so it replaces the second row in place, text and status both,
        // and leaves the first row untouched.
        adapter.updateMessage(new DbMessage(5, 1, 0, NUMBER, "y", longAgo(), 4));
        assertEquals("Sending 02-16 14:05", messageRow(adapter, 0)[2]);
        assertArrayEquals(new String[] { "Me", "y", "Sent 02-16 14:05" }, messageRow(adapter, 1));

        final Vector<Class> refused = new Vector<>();
        // Each call runs on a plain thread; its uncaught exception lands in the handler, and join
        // waits so refused is complete before the check.
        for (Runnable call : new Runnable[] { () -> adapter.updateMessage(outgoing(4)),
                () -> adapter.setMessages(new Vector()) }) {
            final Thread other = new Thread(call);
            other.setUncaughtExceptionHandler((thread, e) -> refused.add(e.getClass()));
            other.start();
            other.join();
        }
        assertEquals(Arrays.asList(IllegalStateException.class, IllegalStateException.class), refused);
    }

    /** The phone's contacts: NUMBER is contact 7, who has a 1x1 PNG photo. */
    public static final class PhoneContacts extends ContentProvider {

        private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk"
                + "+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);

        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A MatrixCursor over the caller's own projection keeps column count and order as the
            // caller expects; unknown queries get it empty.
            final MatrixCursor cursor = new MatrixCursor(projection);
            // Answers the photo read for contact 7 when the first column asked for is the photo
            // column.
            if (uri.getPath().equals("/contacts/7/photo") && Photo.PHOTO.equals(projection[0])) {
                cursor.addRow(new Object[] { PNG });
            } else if (uri.equals(Phone.CONTENT_URI) && NUMBER.equals(args[0])) {
                // A phone lookup of NUMBER gets one row, contact id 7 and a name, in the order
                // findContact reads them.
                cursor.addRow(new Object[] { 7L, "Anna" });
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
