/*
 * Resolves Typeface objects either from a user-visible font name or from one of the FONT_ID
 * constants, which map to font files in the app assets. Names are looked up in two resource arrays
 * whose entries are paired by index, and two reserved names map to the platform sans and serif
 * faces. The singleton keeps the application context, so the context passed first serves for the
 * rest of the process. This class keeps no cache of typefaces; every call loads the asset again.
 */
package com.torbetia.alexandrov.library.manager;

import android.content.Context;
import android.graphics.Typeface;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;

public class StyleManager {

	public static final int FONT_ID_SETTINGS_BOOK_FONT = 1;

	public static final int FONT_ID_FORM_FIELD = 10;

	public static final int FONT_ID_PREVIEW_SEARCH = 20;
	public static final int FONT_ID_PREVIEW_DESCRIPTION = 21;

	public static final int FONT_ID_BOOKMARK_TITLE = 30;
	public static final int FONT_ID_BOOKMARK_TEXT = 31;

	public static final int FONT_ID_BOOK_TITLE = 40;
	public static final int FONT_ID_BOOK_AUTHOR = 41;
	public static final int FONT_ID_BOOK_PAGE_INFO = 50;
	public static final int FONT_ID_BOOK_PROGRESS = 51;

	public static final int FONT_ID_AUTHOR_TITLE = 60;
	public static final int FONT_ID_SERIES_TITLE = 61;
	public static final int FONT_ID_CYCLE_TITLE = 62;
	public static final int FONT_ID_GENRE_TITLE = 63;

	public static final int FONT_ID_POPUP_MENU = 70;
	public static final int FONT_ID_CONTROL = 71;

	public static final int FONT_ID_BOOK_APP_TITLE = 80;

	public static final int FONT_ID_FAQ_QUESTION = 90;
	public static final int FONT_ID_FAQ_ANSWER = 91;

	public static final int FONT_ID_ROBOTO = 92;

	private static StyleManager m_instance = null;
	/**
	 * The context is used only on the first call; contexts passed later are ignored.
	 */
	public static StyleManager getInstance(Context context)
	{
		if(m_instance == null) {
			synchronized(StyleManager.class) {
				if(m_instance == null)
					m_instance = new StyleManager(context);
			}
		}
		return m_instance;
	}

	private Context m_context;

	protected StyleManager(Context context)
	{
		super();

		// Storing the application context keeps the singleton from holding on to an Activity.
		m_context = context.getApplicationContext();
	}

	/**
	 * font_names and font_files must list entries in the same order, because the index of the
	 * matched name selects the file. Unlike createTypefaceFromAssert, exceptions from
	 * createFromAsset are not caught here, including when no name matches and fontLocation keeps
	 * its initial value.
	 */
	public Typeface getTypeface(String fontName)
	{
		String fontLocation = "";
		if(fontName.equals(m_context.getResources().getString(R.string.font_name_droid_sans)))
			return Typeface.SANS_SERIF;
		if(fontName.equals(m_context.getResources().getString(R.string.font_name_droid_serif)))
			return Typeface.SERIF;
		String[] fontNames = m_context.getResources().getStringArray(R.array.font_names);
		String[] fontFiles = m_context.getResources().getStringArray(R.array.font_files);
		for(int i = 0; i < fontNames.length; ++i)
			if(fontName.equals(fontNames[i])) {
				fontLocation = fontFiles[i];
				break;
			}
		return Typeface.createFromAsset(m_context.getAssets(), fontLocation);
	}

	/**
	 * Several IDs share one asset file. Any ID not listed in the switch returns null.
	 */
	public Typeface getTypeface(int fontId)
	{
		Typeface result = null;
		switch(fontId)
		{
			case FONT_ID_SETTINGS_BOOK_FONT: {
				// The book font is read from settings on each call, so a changed setting takes
				// effect on the next lookup.
				LibraryApplication application = LibraryApplication.getInstance();
				LibrarySettingsManager settingsManager = application.getSettingsManager();
				String fontName = (String)settingsManager.get(LibrarySettingsManager.SETTINGS_NAME_BOOK_FONT_NAME);
				result = getTypeface(fontName);
			} break;

			case FONT_ID_FORM_FIELD:
			case FONT_ID_BOOK_APP_TITLE:
				result = createTypefaceFromAssert("fonts/FiraSans-Regular.ttf");
					break;

			case FONT_ID_PREVIEW_SEARCH:
				result = createTypefaceFromAssert("fonts/FiraSans-Light.ttf");
					break;

			case FONT_ID_PREVIEW_DESCRIPTION:
				result = createTypefaceFromAssert("fonts/FiraSans-Book.ttf");
					break;

			case FONT_ID_BOOKMARK_TITLE:
				result = createTypefaceFromAssert("fonts/FiraSans-Light.ttf");
				break;

			case FONT_ID_BOOKMARK_TEXT:
			case FONT_ID_BOOK_TITLE:
				result = createTypefaceFromAssert("fonts/FiraSans-Regular.ttf");
				break;

			case FONT_ID_BOOK_AUTHOR:
			case FONT_ID_BOOK_PAGE_INFO:
				result = createTypefaceFromAssert("fonts/FiraSans-Light.ttf");
					break;

			case FONT_ID_BOOK_PROGRESS:
			case FONT_ID_AUTHOR_TITLE:
			case FONT_ID_SERIES_TITLE:
			case FONT_ID_CYCLE_TITLE:
			case FONT_ID_GENRE_TITLE:
			case FONT_ID_POPUP_MENU:
			case FONT_ID_CONTROL:
			case FONT_ID_FAQ_QUESTION:
				result = createTypefaceFromAssert("fonts/FiraSans-Regular.ttf");
				break;

			case FONT_ID_FAQ_ANSWER:
				result = createTypefaceFromAssert("fonts/FiraSans-Light.ttf");
				break;

			case FONT_ID_ROBOTO:
				result = createTypefaceFromAssert("fonts/Roboto-Regular.ttf");
				break;

		}
		return result;
	}

	/**
	 * Falls back to Typeface.SANS_SERIF when the asset cannot be loaded, so callers never receive
	 * null from this method.
	 */
	private Typeface createTypefaceFromAssert(String fontFile)
	{

		Typeface result = Typeface.SANS_SERIF;
		try {
			result = Typeface.createFromAsset(m_context.getAssets(), fontFile);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
