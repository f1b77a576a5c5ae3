/*
 * Describes one row of the ORMLite "ad" table, keyed by link, which can also travel between
 * Android components as a Parcelable. The Flags enum reads and updates the int bit mask held in
 * flags. merge and getParcelSize override DbObject hooks.
 */
package com.torbetia.alexandrov.library.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ad")
public class Ad extends DbObject
{
	public static final String		COLUMN_NAME_LINK = "link";
	public static final String		COLUMN_NAME_COVER = "url_cover";
    public static final String		COLUMN_NAME_FILE_COVER = "file_cover";
	public static final String		COLUMN_NAME_FLAGS = "flags";
	
	@DatabaseField(id = true, columnName = COLUMN_NAME_LINK, canBeNull = false)
	public String			link;
	
	@DatabaseField(columnName = COLUMN_NAME_COVER, canBeNull = false)
	public String			urlCover;
	
	@DatabaseField(columnName = COLUMN_NAME_FILE_COVER, canBeNull = true)
	public String			fileCover;

	@DatabaseField(columnName = COLUMN_NAME_FLAGS, canBeNull = false)
	public int				flags;

	/**
	 * Each value's mask is its ordinal, so none is 0 and Viewed is 1. Because none is 0,
	 * none.isSet returns false for any mask.
	 */
	public enum Flags
	{
		none,
		Viewed;
		
		private int		m_id;
		
		private Flags()
		{
			m_id = ordinal();
		}
		
		public int toInt()
		{
			return m_id;
		}
		
		public boolean isSet(int flagsMask)
		{
			return (flagsMask & m_id) != 0;
		}
		
		public int set(int flagsMask)
		{
			return flagsMask | m_id;
		}
		
		public boolean isClear(int flagsMask)
		{
			return (flagsMask & m_id) == 0;
		}
		
		public int clear(int flagsMask)
		{
			return flagsMask & ~m_id;
		}
	}

	public Ad()
	{
		// link and urlCover start as empty strings because their columns are declared non-null.
		link = urlCover = "";
		fileCover = null;
		flags = Flags.none.toInt();
	}

	/**
	 * The read order must match the write order in writeToParcel: link, urlCover, fileCover,
	 * flags.
	 */
	protected Ad(Parcel in)
	{
		link = in.readString();
		urlCover = in.readString();
		fileCover = in.readString();
		flags = in.readInt();
	}

	
	/**
	 * Identity depends only on link, the table id, so two ads with the same link are equal
	 * whatever their cover or flags.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean eq = false;
		if (obj instanceof Ad)
		{
			Ad data = (Ad)obj;
			eq = link.equals(data.link);
		}
		return eq;
	}

	@Override
	public int hashCode()
	{
		return link.hashCode();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(link);
		dest.writeString(urlCover);
		dest.writeString(fileCover);
		dest.writeInt(this.flags);
	}
	
    /**
     * Casts data to Ad, so any other DbObject type throws ClassCastException. A cover file already
     * set here is kept, but flags are always replaced by the incoming value.
     */
    @Override
    public void merge(DbObject data)
    {
        Ad ad = (Ad)data;
        if (fileCover == null)
            fileCover = ad.fileCover;
        flags = ad.flags;
    }

    @Override
    public int getParcelSize()
    {
        // Serialises into a pooled Parcel only to measure its byte size, then recycles the Parcel
        // so it is returned to the pool.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>()
	{
		@Override
		public Ad createFromParcel(Parcel in)
		{
			return new Ad(in);
		}

		@Override
		public Ad[] newArray(int size)
		{
			return new Ad[size];
		}
	};
}
