/*
 * Caches a message row's four child views so recycled rows skip findViewById.
 */
package mn.unitel.messages.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class MessageRowHolder {
    public ImageView icon;
    public TextView address;
    public TextView text;
    public TextView date;
}
