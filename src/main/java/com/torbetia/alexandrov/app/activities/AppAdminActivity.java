/*
 * Admin screen variant that takes the restore package name from a string resource and returns
 * every migrated setting's default unchanged.
 */
package com.torbetia.alexandrov.app.activities;

import com.torbetia.alexandrov.app.R;
import com.torbetia.alexandrov.library.activities.AdminActivity;

public class AppAdminActivity extends AdminActivity {

    @Override
    public String getRestoreAppPackageName() {
        return getString(R.string.restore_package_name);
    }

    @Override
    public Object migrateSetting(String name, Object def){
        return def;
    }
}
