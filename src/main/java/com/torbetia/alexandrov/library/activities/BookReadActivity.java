/*
 * Reader screen for a single book. On create it either rebuilds the book from saved state,
 * reloading it and passing it to BookUtils.readBook, or builds it from the intent's book info. On
 * a fresh start it records the open time and the last opened book. When ads are enabled it joins
 * the ad manager's reading group, and the reading fragment appears only once no periodic ad is
 * showing or when the ad closes. Touch, key and back events go to the current reading fragment
 * first. Screen orientation follows a setting unless it is locked to the current physical
 * orientation.
 */
package com.torbetia.alexandrov.library.activities;

import com.torbetia.alexandrov.library.LibraryDefines;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torbetia.alexandrov.ad.NativeAdListener;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.ad.LibraryChannelAdManager;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.db.BookDbHelper;
import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.fragments.read.BookReadFragment;
import com.torbetia.alexandrov.library.fragments.read.ReadFragment;
import com.torbetia.alexandrov.library.fragments.read.SettingsReadFragment;
import com.torbetia.alexandrov.library.fragments.read.TutorialReadFragment;
import com.torbetia.alexandrov.library.manager.AudioManager;
import com.torbetia.alexandrov.library.manager.BrightnessManager;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.BookViewParams;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.BookUtils;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.DeviceUtils;

import java.util.Calendar;

/**
 * Besides hosting the reading fragments, it listens for settings changes to apply orientation and
 * acts as the native ad listener, routing ad objects into the BookReadFragment.
 */
public class BookReadActivity extends BaseActivity implements BaseFragment.IFragmentListener, LibrarySettingsManager.ISettingsListener, NativeAdListener {
    // Constants
    private static final String ARG_BOOK_INFO = "book_info";
    private static final String ARG_BOOK_VIEW_PARAMS = "book_view_params";
    private static final String ARG_TOOLBAR_VISIBLE = "toolbar_visible";
    private static final String ARG_SHOW_AD = "show_ad";

    // Variables
    public Book m_book = null;
    public boolean m_toolbarVisible = false;
    private BrightnessManager m_brightnessManager;
    /**
     * Defaults to true and is overwritten from saved state or the intent. It becomes false once an
     * ad opens, so state saved afterwards turns ads off when the activity is recreated.
     */
    private boolean m_showAd = true;
    /**
     * True only when this instance registered with the ad manager. It gates every ad call,
     * including the teardown in onDestroy.
     */
    private boolean m_adInitialized = false;
    private AudioManager m_audioManager = null;
    /**
     * While true, setting changes don't move the orientation.
     */
    private boolean m_orientationLocked = false;

    // Life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_brightnessManager = new BrightnessManager(this);
        LibrarySettingsManager settings = getLibrarySettingsManager();

        if (savedInstanceState != null) {
            m_toolbarVisible = savedInstanceState.getBoolean(ARG_TOOLBAR_VISIBLE);
            m_showAd = savedInstanceState.getBoolean(ARG_SHOW_AD);
            BookInfo bookInfo = savedInstanceState.getParcelable(ARG_BOOK_INFO);
            BookViewParams bookViewParams = savedInstanceState.getParcelable(ARG_BOOK_VIEW_PARAMS);
            if ((bookInfo != null) && (bookViewParams != null)) {
                // If the lookup returns null, m_book stays null and the intent path below builds
                // the book instead.
                m_book = new BookDbHelper().get(bookInfo, bookViewParams);
                if (m_book != null) {
                    try {
                        // On OutOfMemoryError the early return skips the layout, ad setup and
                        // settings registration; both dialog buttons then finish the activity.
                        BookUtils.readBook(m_book);
                    } catch (OutOfMemoryError ex) {
                        showLoadErrorDialog();
                        return;
                    }
                }
            }
        }

        // The orientation is requested before the layout is inflated.
        setOrientation();
        setContentView(R.layout.activity_book_read);

        if (m_book == null) {
            // This runs on a fresh start, and also when saved state lacked either parcelable or
            // the database had no matching book. getBoolean gives false if the extra is missing.
            Bundle bundle = getIntent().getExtras();
            m_showAd = bundle.getBoolean(ARG_SHOW_AD);
            BookInfo bookInfo = bundle.getParcelable(ARG_BOOK_INFO);
            bookInfo = new BookInfoDbHelper().get(bookInfo);
            m_book = new Book(bookInfo);
        }

