package mn.unitel.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.voipswitch.db.DbThread;

import java.util.Vector;

import mn.unitel.util.ImageLoader;

/**
 * ListView that creates and owns its own ThreadsListAdapter. Callers add, read and refresh threads
 * through this view and never set an adapter themselves.
 */
public class MessageThreadsList extends ListView {

    private ThreadsListAdapter adapter;
    private ImageLoader imageLoader;

    public MessageThreadsList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        adapter = new ThreadsListAdapter(getContext());
        setAdapter(adapter);
    }

    public final void addThreads(final int operationId, final Vector threads) {
        adapter.setThreads(operationId, threads);
    }

    public final void clearThreads() {
        adapter.clearThreads();
    }

    public final int getThreadCount() { return adapter.getThreadCount(); }

    public final DbThread getThread(final int i) {
        return (DbThread)adapter.getItem(i);
    }

    public final void refresh() {
        adapter.notifyDataSetChanged();
    }

    public final void setImageLoader(final ImageLoader loader) {
        imageLoader = loader;
        if (adapter != null) adapter.setImageLoader(loader);
    }

    /* (non-Javadoc)
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach released the adapter: a new, empty one takes its place.
        if (adapter == null) {
            adapter = new ThreadsListAdapter(getContext());
            adapter.setImageLoader(imageLoader);
            setAdapter(adapter);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        // Listeners and the adapter are detached before the adapter is released. The adapter field
        // stays null until the view is attached again.
        setOnItemClickListener(null);
        setOnItemLongClickListener(null);
        setOnItemSelectedListener(null);
        setAdapter(null);
        adapter.release();
        adapter = null;
        super.onDetachedFromWindow();
    }
}
