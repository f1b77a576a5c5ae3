/*
 * Describes one row of the ORMLite "application" table, keyed by the string stored in column
 * "package". It travels between components as a Parcelable. The Flags enum packs the Viewed and
 * Installed states into the flags int, and the isX/setX helpers read and write those bits.
 */
package com.torbetia.alexandrov.library.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "application")
public class Application extends DbObject
{
	public static final String		COLUMN_NAME_PACKAGE = "package";
	public static final String		COLUMN_NAME_LOGO = "logo";
	public static final String		COLUMN_NAME_NAME = "name";
	public static final String		COLUMN_NAME_DESCRIPTION = "description";
	public static final String		COLUMN_NAME_FLAGS = "flags";
	
	@DatabaseField(id = true, columnName = COLUMN_NAME_PACKAGE, canBeNull = false)
	public String			url;
	
	@DatabaseField(columnName = COLUMN_NAME_LOGO, canBeNull = true)
	public String			cover;
	
	@DatabaseField(columnName = COLUMN_NAME_NAME, canBeNull = true)
	public String			name;
	
	@DatabaseField(columnName = COLUMN_NAME_DESCRIPTION, canBeNull = true)
	public String			desc;
	
	@DatabaseField(columnName = COLUMN_NAME_FLAGS, canBeNull = false)
	public int				flags;

	/**
	 * Masks equal the ordinals: none 0, Viewed 1, Installed 2. Starting from 0, setViewed gives
	 * 0|1=1 and setInstalled then gives 1|2=3. Installed.isSet(3) is then 3&2=2, which is
	 * non-zero, so it is true.
	 */
	public enum Flags
	{
		none,
		Viewed,
		Installed;
		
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

	public Application()
	{
		// All text fields start null. Unlike Ad, equals and hashCode here dereference url.
		url = name = cover = desc = null;
		flags = Flags.none.toInt();
	}
	
	/**
	 * Only url is set. The other fields keep the Java defaults, null and flags 0.
	 */
	public Application(String url)
	{
		this.url = url;
	}
	
	/**
	 * The read order url, name, cover, desc, flags matches writeToParcel, not the order the fields
	 * are declared.
	 */
	protected Application(Parcel in)
	{
		url = in.readString();
		name = in.readString();
		cover = in.readString();
		desc = in.readString();
		flags = in.readInt();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(url);
		dest.writeString(name);
		dest.writeString(cover);
		dest.writeString(desc);
		dest.writeInt(this.flags);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean eq = false;
		if (obj instanceof Application)
		{
			Application data = (Application)obj;
			eq = url.equals(data.url);
		}
		return eq;
	}
	
	@Override
	public int hashCode()
	{
		return url.hashCode();
	}
	
	/**
	 * Only flags are taken from the incoming row. The name, logo and description already held here
	 * stay unchanged.
	 */
	@Override
	public void merge(DbObject data)
	{
		Application application = (Application)data;
		flags = application.flags;
	}
	
	@Override
    public int getParcelSize()
    {
        // Measures the serialised size with a pooled Parcel and recycles it before returning the
        // byte count.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }
	
	public boolean isViewed()
	{
		return Flags.Viewed.isSet(flags);
	}
	
	public void setViewed()
	{
		flags = Flags.Viewed.set(flags);
	}
	
	public boolean isInstalled()
	{
		return Flags.Installed.isSet(flags);
	}
	
	public void setInstalled()
	{
		flags = Flags.Installed.set(flags);
	}
	
	public static final Parcelable.Creator<Application> CREATOR = new Parcelable.Creator<Application>()
	{
		@Override
		public Application createFromParcel(Parcel in)
		{
			return new Application(in);
		}

		@Override
		public Application[] newArray(int size)
		{
			return new Application[size];
		}
	};
}
