/*
 * Caches a thread row's child views in the row's tag, so getView can reuse them for recycled rows.
 */
package mn.unitel.messages.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class ThreadRowHolder {
    public ImageView icon;
    public ImageView statusIcon;
    public TextView address;
    public TextView thumbnail;
    public TextView date;
}
