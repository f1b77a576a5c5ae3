/*
 * Adds a navigation drawer around the screens that extend it: setContentView wraps the given page
 * layout in a drawer, fills the drawer with a header (avatar, name, nick), a menu of items and a
 * version/update footer, and swaps the title bar's back button for a menu button that opens the
 * drawer. The command items do not start screens themselves; they finish this activity with a
 * result holding a "command" code for whoever started it. The header is kept current from settings
 * callbacks, onStart and login results. The avatar can be replaced by picking a gallery image,
 * which runs through a storage permission request, the gallery result and an upload call.
 */
package com.torbetia.alexandrov.library.activities;

import com.torbetia.alexandrov.library.LibraryDefines;
import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.api.call.UpdateUserApiCall;
import com.torbetia.alexandrov.library.api.model.User;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.manager.AvatarManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.utils.ContactUtils;
import com.torbetia.alexandrov.library.utils.ImageUtils;
import com.torbetia.alexandrov.library.utils.PermissionUtils;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.torbetia.alexandrov.library.utils.SoftUtils;
import com.torbetia.alexandrov.library.utils.ToastUtils;
import com.torbetia.alexandrov.library.utils.UserUtils;
import com.torbetia.alexandrov.library.widget.DrawerItem;

public abstract class SidePanelActivity extends TitlebarWallpaperActivity implements LibrarySettingsManager.ISettingsListener {

    /**
     * Root of the wrapping layout. The title bar's menu button, the back handler and each menu
     * item open or close its START drawer.
     */
    DrawerLayout drawer;

    FrameLayout flNotification;
    TextView tvBadge;
    /**
     * Menu items, each found in initMenu and highlighted when its id matches getMenuId; diLibrary
     * and diFanfics also carry the "new" badge set by updateNew.
     */
    DrawerItem diLibrary;
    // My fanfics
    DrawerItem diFanfics = null;
    DrawerItem diBookshelf;
    DrawerItem diBookmarks;
    DrawerItem diApplications;
    DrawerItem diProfile;
    DrawerItem diAddBook;
    DrawerItem diSettings;
    DrawerItem diFaq;
    DrawerItem diContact;
    ImageView ivPanelAvatar;
    ImageView ivPanelEdit;
    TextView tvPanelName;
    TextView tvPanelNick;

