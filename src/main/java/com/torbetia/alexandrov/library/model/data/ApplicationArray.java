/*
 * An ArrayList of Application that is itself Parcelable, so a whole list can be passed between
 * components. Each element is written and read through Application's own parcel methods.
 */
package com.torbetia.alexandrov.library.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

public class ApplicationArray extends ArrayList<Application> implements Parcelable
{
	public ApplicationArray() {}
	
	public ApplicationArray(Collection<Application> apps)
	{
		super(apps);
	}
	
	protected ApplicationArray(Parcel in)
	{
		// The Application class loader lets Parcel find Application.CREATOR when it rebuilds each
		// element into this list.
		in.readList(this, Application.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// writeList stores the element count and then each Application, which is written through
		// its writeToParcel.
		dest.writeList(this);
	}

	public static final Parcelable.Creator<ApplicationArray> CREATOR = new Parcelable.Creator<ApplicationArray>()
	{
		@Override
		public ApplicationArray createFromParcel(Parcel in)
		{
			return new ApplicationArray(in);
		}

		@Override
		public ApplicationArray[] newArray(int size)
		{
			return new ApplicationArray[size];
		}
	};
}
