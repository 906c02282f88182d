/*
 * Shows one conversation's messages in a list view, one row per message. setMessages and
 * updateMessage change the list, and only from the main thread. getView reads the list by position
 * and fills recycled rows through MessageRowHolder. Each row shows a sender label, the text, and
 * either a time stamp or a delivery status with its time. Sender names come from the single
 * Contact set by setContact.
 */
package mn.unitel.messages.widget;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.voipswitch.contacts.Contact;
import com.voipswitch.db.DbMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import mn.unitel.R;
import mn.unitel.VippieApplication;

public final class MessageListAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Null until setMessages. The adapter keeps the caller's list itself, so updateMessage writes
     * into that same list.
     */
    private List messages;
    private final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private Contact contact;

    public MessageListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    public final int getCount() {
        // With no list yet the view has no rows, so getView is not asked for a position in a null
        // list.
        return messages != null ? messages.size() : 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    public final Object getItem(int position) {
        return messages != null ? messages.get(position) : null;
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

        MessageRowHolder viewHolder;

        // A null row has nothing to recycle, so the layout is inflated and its four views are
        // cached in the tag. A recycled row reuses its holder, so every field below is set on each
        // call to overwrite the previous message's values.
        if (row == null) {
            row = inflater.inflate(R.layout.messages_list_row, null);
            viewHolder = new MessageRowHolder();
            viewHolder.icon = row.findViewById(R.id.messages_list_row_icon);
            viewHolder.address = row.findViewById(R.id.messages_list_row_address);
            viewHolder.text = row.findViewById(R.id.messages_list_row_text);
            viewHolder.date = row.findViewById(R.id.messages_list_row_date);
            row.setTag(viewHolder);
        } else {
            viewHolder = (MessageRowHolder) row.getTag();
        }

        DbMessage message = (DbMessage) getItem(position);

        viewHolder.icon.setImageResource(R.drawable.ic_list_contact);

        // A type 0 message with source type 1 gets an empty label. Other type 0 messages get the
        // contact's display name for the address. Type 1 gets the "me" string, and any other type
        // clears the label.
        viewHolder.address.setText(message.getType() == 0 ? (message.getSourceType() == 1 ? ""
                : VippieApplication.getDisplayName(contact, message.getAddress())) : message.getType() == 1 ? context
                .getString(R.string.messages_me) : null);
        viewHolder.text.setText(message.getText());
        // Type 0 shows only the date. Other types use the first set flag in the order 16, 8, 4,
        // 32, and fall back to "sending". For example, flags 4 and 8 both set give the delivered
        // line.
        viewHolder.date.setText(message.getType() == 0 ? formatDate(message.getDate())
                : message.hasFlag(16) ? formatStatusLine(
                R.string.messages_displayed, message.getDate()) : message
                .hasFlag(8) ? formatStatusLine(R.string.messages_delivered,
                message.getDate()) : message.hasFlag(4) ? formatStatusLine(
                R.string.messages_sent, message.getDate()) : message.hasFlag(32) ? formatStatusLine(
                R.string.send_error, message.getDate()) : formatStatusLine(R.string.messages_sending,
                message.getDate()));

        return row;
    }

    /**
     * Format status line - like: "Delivered 02-16 14:05"
     */
    private String formatStatusLine(final int statusResourceId, final Date messageDate) {
        final String statusDate = formatDate(messageDate);
        return String.format("%s %s", context.getString(statusResourceId), statusDate);
    }

    /**
     * Compares year, month and day of month in local time. A message at 14:05 today gives the
     * today string plus "14:05". One from 16 February of any other day or year gives "02-16
     * 14:05".
     */
    private String formatDate(final Date messageDate) {
        final Date today = Calendar.getInstance().getTime();

        if (messageDate.getYear() == today.getYear()
            && messageDate.getMonth() == today.getMonth()
            && messageDate.getDate() == today.getDate()) {
            return context.getString(R.string.date_today) + " " + timeFormat.format(messageDate);
        } else {
            return dayFormat.format(messageDate) + " " + timeFormat.format(messageDate);
        }
    }

    /**
     * Does not call notifyDataSetChanged; the caller refreshes the view.
     */
    public final void setMessages(Vector smsDbRecords) {
        checkMainThread();
        this.messages = smsDbRecords;
    }

    public final void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Replaces the first message with the same id in place, so the caller's list changes too. With
     * no list or no match it does nothing, and the refresh is left to the caller.
     */
    public final void updateMessage(DbMessage smsDbRecord) {
        checkMainThread();
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                DbMessage sms = (DbMessage) messages.get(i);
                if (sms.getId() == smsDbRecord.getId()) {
                    messages.set(i, smsDbRecord);
                    return;
                }
            }
        }
    }

    /**
     * Throws IllegalStateException unless the calling thread is the main looper's thread.
     */
    private static void checkMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Access from non-main thread!");
        }
    }
}
