/*
 * Runs the splash and startup sequence as a state machine over Step, in which each step's work
 * ends by calling performNextStep. The steps clear cached app info, may restore data from another
 * package, update the database, download app info and then run checks that may show a fragment or
 * dialog. A Timer ticks on the UI thread to advance a fake progress bar. Once m_step reaches
 * WaitAd or wait, the tick either shows an interstitial ad or closes the activity when the bar is
 * full. close, reached from a tick, onResume or the ad callbacks, starts the bookshelf or library
 * screen. Subclasses supply the package to restore data from.
 */
package com.torbetia.alexandrov.library.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torbetia.alexandrov.ad.AdListener;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.ad.LibraryChannelAdManager;
import com.torbetia.alexandrov.library.api.call.RefreshTokenApiCall;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.dialog.ErrorDialog;
import com.torbetia.alexandrov.library.dialog.RequestDialog;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.fragments.BaseFragment;
import com.torbetia.alexandrov.library.fragments.admin.CopyAppDataFragment;
import com.torbetia.alexandrov.library.fragments.admin.MoveAppFragment;
import com.torbetia.alexandrov.library.fragments.admin.NewAppFragment;
import com.torbetia.alexandrov.library.fragments.admin.UpdateAppFragment;
import com.torbetia.alexandrov.library.manager.FileManager;
import com.torbetia.alexandrov.library.manager.GraphicsManager;
import com.torbetia.alexandrov.library.manager.NetworkManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.tasks.AppDataCopyTask;
import com.torbetia.alexandrov.library.tasks.DbUpdateTask;
import com.torbetia.alexandrov.library.tasks.WallpaperDownloadTask;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.DeviceUtils;
import com.torbetia.alexandrov.library.utils.PermissionUtils;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.torbetia.alexandrov.library.utils.SoftUtils;
import com.torbetia.alexandrov.library.utils.UserUtils;
import com.torbetia.alexandrov.library.widget.SplashProgressBar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AdminActivity extends WallpaperActivity
        implements BaseFragment.IFragmentListener, AppDataCopyTask.IAppDataCopyListener,
            WallpaperDownloadTask.IWallpaperDownloadListener, AdListener {

    protected SplashProgressBar pbProgress;

    /**
     * There are ten values, and the progress bar's max is set to this count. Ordinals grow in flow
     * order, so the tick compares an ordinal against the bar's value to keep the bar from running
     * ahead of the real step.
     */
    protected enum Step {

        start,
        RestoreAppData,
        UpdateDb,
        DownloadAppInfo,
        Check,
        CheckNewApp,
        CheckRegistration,
        CheckMoveUpdate,
        WaitAd,
        wait;
    }
    /**
     * Read by both performNextStep and the timer tick; it is only written on the UI thread, since
     * the tick goes through runOnUiThread.
     */
    protected Step m_step = Step.start;
    /**
     * Set to true by showFragment whenever a check shows a fragment.
     */
    protected boolean m_action = false;
    protected boolean m_foreground = false;
    protected ProgressDialog m_loadingDialog = null;
    /**
     * java.util.Timer runs its tasks on its own thread, which is why the scheduled task posts
     * m_durationRunnable to the UI thread. The timer is cancelled in onDestroy, after an ad is
     * shown, and on close.
     */
    protected Timer m_durationTimer = new Timer();
    protected Runnable m_durationRunnable = new Runnable() {
        @Override
        public void run () {
            int progress = pbProgress.getProgress();
            // The bar moves only while its value is below the current step's ordinal, or on every
            // tick once the flow reaches WaitAd or wait, so it stalls while a real step is slow.
            if (progress < m_step.ordinal() || m_step.ordinal() >= Step.WaitAd.ordinal())
                pbProgress.setProgress(recountFakeProgress(progress));

            switch (m_step) {

                // When the interstitial is ready, the local progress jumps to max so that the wait
                // branch below can close. If showNow returns false, control falls through into the
                // wait case on purpose.
                case WaitAd:
                    LibraryChannelAdManager channelAdManager = LibraryApplication.getChannelAdManager();
                    if (channelAdManager.isReady(LibraryChannelAdManager.AD_ID_INTERSTITIAL)) {
                        progress = pbProgress.getMax();
                        pbProgress.setProgress(recountFakeProgress(progress));
                    }
                    if (channelAdManager.showNow(LibraryChannelAdManager.AD_ID_INTERSTITIAL)) {
                        m_durationTimer.cancel();
                        m_step = Step.wait;
                        break;
                    }

                // Compares the value read at the start of this tick, or max if set just above, so
                // closing happens on the tick after the bar reports max.
                case wait:
                    if (progress == pbProgress.getMax()) {
                        m_durationTimer.cancel();
                        close();
                    }
                    break;

                default: break;
            }
        }
    };

    /**
     * Example: 4 becomes 4 to 12. 23 is rounded down to 20 and then becomes 30 to 38. Any result
     * of 100 or more is capped at 100. Compound assignment truncates the added double toward zero.
     */
    private int recountFakeProgress (int progress) {

        if (progress < 10)
            progress += (Math.random() * 9);
        else {
            progress = progress / 10 * 10;
            progress += 10 + (Math.random() * 9);
        }

        if (progress >= 100)
            progress = 100;

        return progress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        pbProgress = (SplashProgressBar) findViewById(R.id.pb_progress);
        // Max is the step count (10), which is the unit that the ordinal comparison in the tick
        // uses.
        pbProgress.setMax(Step.values().length);

        // The token refresh runs alongside the steps and does not gate them.
        if (UserUtils.isLoggedIn()) {
            RefreshTokenApiCall refreshTokenApiCall = new RefreshTokenApiCall((String)LibraryApplication.getInstance().getSettingsManager().get("refresh_token"));
            refreshTokenApiCall.execute();
        }

        // Registration is matched by unregisterAdListener in onDestroy, so ad callbacks only reach
        // a live activity.
        LibraryChannelAdManager channelAdManager = LibraryApplication.getChannelAdManager();
        channelAdManager.registerAdListener(this);

        // 6000 / 10 gives a 600 ms period, with the first tick after one period.
        long period = LibraryDefines.SPLASH_DURATION / Step.values().length;
        m_durationTimer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(m_durationRunnable);
            }
        }, period, period);

        // Starts from Step.start. Every later step is driven by callbacks that call
        // performNextStep again.
        performNextStep();
    }

    @Override
    protected void onDestroy() {
        m_durationTimer.cancel();
        LibraryChannelAdManager channelAdManager = LibraryApplication.getChannelAdManager();
        channelAdManager.unregisterAdListener(this);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_foreground = true;

        // If the flow already reached wait while the activity was away (for example, behind
        // another screen), close right away instead of waiting for a tick.
        if (m_step == Step.wait)
            close();
    }

    @Override
    protected void onPause() {
        m_foreground = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles any request code. Copying starts only if the first permission was granted;
        // otherwise the flow moves on without restoring.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startDataCopyTask();

        else {
            Toast.makeText(this, R.string.warning_permission_load_data, Toast.LENGTH_LONG).show();
            performNextStep();
        }
    }

    /**
     * Closing or finishing the splash ad ends the splash screen whatever the ad id.
     */
    @Override
    public void onAdClosed(String adId, boolean finished) {
        close();
    }

    @Override
    public void onAdFinished(String adId) {
        close();
    }

    public void joinVkGroup () {
        ContactUtils.contactSocial(this, getString(R.string.uri_app_group));
    }

    /**
     * Advances by one step per call: each case sets the next m_step and starts its work, and that
     * work calls back here when done. Any fragment a check showed is removed first.
     */
    public void performNextStep () {

        hideFragment();

        switch (m_step) {

            // clear runs first, so getAppInfo returns null until the new app info is downloaded.
            case start:
                clear();

                LibrarySettingsManager settingManager = getLibrarySettingsManager();
                Boolean appDataCopied = settingManager.get("app_data_copied", false);
                // Restoring is offered only while the "app_data_copied" flag is unset and the
                // restore package is non-empty and installed; otherwise control falls through into
                // the RestoreAppData case.
                if (!appDataCopied) {

                    String restoreAppPackageName = getRestoreAppPackageName();
                    boolean restoreAppInstalled = !TextUtils.isEmpty(restoreAppPackageName) && SoftUtils.isPackageInstalled(this, restoreAppPackageName);
                    if (restoreAppInstalled) {

                        m_step = Step.RestoreAppData;
                        restoreAppData();
                        break;
                    }
                }

            case RestoreAppData:
                m_step = Step.UpdateDb;
                updateDb();
                break;

            case UpdateDb:
                m_step = Step.DownloadAppInfo;
                downloadAppInfo();
                break;

            case DownloadAppInfo:
                m_step = Step.Check;
                check();
                break;

            // A null app info here means the download did not store one (for example, offline), so
            // every check is skipped and the flow goes straight to its last step.
            case Check:
                AppInfo appInfo = getAppInfo();
                if (appInfo != null) {
                    checkCacheReset();
                    m_step = Step.CheckNewApp;
                    checkNewApp();
                } else
                    performLastStep();

                break;

            // Each of these cases only moves to the next check; any check that shows a fragment
            // stops the chain here.
            case CheckNewApp:
                m_step = Step.CheckRegistration;
                checkRegistration();
                break;

            case CheckRegistration:
                m_step = Step.CheckMoveUpdate;
                checkMoveUpdate();
                break;

            case CheckMoveUpdate:
                performLastStep();
                break;
        }
    }

    /**
     * Sets the state only and does not call performNextStep. The timer tick then shows the ad or
     * closes once the bar is full.
     */
    protected void performLastStep () {
        if (LibraryApplication.getChannelAdManager().isActive())
            m_step = Step.WaitAd;
        else
            m_step = Step.wait;
    }

    /**
     * Drops the cached "app_info" and deletes the database file whose name is stored under
     * "file_db", if that file exists.
     */
    private void clear () {

        LibrarySettingsManager settingManager = getLibrarySettingsManager();

        settingManager.remove("app_info");

        String fileName = (String) settingManager.get("file_db");
        if (fileName != null) {

            FileManager fm = FileManager.getInstance();
            File    file = fm.getFile (fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
        }

    }

    protected void restoreAppData () {

        // Request code 0. Unless permission is already granted, nothing here advances the flow; it
        // goes on from onRequestPermissionsResult.
        PermissionUtils.AcquirePermissionResult result = PermissionUtils.acquirePermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 0);
        if (result == PermissionUtils.AcquirePermissionResult.Granted)
            startDataCopyTask();
    }

    /**
     * Copies directly when the shared folder of the restore package exists and can be listed.
     * Otherwise it asks the user what to do.
     */
    private void startDataCopyTask () {

        // Create a new instance of AppDataCopyTask and execute it.
        final String restorePackageName = getRestoreAppPackageName();
        FileManager fm = FileManager.getInstance();
        File externalFile = fm.getSharedFile(restorePackageName);

        if (externalFile.exists() && externalFile.listFiles() != null) {
            // The database helper is closed before the copy task starts writing.
            LibraryApplication.getInstance().getDbHelper().close();

            AppDataCopyTask appDataCopy = new AppDataCopyTask(restorePackageName, false, this);
            appDataCopy.execute();
        } else {

            RequestDialog dlg = new RequestDialog(R.layout.dialog_copy_app_data) {

                @Override
                public void onClickPositiveButton() {
                    // The flow pauses while the fragment is shown; performNextStep is not called
                    // here.
                    showFragment(CopyAppDataFragment.getInstance());
                }

                @Override
                public void onClickNegativeButton() {
                    // Declining sets the flag so the restore offer is not shown again on later
                    // launches. The neutral button continues without setting it, so the offer
                    // comes back next time.
                    LibrarySettingsManager settingManager = getLibrarySettingsManager();
                    settingManager.set("app_data_copied", true);

                    performNextStep();
                }

                @Override
                public void onClickNeutralButton() {
                    performNextStep();
                }

            };
            dlg.show(this, false);
        }
    }

    /**
     * The progress dialog counts copied files, from 0 up to fileNmb.
     */
    @Override
    public void onAppDataCopyBegin(int fileNmb) {

        m_loadingDialog = createProgress(getString(R.string.dialog_app_data_load_title), true, false);
        m_loadingDialog.setMax(fileNmb);
        m_loadingDialog.setProgress(0);
        m_loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_loadingDialog.show();
    }

    @Override
    public void onAppDataCopied(int fileNmb) {
        progress(fileNmb);
    }

    /**
     * Expects the dialog that onAppDataCopyBegin created. Both outcomes continue the flow.
     */
    @Override
    public void onAppDataCopyEnd(String error) {

        m_loadingDialog.dismiss();
        m_loadingDialog = null;

        // A null or empty error counts as success. On failure the flag stays unset, so the restore
        // is tried again on the next launch.
        if (error == null || error.isEmpty()) {

            // Raise app_data_copied flag.
            LibrarySettingsManager settingManager = getLibrarySettingsManager();
            settingManager.set("app_data_copied", true);

            performNextStep();

        } else {
            // Both OK and cancel continue, so an error never blocks the splash.
            ErrorDialog dlg = new ErrorDialog(error) {

                @Override
                protected void onOk() {
                    performNextStep();
                }

                @Override
                public void cancel() {
                    super.cancel();
                    performNextStep();
                }
            };
            dlg.show(this);
        }
    }

    /**
     * Runs the database update task and moves on in onDbUpdateEnd.
     */
    protected void updateDb () {

        DbUpdateTask task = new DbUpdateTask(new DbUpdateTask.IDbUpdateListener() {

            @Override
            public void onDbUpdateBegin() {
                m_loadingDialog = createProgress(getString(R.string.dialog_db_update_title), false, true);
            }

            @Override
            public void onDbUpdateEnd () {

                // The null check lets the end callback work even if no dialog exists.
                if (m_loadingDialog != null) {
                    m_loadingDialog.dismiss();
                    m_loadingDialog = null;
                }

                performNextStep();
            }
        });

        task.execute();

    }

    /**
     * Online, the download finishes through onEvent. Offline, ads are still set up, and the flow
     * jumps to the last step, skipping every check.
     */
    protected void downloadAppInfo () {

        // Check if net is available.
        NetworkManager networkManager = NetworkManager.getInstance();
        boolean netAvailable = networkManager.isNetworkConnected(this);

        // If no net available.
        if (!netAvailable) {
            initAd();

            LibrarySettingsManager settingManager = getLibrarySettingsManager();
            Boolean promoted = settingManager.get("promoted", false);
            // Show sorry.
            if (!promoted) {
                String message = getString(R.string.warning_internet_connection);
                ErrorDialog dlg = new ErrorDialog(message) {

                    @Override
                    public void onOk() {
                        performLastStep();
                    }

                    @Override
                    public void cancel() {
                        super.cancel();
                        performLastStep();
                    }
                };
                dlg.show(this);

            } else
                performLastStep();

        // If net available.
        } else {
            // Start getting application info.
            DataTaskData taskData = new DataTaskData(DataTaskData.TaskType.DownloadAppInfo);
            // The result arrives as an Event of type DownloadAppInfo and is handled in onEvent.
            DataEngine.startDataTask(taskData);
        }
    }

    /**
     * Ads are set up on every DownloadAppInfo event. The flow advances only while the step is
     * still DownloadAppInfo, so a late or repeated event cannot push it forward twice.
     */
    @Override
    protected void onEvent (Event event) {
        super.onEvent(event);

        switch (event.getTaskType()) {

            case DownloadAppInfo:
                initAd();

                if (m_step == Step.DownloadAppInfo)
                    performNextStep();
            break;
        }
    }

    private void initAd () {
        // Init ad.
        AppInfo appInfo = getAppInfo();
        // Ads are set up unless app info exists, the running version equals
        // appAdDBSetting.version, and the ad setting is not "on". Example: running 2.0 with
        // setting version 2.0 and ad "off" skips initAd; running 2.1 runs it.
        if (appInfo == null || SoftUtils.compareAppVersion(LibraryApplication.getInstance().getAppVersionName(), appInfo.appAdDBSetting.version) != 0 || appInfo.appAdDBSetting.ad.equals("on")) {
            LibraryApplication.getInstance().initAd();
        }

        // The splash ad group is pushed whether or not initAd ran.
        LibraryChannelAdManager channelAdManager = LibraryApplication.getChannelAdManager();
        channelAdManager.pushActiveGroup(LibraryDefines.AD_GROUP_ID_SPLASH);
    }

    /**
     * This is a step with no work of its own; since it is protected, a subclass can add a check
     * here that ends by calling performNextStep.
     */
    protected void check () {
        performNextStep();
    }

    protected void checkCacheReset () {

        // The graphics cache is cleared if isBookInfosDownloadNecessary returns true for either
        // argument value.
        boolean isTextBooks = DataEngine.isBookInfosDownloadNecessary(false);
        if (isTextBooks || DataEngine.isBookInfosDownloadNecessary(true)) {

            GraphicsManager gm = GraphicsManager.getInstance();
            gm.cleanCache();
        }
    }

    protected void checkNewApp () {

        AppInfo appInfo = getAppInfo();

        // A stored negative "notified_nmb_app_new" counts up by one per launch and blocks the
        // notice until it reaches 0. Example: -2 becomes -1 with no notice; on the next launch -1
        // becomes 0, and the notice can show.
        if (appInfo.newApp.number > 0) {

            LibrarySettingsManager settingsManager = getLibrarySettingsManager();
            Integer lastWatchNmbAppNew = (Integer) settingsManager.get("notified_nmb_app_new");

            if (lastWatchNmbAppNew < 0) {
                lastWatchNmbAppNew += 1;
                settingsManager.set("notified_nmb_app_new", lastWatchNmbAppNew);
            }

            // Each new-app number is announced at most once: the number is stored before the
            // fragment is shown, and it is stored even when nothing is shown because the package
            // is already installed.
            if (lastWatchNmbAppNew >= 0 && lastWatchNmbAppNew < appInfo.newApp.number) {

                settingsManager.set("notified_nmb_app_new", appInfo.newApp.number);

                // Without a package name the notice needs a URL. With one, it is shown only if
                // that package is not installed.
                if (TextUtils.isEmpty(appInfo.newApp.packageName)) {
                    if (!TextUtils.isEmpty(appInfo.newApp.appUrl)) {
                        showFragment(NewAppFragment.getInstance());
                        return;
                    }

                } else if (!SoftUtils.isPackageInstalled(this, appInfo.newApp.packageName)) {
                    showFragment(NewAppFragment.getInstance());
                    return;
                }
            }
        }

        performNextStep();
    }

    /**
     * The server's device list is queried only for a registered device whose stored
     * "db_version_devices" is below appInfo.dbVersion.devices.
     */
    protected void checkRegistration () {

        final LibrarySettingsManager settingManager = getLibrarySettingsManager();
        final AppInfo appInfo = getAppInfo();
        Boolean isRegistered = settingManager.get("registered", false);
        if (!isRegistered || ((Integer)settingManager.get("db_version_devices")) >= appInfo.dbVersion.devices) {
            performNextStep();
            return;
        }

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("devices");
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String deviceId = DeviceUtils.getDeviceId(AdminActivity.this);
                boolean registered = false;
                // A device counts as registered when a child key of "devices" equals its device
                // id; if none matches, "promoted" and "registered" are reset.
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    if (data.getKey().equals(deviceId)) {
                        registered = true;
                        break;
                    }
                }

                if (!registered) {
                    settingManager.set("promoted", false);
                    settingManager.set("registered", false);
                }

                // Storing the server version means the check runs once per version bump.
                // onCancelled does not store it, so the check is retried on the next launch.
                settingManager.set("db_version_devices", appInfo.dbVersion.devices);

                performNextStep();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                performNextStep();
            }
        });
    }

    /**
     * A non-empty package name on the server that differs from this app's triggers the move
     * notice. Otherwise an older running version triggers the update notice, shown once per update
     * version.
     */
    protected void checkMoveUpdate () {

        final AppInfo appInfo = getAppInfo();

        LibraryApplication app = LibraryApplication.getInstance();
        String packageName = app.getAppPackageName();
        if (!appInfo.packageName.isEmpty() && !packageName.equals(appInfo.packageName)) {

            // With no block package, the move fragment needs a URL. With one, it is shown only if
            // PlayMarketUtils reports that package as installed.
            if (TextUtils.isEmpty(appInfo.blockSetting.packageName)) {
                if (!TextUtils.isEmpty(appInfo.blockSetting.url)) {
                    showFragment(MoveAppFragment.getInstance());
                } else
                    performNextStep();

            } else {
                PlayMarketUtils.checkPlayMarket(this, appInfo.blockSetting.packageName,
                        new PlayMarketUtils.ICheckPlayMarketListener() {

                            @Override
                            public void onPlayMarketChecked (boolean installed) {
                                if (installed)
                                    showFragment(MoveAppFragment.getInstance());
                                else
                                    performNextStep();
                            }
                        });
            }

        } else if (SoftUtils.compareAppVersion(app.getAppVersionName(), appInfo.appUpdate.version) < 0) {

            // Example: running 1.2 with update 1.3. If "notified_ver_app_update" is null or older
            // than 1.3, it is set to 1.3 and the fragment is shown; if it is already 1.3, the flow
            // continues.
            LibrarySettingsManager settingsManager = getLibrarySettingsManager();
            String lastWatchVersionAppUpdate = (String)settingsManager.get("notified_ver_app_update");

            if (lastWatchVersionAppUpdate == null || SoftUtils.compareAppVersion(lastWatchVersionAppUpdate, appInfo.appUpdate.version) < 0) {

                settingsManager.set("notified_ver_app_update", appInfo.appUpdate.version);
                showFragment(UpdateAppFragment.getInstance());

            } else
                performNextStep();
        } else
            performNextStep();
    }

    /**
     * Replaces whatever is in fl_fragment and marks m_action. Nothing is shown once the activity
     * is finishing.
     */
    private void showFragment (Fragment fragment) {

        if (!isFinishing()) {

            m_action = true;
            FragmentManager fm = getSupportFragmentManager();
            // A commit after state is saved is still allowed, so the step can go on.
            try {
                fm.beginTransaction().replace(R.id.fl_fragment, fragment).commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // ignore
            }
        }
    }

    private void hideFragment () {

        if (!isFinishing()) {

            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentById(R.id.fl_fragment);
            if (f != null) {
                try {
                    // A plain commit can throw IllegalStateException after state is saved. That
                    // exception is swallowed, leaving the fragment in place while the step still
                    // advances.
                    fm.beginTransaction().remove(f).commit();
                } catch (IllegalStateException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * The wallpaper is downloaded only when the stored "wallpaper_url" differs from the one in app
     * info; onWallpaperReady then advances the flow.
     */
    protected void downloadWallpaper () {

        AppInfo appInfo = getAppInfo();

        String currentWallpaperUrl = (String)getLibrarySettingsManager().get("wallpaper_url");
        if (currentWallpaperUrl == null || !currentWallpaperUrl.equals(appInfo.wallpaperUrl)) {

            WallpaperDownloadTask task = new WallpaperDownloadTask(this);
            task.execute(appInfo.wallpaperUrl);
        } else
            performNextStep();
    }

    @Override
    public void onWallpaperReady(String url) {
        performNextStep();
    }

    @Override
    public void onAdOpened(String adId) {
    }

    @Override
    public void onFragmentCreated(BaseFragment fragment) {
    }

    /**
     * Returns whatever object is stored under "app_info". After clear it stays null until
     * DownloadAppInfo stores a new one.
     */
    public AppInfo getAppInfo() {
        LibrarySettingsManager settingManager = getLibrarySettingsManager();
        return settingManager.getObject("app_info", AppInfo.class);
    }

    private void close () {
        finish();
        // The stored start-bookshelf Boolean is unboxed to pick the bookshelf command or the
        // library command.
        Boolean startBookshelf = (Boolean) getLibrarySettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_START_BOOKSHELF);
        LibraryApplication.getInstance().startCommandActivity(this, startBookshelf ? LibraryDefines.COMMAND_BOOKSHELF : LibraryDefines.COMMAND_LIBRARY);
    }

    /**
     * Package whose shared data the RestoreAppData step copies; an empty value skips that step.
     */
    public abstract String getRestoreAppPackageName();
}
