/*
 * Shows conversation threads from a ThreadsModel in a list view, one row per thread. setThreads
 * adds a batch to the model and refreshes the view. getView reads threads back by position and
 * fills recycled rows through ThreadRowHolder. Each row gets an avatar, an address label with a
 * message count, a short preview of the last message and its date. release drops the model and the
 * other references, after which the adapter reports no rows.
 */
package mn.unitel.messages.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.voipswitch.contacts.Contact;
import com.voipswitch.db.DbThread;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import mn.unitel.R;
import mn.unitel.VippieApplication;
import mn.unitel.messages.ThreadsModel;
import mn.unitel.util.ImageLoader;

public final class ThreadsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Made with the adapter and set to null only by release. After that, getCount returns 0 and
     * getItem returns null.
     */
    private ThreadsModel model = new ThreadsModel();
    private final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Null until setImageLoader; while it is null, no contact photos are loaded.
     */
    private ImageLoader imageLoader;

    private Context context;

    public ThreadsListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    public final int getCount() {
        return model != null ? model.getThreadCount() : 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    public final Object getItem(int position) {
        return model != null ? model.getThread(position) : null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    public final long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public final View getView(int position, View row, ViewGroup parent) {

        DbThread dbThread = (DbThread)getItem(position);

        ThreadRowHolder viewHolder;

        // The layout is inflated and its views cached only for a new row. A recycled row reuses
        // its holder, so every view below is reset for this thread.
        if (row == null) {
            row = inflater.inflate(R.layout.messages_threads_list_row, null);
            viewHolder = new ThreadRowHolder();
            viewHolder.icon = row.findViewById(R.id.messages_threads_list_row_icon);
            viewHolder.statusIcon = row.findViewById(R.id.contacts_row_status_icon);
            viewHolder.address = row.findViewById(R.id.messages_threads_list_row_address);
            viewHolder.thumbnail = row.findViewById(R.id.messages_threads_list_row_thumbnail);
            viewHolder.date = row.findViewById(R.id.messages_threads_list_row_date);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ThreadRowHolder) row.getTag();
        }

        // Set contact icon
        switch (dbThread.getType()) {
            case 0:
                // Only a type 0 thread with a loader tries a photo, using the thread's own Contact
                // or else a lookup by address. A non-null bitmap ends the switch early. No contact
                // or no photo falls through to the generic contact icon.
                if (imageLoader != null) {
                    Contact contact;
                    if (dbThread.getContact() instanceof Contact) {
                        contact = (Contact) dbThread.getContact();
                    } else {
                        contact = VippieApplication.getContactManager().findContact(dbThread.getAddress(), true);
                    }

                    if (contact != null) {
                        final Bitmap contactAvatar = VippieApplication.getContactManager().loadPhoto(contact, imageLoader);
                        if (contactAvatar != null) {
                            viewHolder.icon.setImageBitmap(contactAvatar);
                            break;
                        }
                    }
                }
                viewHolder.icon.setImageResource(R.drawable.ic_list_contact);
                break;
            default:
                // No icon, as in a new row, so a recycled row drops the previous thread's photo.
                viewHolder.icon.setImageDrawable(null);
                break;
        }

        // Hidden on every row, whether new or recycled.
        viewHolder.statusIcon.setVisibility(View.GONE);

        // Set address - a "friendly" string
        final String address;
        switch (dbThread.getType()) {
            case 0:
                // Only a type 0 thread holding a Contact gets a display name; every other case
                // shows the raw address.
                address = dbThread.getContact() instanceof Contact ? VippieApplication.getDisplayName((Contact) dbThread.getContact(), dbThread.getAddress()) : dbThread.getAddress();
                break;
            case 1:
                address = dbThread.getAddress();
                break;
            default:
                address = dbThread.getAddress();
                break;
        }

        // For example, address 12345 with 3 messages gives "12345 (3)".
        viewHolder.address.setText(address + " (" + dbThread.getMessageCount() + ")");

        // Set address font type
        final Typeface typeFace = viewHolder.address.getTypeface();
        final boolean addressMatched = dbThread.isAddressMatched();
        // Bold is applied on top of the current typeface. The other branch builds a NORMAL one, so
        // a recycled row that was bold is reset.
        if (addressMatched) {
            viewHolder.address.setTypeface(typeFace, Typeface.BOLD);
        } else {
            viewHolder.address.setTypeface(Typeface.create(typeFace, Typeface.NORMAL));
        }

        // Set thumbnail
        String text = dbThread.getLastMessage().getText();
        // A preview over 32 characters keeps its first 32 plus "...", so a 40-character text shows
        // as 35 characters. Null text is set as is.
        if (text != null && text.length() > 32) {
            text = text.substring(0, 32) + "...";
        }
        viewHolder.thumbnail.setText(text);

        // Set date: time for today's messages, day otherwise
        final Date date = dbThread.getLastMessage().getDate();
        final Date today = Calendar.getInstance().getTime();
        // For example, a message at 14:05 today shows "14:05", and one from 16 February of any
        // other day or year shows "02-16".
        viewHolder.date.setText(date.getYear() == today.getYear()
                && date.getMonth() == today.getMonth() && date.getDate() == today.getDate() ? timeFormat
                .format(date) : dayFormat.format(date));

        return row;
    }

    /**
     * Passes operationId to ThreadsModel.addThreads unchanged, then refreshes the view.
     */
    public final void setThreads(final int operationId, final Vector threads) {
        model.addThreads(operationId, threads);
        notifyDataSetChanged();
    }

    /**
     * This method, setThreads and clearThreads use the model directly, so they need an adapter
     * that has not been released.
     */
    public final int getThreadCount() {
        return model.getThreadCount();
    }

    /**
     * Empties the model without notifying; a refresh is needed to update the view.
     */
    public final void clearThreads() {
        model.clear();
    }

    public final void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    /**
     * MessageThreadsList calls this after detaching the adapter from the list, and it makes a new
     * adapter if the view is attached again.
     */
    public final void release() {
        model = null;
        context = null;
        inflater = null;
        imageLoader = null;
    }
}
