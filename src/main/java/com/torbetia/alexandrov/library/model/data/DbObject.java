package com.torbetia.alexandrov.library.model.data;

import android.os.Parcelable;

/**
 * Base for database-stored records that can also be parcelled.
 */
public abstract class DbObject implements Parcelable {

    /**
     * Set DB version of object
     */
    public void setDbVersion(int version)
    {
    }

    /**
     * Merge this object with other one.
     *
     * @param obj other object
     */
    public abstract void merge(DbObject obj);

    /**
     * Size in bytes of this object's Parcel form.
     */
    public abstract int getParcelSize();
}
