/*
 * Loads a fixed set of asset fonts once, when the class is first used, and hands them out by
 * FontType. The static block reads assets through the application instance, so that instance must
 * exist before any call. Each enum constant's ordinal is its key in a sparse array, and
 * getTypeface returns whatever Typeface was stored under that key.
 */
package com.torbetia.alexandrov.library.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.torbetia.alexandrov.library.LibraryApplication;

public class FontProvider
{
	public enum FontType
	{
		FiraSansBook,
		FiraSansLight,
		FiraSansRegular,
		OpenSansRegular,
		RobotoLight,
		RobotoRegular,
		RobotoMedium,
		RobotoBold,
	}

	/**
	 * Keys are ordinals computed at load time. A FontType constant with no put below makes
	 * getTypeface return null.
	 */
	private static final SparseArray<Typeface> m_fonts = new SparseArray<>();

	// ----------------------------------------------------------------------------------------------------------------
	static
	{
		// All eight fonts are created eagerly here, so the first use of the class pays the full
		// loading cost.
		Context ctx = LibraryApplication.getInstance();
		m_fonts.put(FontType.FiraSansBook.ordinal(), Typeface.createFromAsset(ctx.getAssets(), "fonts/FiraSans-Book.ttf"));
		m_fonts.put(FontType.FiraSansLight.ordinal(), Typeface.createFromAsset(ctx.getAssets(), "fonts/FiraSans-Light.ttf"));
		m_fonts.put(FontType.FiraSansRegular.ordinal(), Typeface.createFromAsset(ctx.getAssets(), "fonts/FiraSans-Regular.ttf"));
		m_fonts.put(FontType.OpenSansRegular.ordinal(), Typeface.createFromAsset(ctx.getAssets(), "fonts/OpenSans-Regular.ttf"));
		m_fonts.put(FontType.RobotoLight.ordinal(), Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Light.ttf"));
		m_fonts.put(FontType.RobotoRegular.ordinal(), Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Regular.ttf"));
		m_fonts.put(FontType.RobotoMedium.ordinal(), Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Medium.ttf"));
		m_fonts.put(FontType.RobotoBold.ordinal(), Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Bold.ttf"));
	}

	// ----------------------------------------------------------------------------------------------------------------
	public static Typeface getTypeface(FontType fontType)
	{
		return m_fonts.get(fontType.ordinal());
	}
	// ----------------------------------------------------------------------------------------------------------------
}