    @Override
    public void setContentView(int layoutResID) {
        // The shared drawer layout is set in place of layoutResID. Through the title bar parent,
        // this also puts the toolbar at the top of ll_content and installs the menu-button
        // navigation before drawer is assigned, which works because that click handler reads
        // drawer only when clicked.
        super.setContentView(R.layout.activity_titlebar_sidepanel);

        drawer = findViewById(R.id.drawer_layout);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Hides the soft keyboard as soon as the user starts dragging the drawer, so it
                // does not stay over the panel.
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    hideKeyboard();
                }
            }
        });

        LayoutInflater linflater = getLayoutInflater();
        // The side panel goes into the drawer, and the page's own layout is added to ll_content
        // after the toolbar that the title bar parent placed there.
        linflater.inflate(R.layout.side_panel, drawer, true);

        LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);
        linflater.inflate(layoutResID, llContent);
        // Header and menu views must exist before the update calls below, which write into
        // tvPanelName, diLibrary, ivPanelAvatar and the edit icon.
        initContentView(llContent);

        // Registered here and released in onDestroy; while registered, onSettingChanged refreshes
        // the "new" badges.
        getLibrarySettingsManager().registerSettingsListener(this);
        updateNew();
        updateAvatar();
        updateUser();
    }

    @Override
    protected void onDestroy() {
        getLibrarySettingsManager().unregisterSettingsListener(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-reads the logged-in user each time the screen becomes visible, so a login or logout
        // made elsewhere shows in the header.
        updateUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave the header unchanged for every request code.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            // The login only refreshes the header. The gallery request is the pick sent by
            // selectAvatar.
            case RQ_CODE_LOGIN: {
                updateAvatar();
                updateUser();
                break;
            }
            case RQ_CODE_GALLERY: {
                String imgPath = null;
                try {
                    if (data != null) {
                        // A result with clip data is read through its first item only; otherwise
                        // the single URI in getData is used. Any failure while resolving the path
                        // is logged and leaves imgPath null, so nothing is uploaded.
                        if (data.getClipData() != null) {
                            ClipData clipData = data.getClipData();

                            if (clipData.getItemCount() > 0) {
                                imgPath = ImageUtils.getGalleryImageFilePath(this, clipData.getItemAt(0).getUri());
                            }
                        } else {
                            Uri uri = data.getData();

                            imgPath = ImageUtils.getGalleryImageFilePath(this, uri);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (imgPath != null) {
                    uploadAvatar(imgPath);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // This is the permission request made from the edit icon. Once granted, the pick is
        // retried with -1, which is meant not to trigger another permission request.
        if (requestCode == PERMISSION_RQ_CODE_GALLERY) {
            // An empty result array is treated the same as a denial.
            if (grantResults.length == 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.warning_permission_load_data, Toast.LENGTH_LONG).show();
            } else {
                selectAvatar(-1);
            }
        }
    }

    @Override
    protected boolean onPreBackPressed() {
        boolean res = super.onPreBackPressed();
        // The parent handler gets the first chance. Only if it did not consume the press is an
        // open drawer closed, and that then counts as handled, so the screen stays.
        if (!res && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            res = true;
        }

        return res;
    }

    /**
     * Subclasses return the drawer item id, such as R.id.di_library, that should show as selected.
     */
    protected abstract int getMenuId();

    @Override
    protected void initTitlebarNavigation(Toolbar titleBar) {
        // Replaces the parent's back arrow with a menu icon; updateNew later swaps this icon for
        // one with a "new" overlay when needed.
        titleBar.setNavigationIcon(R.drawable.ic_menu);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                drawer.openDrawer(Gravity.START);
            }
        });
    }

    @Override
    public void onSettingChanged(String settingName) {
        // Only the two "new" flags matter here; other setting names are ignored. The refresh is
        // posted with runOnUiThread because it changes views, and this class does not control
        // which thread the callback comes on.
        switch (settingName) {
            case "new_books":
            case "new_fanfics": {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateNew();
                    }
                });
                break;
            }
        }
    }

    /**
     * Subclasses may override this to set up their page. llContent already holds the inflated page
     * layout, but this version only builds the drawer and does not use it.
     */
    protected void initContentView(LinearLayout llContent) {
        // Header
        initHeader();

        // Body
        initMenu();

        // Footer
        initVersionUpdate();
    }

    private void initHeader() {
        NavigationView navigationView = findViewById(R.id.navigation_view);
        View headerView = navigationView.getHeaderView(0);
        ivPanelAvatar = headerView.findViewById(R.id.iv_panel_avatar);
        tvPanelName = headerView.findViewById(R.id.tv_name);
        // The marquee only scrolls while the view is selected, and a repeat limit of -1 keeps a
        // long name scrolling without end rather than cutting it.
        tvPanelName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvPanelName.setSingleLine(true);
        tvPanelName.setMarqueeRepeatLimit(-1);
        tvPanelName.setSelected(true);
        tvPanelNick = headerView.findViewById(R.id.tv_nick);
        tvPanelNick.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvPanelNick.setSingleLine(true);
        tvPanelNick.setMarqueeRepeatLimit(-1);
        tvPanelNick.setSelected(true);

        flNotification = headerView.findViewById(R.id.fl_notification);
        tvBadge = headerView.findViewById(R.id.tv_badge);

        ivPanelEdit = headerView.findViewById(R.id.iv_panel_edit);
        ivPanelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the real permission code lets a missing storage permission be requested,
                // with the answer handled in onRequestPermissionsResult.
                selectAvatar(PERMISSION_RQ_CODE_GALLERY);
            }
        });
    }

    private void initMenu() {
        // Each item below is selected when its own id equals this value, so at most one item is
        // highlighted.
        final int id = getMenuId();

        diBookshelf = findViewById(R.id.di_bookshelf);
        diBookshelf.setSelected(id == R.id.di_bookshelf);
        diBookshelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each command item closes the drawer and hands its command back to the activity
                // that started this one; see startCommandActivity.
                drawer.closeDrawer(Gravity.START);

                startCommandActivity(LibraryDefines.COMMAND_BOOKSHELF);
            }
        });

        diLibrary = findViewById(R.id.di_library);
        diLibrary.setSelected(id == R.id.di_library);
        diLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.START);

                startCommandActivity(LibraryDefines.COMMAND_LIBRARY);
            }
        });

        try {
            diFanfics = findViewById(R.id.di_fanfics);
        } catch (NoSuchFieldError e) {
            // The fanfics item is missing from this build's resources
        }
        // When the fanfics item is absent it stays null and is skipped here and in updateNew.
        if (diFanfics != null) {
            diFanfics.setSelected(id == R.id.di_fanfics);
            diFanfics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawer(Gravity.START);

                    startCommandActivity(LibraryDefines.COMMAND_FANFICS);
                }
            });
        }

        diBookmarks = findViewById(R.id.di_bookmarks);
        diBookmarks.setSelected(id == R.id.di_bookmarks);
        diBookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);

                startCommandActivity(LibraryDefines.COMMAND_BOOKMARKS);
            }
        });

        diApplications = findViewById(R.id.di_applications);
        diApplications.setSelected(id == R.id.di_applications);
        diApplications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.START);

                startCommandActivity(LibraryDefines.COMMAND_APPLICATIONS);
            }
        });

        diProfile = findViewById(R.id.di_profile);
        diProfile.setSelected(id == R.id.di_profile);
        diProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.START);

                startCommandActivity(LibraryDefines.COMMAND_PROFILE);
            }
        });

        diAddBook = findViewById(R.id.di_add_book);
        diAddBook.setSelected(id == R.id.di_add_book);
        diAddBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This item only closes the drawer; it sends no command and does not finish the
                // activity.
                drawer.closeDrawer(Gravity.START);
            }
        });

        diSettings = findViewById(R.id.di_settings);
        diSettings.setSelected(id == R.id.di_settings);
        diSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.START);

                startCommandActivity(LibraryDefines.COMMAND_SETTINGS);
            }
        });

        diFaq = findViewById(R.id.di_faq);
        diFaq.setSelected(id == R.id.di_faq);
        diFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.START);

                startCommandActivity(LibraryDefines.COMMAND_FAQ);
            }
        });

        diContact = findViewById(R.id.di_contact);
        diContact.setSelected(id == R.id.di_contact);
        diContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.START);

                // Contact opens the app group link through ContactUtils rather than returning a
                // command, so this activity stays open.
                ContactUtils.contactSocial(SidePanelActivity.this, LibraryApplication.getInstance().getAppGroupLink());
            }
        });
    }

    /**
     * Navigation is left to the caller: the activity finishes with RESULT_OK and an extra
     * "command" holding a LibraryDefines code, e.g. COMMAND_SETTINGS from the settings item.
     */
    private void startCommandActivity(int command) {
        Intent intent = new Intent();
        intent.putExtra("command", command);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initVersionUpdate() {
        String version = LibraryApplication.getInstance().getAppVersionName();
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.side_panel_version, version));

        LibrarySettingsManager settingsManager = getLibrarySettingsManager();
        // Update info comes from a cached "app_info" object; when none is stored, the update row
        // is not made visible here.
        AppInfo appInfo = settingsManager.getObject("app_info", AppInfo.class);
        if (appInfo != null) {
            if (SoftUtils.compareAppVersion(version, appInfo.appUpdate.version) < 0) { // Out of date
                ((LinearLayout) findViewById(R.id.ll_update)).setVisibility(View.VISIBLE);

                // Set and/or reset flag for highlighting new app version
                String verAppUpdate = (String) settingsManager.get("sidepaneld_ver_app_update");
                // The "new" marker shows only the first time a given newer version is seen.
                // Example: installed 1.2, offered 1.3, nothing stored, so the marker shows and 1.3
                // is stored; on the next open 1.3 compared with 1.3 gives 0, so the row shows
                // without the marker until a later version is offered.
                if (verAppUpdate == null || SoftUtils.compareAppVersion(verAppUpdate, appInfo.appUpdate.version) < 0) {
                    settingsManager.set("sidepaneld_ver_app_update", appInfo.appUpdate.version);
                    ((ImageView) findViewById(R.id.tv_update_new)).setVisibility(View.VISIBLE);
                }

                ((TextView) findViewById(R.id.tv_update_download)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All activities of this task are finished before the store page is opened
                        // for the app's package.
                        finishAffinity();
                        PlayMarketUtils.openPlayMarket(SidePanelActivity.this, LibraryApplication.getInstance().getAppPackageName());
                    }
                });
            }
        }
    }

    private void updateNew() {
        LibrarySettingsManager settingManager = getLibrarySettingsManager();

        // The library badge follows new_books alone, while the menu icon reflects new books or new
        // fanfics together.
        boolean newBooks = (Boolean) settingManager.get("new_books");
        diLibrary.setNew(newBooks);
        if (diFanfics != null) {
            boolean newFanfics = (Boolean) settingManager.get("new_fanfics");
            diFanfics.setNew(newFanfics);
            // Example: new_books false and new_fanfics true make newBooks true, so the menu icon
            // gets the overlay.
            newBooks |= newFanfics;
        }

        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_menu);
        Drawable[] layers = new Drawable[2];
        layers[0] = drawable;
        layers[1] = AppCompatResources.getDrawable(this, R.drawable.ic_menu_new);

        // The overlay is drawn as a second layer over the normal menu icon; with nothing new, the
        // plain icon is restored.
        titleBar.setNavigationIcon(newBooks ? new LayerDrawable(layers) : drawable);
    }

    protected void updateAvatar() {
        if (ivPanelAvatar != null) {
            int w = ivPanelAvatar.getWidth();
            // Before the first layout the width is 0, so the avatar is rendered once the view is
            // laid out, at the width it gets then.
            if (w > 0) {
                updatePanelAvatar(w);
            } else {
                ivPanelAvatar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself on its first call, so the avatar is rendered
                        // once and not on every later layout change.
                        v.removeOnLayoutChangeListener(this);
                        int w = right - left;
                        updatePanelAvatar(w);
                    }
                });
            }
        }
    }

    protected void updateUser() {
        if (UserUtils.isLoggedIn()) {
            User user = UserUtils.getUser();

            tvPanelName.setText(user.name);
            tvPanelNick.setText(user.nick);

            // The edit icon, and with it the avatar upload path, is offered only to a logged-in
            // user.
            ivPanelEdit.setVisibility(View.VISIBLE);
        } else {
            tvPanelName.setText(getString(R.string.anonymous_user));
            tvPanelNick.setText(null);

            ivPanelEdit.setVisibility(View.GONE);
        }
    }

    private void updatePanelAvatar(int avatarSize) {
        if (UserUtils.isLoggedIn()) {
            User user = UserUtils.getUser();

            // The avatar is requested at the view's pixel width, so it matches the header's size.
            AvatarManager.with(this)
                    .forNick(user.nick)
                    .size(avatarSize)
                    .from(user.avatarUrl)
                    .into(new AvatarManager.AvatarListener() {
                        @Override
                        public void onAvatarCreated(Bitmap bmp) {
                            // A bitmap delivered while the activity is finishing is not applied.
                            if (!isFinishing() && ivPanelAvatar != null) {
                                ivPanelAvatar.setImageBitmap(bmp);
                            }
                        }

                        @Override
                        public void onAvatarCreateFail() {
                            if (ivPanelAvatar != null) {
                                ivPanelAvatar.setImageResource(R.drawable.avatar_anonymous_user);
                            }
                        }
                    });
        } else {
            ivPanelAvatar.setImageResource(R.drawable.avatar_anonymous_user);
        }
    }

    protected void selectAvatar(int requestCode) {
        // The picker opens only when the permission is already granted. Otherwise nothing opens
        // here, and a granted answer in onRequestPermissionsResult calls this method again.
        if (PermissionUtils.acquirePermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, requestCode) == PermissionUtils.AcquirePermissionResult.Granted) {
            ImageUtils.selectGalleryImage(this, RQ_CODE_GALLERY);
        }
    }

    private void uploadAvatar(String avatarPath) {
        // Uses the current user's id. The edit icon that leads here is shown only to a logged-in
        // user, because updateUser hides it otherwise.
        new UpdateUserApiCall(UserUtils.getUser().id, avatarPath) {
            @Override
            protected void end() {
                super.end();

                if (isSuccess()) {
                    // On success the avatar manager's cache is cleared before the header avatar is
                    // rebuilt; on failure the call's error is shown in a long toast.
                    AvatarManager.getInstance().cleanCache();
                    updateAvatar();
                } else {
                    ToastUtils.showToast(SidePanelActivity.this, getError(), Toast.LENGTH_LONG);
                }
            }
        }.execute();
    }
}
