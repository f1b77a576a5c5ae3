/*
 * Constants shared across the app: book id prefixes, retry counts and delays, network timeouts, ad
 * group ids and tick periods, UI durations, and the integer command codes used to pick a screen.
 * In the shown code, AdminActivity splits SPLASH_DURATION across its splash steps, pushes
 * AD_GROUP_ID_SPLASH as the active ad group, and closes by starting either COMMAND_BOOKSHELF or
 * COMMAND_LIBRARY.
 */
package com.torbetia.alexandrov.library;

import java.util.concurrent.TimeUnit;

public class LibraryDefines {

    /**
     * Single-letter prefixes that tell a book id apart from a fanfic id.
     */
    public static final String BOOK_INFO_ID_PREFIX_BOOK = "b";
    public static final String BOOK_INFO_ID_PREFIX_FANFIC = "f";

    // The current application constants
    public static final boolean DOWNLOAD_ALLOWED = true;
    public static final int VERSION_APP_LIST = 2;
    public static final int FTP_LOAD_TRY_COUNT_S = 3;
    public static final int NEW_APP_NOTIFY_DELAY = 3;
    public static final int PROMO_PROPOSE_DELAY_TIMES = 20;
    public static final int TIME_PUSH_DISPLAY_MS = 200;

    /**
     * 6000 ms in total; AdminActivity divides this by its 10 steps, so its progress timer ticks
     * every 600 ms.
     */
    public static final long SPLASH_DURATION = TimeUnit.SECONDS.toMillis(6);

    public static final int TIMEOUT_URL_CONNECTION_CONNECT_S = 3;
    public static final int TIMEOUT_URL_CONNECTION_READ_S = 3;
    public static final int TIMEOUT_FIREBASE_STORAGE_DOWNLOAD_S = 10;

    public static final int AD_GROUP_ID_SPLASH = 1;
    public static final int AD_GROUP_ID_MAIN = 2;
    public static final int AD_GROUP_ID_BOOK_INFO = 3;
    public static final int AD_GROUP_ID_BOOK_READ = 4;
    public static final int AD_GROUP_ID_IN_BOOK_READ = 5;
    public static final int AD_GROUP_ID_OPEN_APP = 6;

    /**
     * Integer.MAX_VALUE, the largest period an int allows.
     */
    public static final int AD_PERIOD_TICKS = Integer.MAX_VALUE;
    public static final int AD_PERIOD_TICKS_BOOK_READ = 3;

    public static final int AD_PERIOD_TICKS_START = 0;
    public static final int AD_PERIOD_TICKS_BOOK_READ_START = 3;

    public static final int OFFLINE_AD_PERIOD_TICKS = 6;
    public static final int OFFLINE_AD_SHOW_DURATION_S = 5;

    public static final int AD_INTERVAL_BOOK_LIST = 5;

    /**
     * 2*60 gives 120 minutes.
     */
    public static final int RATING_DELAY_MINUTES = 2*60;

    public static final int TOOLBAR_ANIMATION_DURATION_MS = 300;

    /**
     * Screen command codes passed to startCommandActivity. COMMAND_NO is 0 and COMMAND_PREVIOUS is
     * the only negative code.
     */
    public static final int COMMAND_NO = 0;
    public static final int COMMAND_APPLICATIONS = 1;
    public static final int COMMAND_LIBRARY = 2;
    public static final int COMMAND_FANFICS = 3;
    public static final int COMMAND_BOOKSHELF = 4;
    public static final int COMMAND_BOOKMARKS = 5;
    public static final int COMMAND_SETTINGS = 6;
    public static final int COMMAND_FAQ = 7;
    public static final int COMMAND_PROFILE = 8;
    public static final int COMMAND_PREVIOUS = -1;

    public static final int MIN_BOOKS_IN_ROW = 2;
}