        if (m_showAd) {
            LibraryChannelAdManager advertisementManager = LibraryApplication.getChannelAdManager();
            advertisementManager.registerAdListener(this);
            // The group pushed here is popped with the same id in onDestroy; both calls depend on
            // m_adInitialized.
            advertisementManager.pushActiveGroup(LibraryDefines.AD_GROUP_ID_BOOK_READ);
            advertisementManager.startPeriodical(false);
            m_adInitialized = true;
        }

        // Only a fresh start stamps the open time, so a rotation or any other recreation doesn't
        // count as a new opening.
        if (savedInstanceState == null) {
            BookInfo bookInfo = m_book.getBookInfo();
            if (bookInfo != null) {
                // The open time is stored as epoch milliseconds.
                bookInfo.opened = Calendar.getInstance().getTimeInMillis();
                new BookInfoDbHelper().set(bookInfo);
                settings.set("last_opened_book", bookInfo.getId());
            } else {
                Log.d(getClass().getName(), "ERROR BookInfo null");
            }
        }
        // With ads active the reading fragment is shown later, from onResume or when the ad
        // closes, instead of here. No fragment is restored, as onSaveInstanceState drops them.
        if (!m_adInitialized) {
            showFragment(BookReadFragment.newInstance());
        }

        // Registered last, so orientation changes only take effect after setup; the listener is
        // removed in onDestroy.
        settings.registerSettingsListener(this);
    }

    @Override
    protected void onDestroy() {
        getLibrarySettingsManager().unregisterSettingsListener(this);
        if (m_adInitialized) {
            LibraryChannelAdManager advertisementManager = LibraryApplication.getChannelAdManager();
            advertisementManager.stopPeriodical();
            advertisementManager.popActiveGroup(LibraryDefines.AD_GROUP_ID_BOOK_READ);
            advertisementManager.unregisterAdListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_brightnessManager.setControl(true);
        // If an ad is still open when the screen becomes visible again, its sound is muted once
        // more; onStop undoes this.
        if (m_adInitialized && LibraryApplication.getChannelAdManager().isAdOpened()) {
            m_audioManager = new AudioManager(this);
            m_audioManager.silence(true);
        }
    }

    @Override
    protected void onStop() {
        // This only unmutes while the ad is still open. If it has already closed, onAdClosed has
        // restored the sound and cleared the manager.
        if (m_adInitialized && LibraryApplication.getChannelAdManager().isAdOpened() && (m_audioManager != null)) {
            m_audioManager.silence(false);
            m_audioManager = null;
        }
        m_brightnessManager.setControl(false);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = getWindow();
        LibrarySettingsManager settings = getLibrarySettingsManager();
        // The flag is set again on each resume because onPause always clears it, so a changed
        // setting applies when the user returns.
        if ((Boolean)settings.get(LibrarySettingsManager.SETTINGS_NAME_KEEP_SCREEN_ON)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (m_adInitialized) {
            LibraryChannelAdManager advertisementManager = LibraryApplication.getChannelAdManager();
            // When showPeriodical reports false, the reader is shown now; otherwise onAdClosed
            // shows it. Repeated resumes don't stack readers, because showFragment skips a second
            // BOOK_READ.
            if (!advertisementManager.showPeriodical()) {
                showFragment(BookReadFragment.newInstance());
            }
            advertisementManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_adInitialized) {
            LibraryChannelAdManager advertisementManager = LibraryApplication.getChannelAdManager();
            advertisementManager.pause();
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View decorView = window.getDecorView();
        // Any system UI visibility listener is cleared so none fires while the screen is paused.
        decorView.setOnSystemUiVisibilityChangeListener(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment sees each touch first; returning true stops the normal view dispatch.
        ReadFragment frag = getReadFragment();
        if (frag != null) {
            if (frag.dispatchTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ReadFragment frag = getReadFragment();
        if (frag != null) {
            if (frag.dispatchKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean onPreBackPressed() {
        // Back handling, checked in order. If the fragment handles back, this returns true and
        // nothing else happens. Otherwise, with more than one back stack entry, the top fragment
        // (settings or tutorial) is popped. Otherwise this returns false, so the default back
        // behaviour runs. The reader itself is one back stack entry, so the count is 1 when only
        // the reader is shown.
        boolean needFurther = true;
        ReadFragment frag = getReadFragment();
        if ((frag == null) || !frag.onBackPressed()) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
            } else {
                needFurther = super.onPreBackPressed();
            }
        }
        return needFurther;
    }

    // FragmentListener
    @Override
    public void onFragmentCreated(BaseFragment fragment) {
    }

    // Saving the system state
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Clearing after the super call drops the saved fragment and view state; only the four
        // values below are kept, and the fragments are rebuilt from onCreate and onResume.
        bundle.clear();
        bundle.putParcelable(ARG_BOOK_INFO, m_book.getBookInfo());
        bundle.putParcelable(ARG_BOOK_VIEW_PARAMS, m_book.getBookViewParams());
        bundle.putBoolean(ARG_TOOLBAR_VISIBLE, m_toolbarVisible);
        bundle.putBoolean(ARG_SHOW_AD, m_showAd);
    }

    // LibrarySettingsManager.ISettingsListener
    @Override
    public void onSettingChanged(String settingName) {
        // Changes are ignored while locked; lockOrientation(false) applies the current setting
        // again.
        if (LibrarySettingsManager.SETTINGS_NAME_BOOK_ORIENTATION.equals(settingName)) {
            if (!m_orientationLocked) {
                setOrientation();
            }
        }
    }

    // NativeAdListener
    @Override
    public void onAdOpened(String adId) {
        // The sound is muted during the ad. m_showAd goes false, so isShowAd and any later saved
        // state report that no further ad is wanted.
        m_audioManager = new AudioManager(this);
        m_audioManager.silence(true);
        getFirebaseEventSender().sendEventAd(adId, "read");
        m_showAd = false;
    }

    @Override
    public void onAdClosed(String adId, boolean optedIn) {
        if (m_audioManager != null) {
            m_audioManager.silence(false);
            m_audioManager = null;
        }
        // The reader appears once the ad closes; if one is already present, showFragment ignores
        // this request.
        showFragment(BookReadFragment.newInstance());
    }

    @Override
    public void onAdFinished(String adId) {
    }

    @Override
    public boolean isNativeAdExpected(String adId) {
        // Only the reading fragment can ask for an ad; the settings or tutorial fragments always
        // give false.
        boolean needAd = false;
        ReadFragment frag = getReadFragment();
        if (frag instanceof BookReadFragment) {
            needAd = ((BookReadFragment) frag).isAdExpected();
        }
        return needAd;
    }

    @Override
    public void onNativeAdLoaded(int adChannelId) {
        LibraryChannelAdManager advertisementManager = LibraryApplication.getChannelAdManager();
        // A loaded ad is shown at once on its channel.
        advertisementManager.showNow(adChannelId);
    }

    @Override
    public void onNativeAdDestroyed(Object ad) {
        ReadFragment frag = getReadFragment();
        if (frag instanceof BookReadFragment) {
            ((BookReadFragment) frag).hideAd();
        }
    }

    @Override
    public void showNativeAd(Object ad) {
        ReadFragment frag = getReadFragment();
        if (frag instanceof BookReadFragment) {
            ((BookReadFragment) frag).setAd(ad);
        }
    }

    // Public
    public boolean isShowAd() {
        return m_showAd;
    }

    public void showLoadErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setMessage(R.string.read_book_load_error).
                setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The resource holds a comma-separated address list, split into the
                        // recipients array.
                        String[] emailList = getString(R.string.email_log).split(",");
                        String subject = getString(R.string.email_subject_out_of_memory);
                        String content = getLoadErrorEmailText();

                        ContactUtils.sendEmail(BookReadActivity.this, emailList, subject, content);

                        // The dialog can't be cancelled, so each path ends in exit().
                        exit();
                    }
                }).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                exit();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private String getLoadErrorEmailText() {
        LibraryApplication app = LibraryApplication.getInstance();
        // One label-and-value line per device, app and book detail. m_book is set when this runs,
        // since the dialog only follows a failed read of a loaded book.
        String content = "Производитель: " + DeviceUtils.getDeviceManufacturer() + "\n";
        content += "Модель: " + DeviceUtils.getDeviceModel() + "\n";
        content += "Размер RAM: " + DeviceUtils.getDeviceMemorySize(this) + "\n";
        content += "Версия ОС: " + DeviceUtils.getOsVersion() + "\n";
        content += "Приложение: " + app.getAppPackageName() + "\n";
        content += "Версия приложения: " + app.getAppVersionName() + "\n";
        content += "Книга: \"" + m_book.getBookInfo().title + "\"\n";
        return content;
    }

    public void exit() {
        // The caller reads the command extra: the bookshelf command when the setting is true, the
        // library command otherwise.
        Boolean startBookshelf = (Boolean)getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_START_BOOKSHELF);
        Intent intent = new Intent();
        intent.putExtra("command", (startBookshelf) ? LibraryDefines.COMMAND_BOOKSHELF : LibraryDefines.COMMAND_LIBRARY);
        setResult(RESULT_OK, intent);
        finish();
    }

    public BrightnessManager getBrightnessManager() {
        return m_brightnessManager;
    }

    public void showSettings() {
        showFragment(new SettingsReadFragment());
    }

    public void showTutorial() {
        showFragment(new TutorialReadFragment());
    }

    private void showFragment(ReadFragment fragment) {
        // Skipped while finishing, so ad callbacks arriving late don't add fragments.
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            // An IllegalStateException from the transaction, such as a commit after state was
            // saved, is swallowed, and the fragment is then not shown.
            try {
                if (fragment instanceof BookReadFragment) {
                    // Only one reader is kept: a request while the BOOK_READ tag is present is
                    // ignored. Settings and tutorial always replace it and add a back stack entry,
                    // so back returns to the reader.
                    if (fm.findFragmentByTag("BOOK_READ") == null) {
                        FragmentTransaction transaction = fm.beginTransaction().replace(R.id.rl_fragment, fragment, "BOOK_READ");
                        transaction.addToBackStack("BOOK_READ");
                        transaction.commit();
                    }
                } else {
                    FragmentTransaction transaction = fm.beginTransaction().replace(R.id.rl_fragment, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            } catch (IllegalStateException ex) {
                // Do nothing
            }
        }
    }

    public ReadFragment getReadFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The cast relies on every fragment placed in this container being a ReadFragment, which
        // showFragment's parameter type enforces.
        return (ReadFragment) fm.findFragmentById(R.id.rl_fragment);
    }

    public void lockOrientation(boolean value) {
        m_orientationLocked = value;
        if (m_orientationLocked) {
            // Locking fixes the current physical orientation, found by getOrientation, instead of
            // the setting.
            setRequestedOrientation(getOrientation());
        } else {
            setOrientation();
        }
    }

    // Private
    private void setOrientation() {
        LibrarySettingsManager settings = getLibrarySettingsManager();
        // The setting is compared with the portrait and landscape resource values; any other value
        // lets the user rotate freely.
        int orientationType = (Integer) settings.get(LibrarySettingsManager.SETTINGS_NAME_BOOK_ORIENTATION);
        if (orientationType == getResources().getInteger(R.integer.orientation_portrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientationType == getResources().getInteger(R.integer.orientation_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    private int getOrientation() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        // A true result means the device's natural orientation is portrait. Example: a phone at
        // rotation 0 with 1080x1920 gives height > width, so the first branch returns PORTRAIT,
        // and at rotation 90 it returns LANDSCAPE. A natural-landscape tablet at rotation 0 with
        // 1920x1080 falls to the second branch, returning LANDSCAPE, and at rotation 270 it
        // returns REVERSE_PORTRAIT.
        if ((((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) && (height > width)) ||
                (((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) && (width > height))) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    // Static
    public static Intent getStartIntent(Context context, BookInfo bookInfo, boolean showAd) {
        // Only book info and the ad flag are passed; view params come only from saved state.
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_BOOK_INFO, bookInfo);
        bundle.putBoolean(ARG_SHOW_AD, showAd);
        Intent intent = new Intent(context, BookReadActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
}
