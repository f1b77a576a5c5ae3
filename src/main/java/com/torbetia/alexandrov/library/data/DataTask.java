package com.torbetia.alexandrov.library.data;

import android.os.AsyncTask;

import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.events.EventBus;

/**
 * Data download task abstract handler
 */
public abstract class DataTask extends AsyncTask<Void, Void, Event> implements Comparable<DataTask> {

    /**
     * Data task process state
     */
    public enum TaskState {
        /**
         * The numeric ids are used by toInt and fromInt; fromInt returns null for an unknown id.
         */
        Created(0),
        Started(1),
        Completed(2);

        TaskState(int id) {
            m_id = id;
        }

        public int toInt() {
            return m_id;
        }

        public static TaskState fromInt(int id) {
            for (TaskState state : values()) {
                if (state.m_id == id)
                    return state;
            }
            return null;
        }

        private int m_id;
    }

    /**
     * Default constructor
     *
     * @param dataEngine data engine reference
     * @param dataTaskData task data
     */
    protected DataTask(DataEngine dataEngine, DataTaskData dataTaskData) {
        m_engine = dataEngine;
        // The copy isolates the task from later changes to the caller's DataTaskData, although the
        // result travels back through m_data.
        m_data = new DataTaskData(dataTaskData);
        m_state = TaskState.Created;
    }

    /**
     * Compare two DataTasks
     *
     * @param o task to compare
     * @return true if tasks identical
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof DataTask) {
            DataTask other = (DataTask) o;
            // Equality uses the type only, consistent with hashCode, so the queue holds at most
            // one task per type.
            result = m_data.getTaskType().equals(other.m_data.getTaskType());
        }
        return result;
    }

    /**
     * Data task hash code getter
     *
     * @return hash code
     */
    @Override
    public int hashCode() {
        return m_data.getTaskType().name().hashCode();
    }

    /**
     * Compare two DataTasks
     *
     * @param dataTask task to compare
     * @return difference
     */
    @Override
    public int compareTo(DataTask dataTask) {
        // Ordering follows TaskType declaration order; the ordinals are small, so the subtraction
        // cannot overflow.
        return m_data.getTaskType().ordinal() - dataTask.m_data.getTaskType().ordinal();
    }

    /**
     * Task completed callback handler
     *
     * @param result result event
     */
    @Override
    protected void onPostExecute(Event result) {
        super.onPostExecute(result);

        EventBus.send(result);

        // Completed is set before downloadCompleted, so removeCompletedTasks drops this task in
        // that same call.
        m_state = TaskState.Completed;

        m_engine.downloadCompleted(m_data);
    }

    /**
     * Run task
     *
     * @return task reference
     */
    public AsyncTask<Void, Void, Event> startSerial() {
        m_state = TaskState.Started;

        // The state is set before executing because execute may throw when the task was already
        // started, and AsyncTask runs each instance only once.
        return super.execute();
    }

    /**
     * Run task
     *
     * @return task reference
     */
    public AsyncTask<Void, Void, Event> startParallel() {
        m_state = TaskState.Started;

        return this.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Data task type getter
     *
     * @return data task type
     */
    public DataTaskData.TaskType getTaskType() {
        return m_data.getTaskType();
    }

    /**
     * Task state getter
     *
     * @return task state
     */
    public TaskState getTaskState() {
        return m_state;
    }

    /**
     * Debug text getter
     *
     * @return debug text
     */
    public String getLog() {
        return getClass().getSimpleName();
    }

    /**
     * Check if this task blocks another task
     *
     * @param task other task
     * @return true if this task blocks another
     */
    public abstract boolean isBlockingTask(DataTask task);

    /**
     * Check if this task should download file
     *
     * @return true if necessary
     */
    protected abstract boolean isDownloadNecessary();

    /**
     * Check if task requires network
     *
     * @return true if network required for task
     */
    public abstract boolean isNetworkRequired();

    /**
     * Wait until loaded
     *
     * @throws InterruptedException if interrupted while waiting
     */
    protected synchronized void waitLoaded() throws InterruptedException {
        // Returns once notifyLoaded was called, also when the answer came before this wait.
        while (!m_loaded)
            wait();
        m_loaded = false;
    }

    /**
     * Notify the waiting thread that loading is done
     *
     * @throws InterruptedException declared for callers
     */
    protected synchronized void notifyLoaded() throws InterruptedException {
        m_loaded = true;
        notify();
    }

    /**
     * Data engine reference
     */
    protected DataEngine m_engine;

    /**
     * Data task process state
     */
    protected TaskState m_state;

    /**
     * Data task data
     */
    protected DataTaskData m_data;

    /**
     * Set by notifyLoaded, taken by waitLoaded
     */
    private boolean m_loaded = false;
}
