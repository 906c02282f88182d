/*
 * Keeps the thread list under the id of the operation that filled it: a batch with another id
 * clears the list first, one with the same id appends. The id starts at 0, so addThreads(1, [a]),
 * addThreads(1, [b]), addThreads(2, [c]) leaves only c.
 */
package mn.unitel.messages;

import java.util.Vector;

/**
 * The conversation threads shown in a list. Threads arrive in batches, each under an operation
 * id: a batch under a new id replaces the threads, one under the same id adds to them.
 */
public final class ThreadsModel {

    private final Vector threads = new Vector();
    private int operationId;

    public synchronized void addThreads(int operationId, Vector batch) {
        if (operationId != this.operationId) {
            threads.clear();
            this.operationId = operationId;
        }
        // A null batch under a new id just empties the list.
        if (batch != null) {
            threads.addAll(batch);
        }
    }

    public synchronized int getThreadCount() {
        return threads.size();
    }

    public synchronized Object getThread(int index) {
        return threads.get(index);
    }

    public synchronized void clear() {
        threads.clear();
    }
}
