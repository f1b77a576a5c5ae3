package com.torbetia.alexandrov.library.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;

/**
 * Download data task handler
 */
public class DataTaskData implements Parcelable {

    /**
     * Type of task to process
     */
    public enum TaskType {
        /**
         * The declaration order sets queue order and which tasks come before others in blocking
         * checks, so reordering changes how tasks are scheduled.
         */
        PreDownloadAppInfo,
        DownloadAppInfo,
        DownloadFileDb,
        DownloadAds,
        DownloadBooks,
        DownloadFanfics,
        DownloadApplications,
    }

    /**
     * Result of task process
     */
    public enum TaskResult {
        /**
         * The lowercase name is part of the persisted form, because putPersistable stores name()
         * and getPersistable reads it back with valueOf.
         */
        undefined,
        Unnecessary,
        Success,
        Fail,
    }

    /**
     * Group of data download tasks
     */
    public enum TaskGroup {
        Reading,
        Downloading,
    }

    /**
     * Initialize with task type
     *
     * @param type task type
     */
    public DataTaskData(TaskType type) {
        m_type = type;
        m_result = TaskResult.undefined;
    }

    /**
     * Initialize from other
     *
     * @param other task to copy
     */
    public DataTaskData(DataTaskData other) {
        m_type = other.m_type;
        // The result is copied along with the type, so a requeued failed task keeps Fail until it
        // is set again.
        m_result = other.m_result;
    }

    /**
     * Read from parcel constructor
     *
     * @param in parcel to read
     */
    protected DataTaskData(Parcel in) {
        // The read order must match the write order in writeToParcel.
        m_type = (TaskType) in.readSerializable();
        m_result = (TaskResult) in.readSerializable();
    }

    /**
     * To string convertor
     *
     * @return string of object
     */
    @Override
    public String toString() {
        return "DownloadTaskData{" +
                "type = " + m_type +
                " | result = " + m_result +
                '}';
    }

    /**
     * Special contents flags
     *
     * @return flags
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write to parcel converter
     *
     * @param dest  destination parcel
     * @param flags combined flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(m_type);
        dest.writeSerializable(m_result);
    }

    /**
     * Put DataTaskData in bundle
     *
     * @param persistableBundle bundle to write to
     */
    public void putPersistable(PersistableBundle persistableBundle) {
        // Both enums are stored by name, so renaming a constant breaks bundles already scheduled.
        persistableBundle.putString(PERSISTABLE_TASK_TYPE, m_type.name());
        persistableBundle.putString(PERSISTABLE_TASK_RESULT, m_result.name());
    }

    /**
     * Extract DataTaskData from bundle
     *
     * @param persistableBundle bundle
     * @return DataTaskData being extracted
     */
    public static DataTaskData getPersistable(PersistableBundle persistableBundle) {
        DataTaskData dataTaskData = null;
        try {
            String taskTypeName = persistableBundle.getString(PERSISTABLE_TASK_TYPE);
            // valueOf throws NullPointerException on a missing key, and only
            // IllegalArgumentException is caught here.
            TaskType taskType = TaskType.valueOf(taskTypeName);
            dataTaskData = new DataTaskData(taskType);

            String taskResultName = persistableBundle.getString(PERSISTABLE_TASK_RESULT);
            // If only the result name is unknown, the exception skips this assignment, so the
            // returned object keeps the type with an undefined result.
            dataTaskData.m_result = TaskResult.valueOf(taskResultName);
        } catch (IllegalArgumentException e) {
            // unknown enum name
        }

        return dataTaskData;
    }

    /**
     * Task type getter
     *
     * @return TaskType
     */
    public TaskType getTaskType() {
        return m_type;
    }

    /**
     * Task result getter
     *
     * @return TaskResult
     */
    public TaskResult getTaskResult() {
        return m_result;
    }

    /**
     * Set task result
     *
     * @param res task result
     */
    public void setTaskResult(TaskResult res) {
        m_result = res;
    }

    /**
     * Static parcel creator
     */
    public static final Parcelable.Creator<DataTaskData> CREATOR = new Parcelable.Creator<DataTaskData>() {
        @Override
        public DataTaskData createFromParcel(Parcel in) {
            return new DataTaskData(in);
        }

        @Override
        public DataTaskData[] newArray(int size) {
            return new DataTaskData[size];
        }
    };

    /**
     * Calculate parcel size of object
     *
     * @return parcel size in bytes
     */
    public int getParcelSize() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        // The parcel is recycled only after its size is read; reading it after recycle is not
        // valid.
        parcel.recycle();

        return size;
    }

    /**
     * Task type parameter name
     */
    private static final String PERSISTABLE_TASK_TYPE = "task_type";

    /**
     * Task result parameter name
     */
    private static final String PERSISTABLE_TASK_RESULT = "task_result";

    /**
     * Type of task to process
     */
    private TaskType m_type;

    /**
     * Result of task process
     */
    private TaskResult m_result;
}
