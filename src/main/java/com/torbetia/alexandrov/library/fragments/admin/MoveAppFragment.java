/*
 * Admin screen that shows the block message from the stored app_info settings and, when download
 * is tapped, starts an AppDataCopyTask for this app's package once the storage write permission is
 * granted. The task reports back through the IAppDataCopyListener callbacks, which drive a
 * horizontal progress dialog in the admin activity. On success they close the app and open either
 * a Play Store page or a URL. Other buttons advance to the next admin step or call the activity's
 * joinVkGroup.
 */
package com.torbetia.alexandrov.library.fragments.admin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.AdminActivity;
import com.torbetia.alexandrov.library.dialog.ErrorDialog;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.tasks.AppDataCopyTask;
import com.torbetia.alexandrov.library.utils.PermissionUtils;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.torbetia.alexandrov.library.utils.SoftUtils;

public class MoveAppFragment extends Fragment implements AppDataCopyTask.IAppDataCopyListener
{
    protected AppInfo m_appInfo;

    /**
     * Holds the task started by startDataCopyTask; reset to null when onAppDataCopyEnd fires.
     */
    private AppDataCopyTask m_appDataCopyTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_app_move, container, false);

        // Re-read on every view creation; the code below dereferences blockSetting without a null
        // check, so the stored object must contain it.
        m_appInfo = LibraryApplication.getInstance().getSettingsManager().getObject("app_info", AppInfo.class);

        Typeface typeface = StyleManager.getInstance(getContext()).getTypeface(StyleManager.FONT_ID_FORM_FIELD);

        TextView tvMoveTitle = rootView.findViewById(R.id.tv_move_title);
        tvMoveTitle.setTypeface(typeface);

        TextView tvMoveText = rootView.findViewById(R.id.tv_move_text);
        tvMoveText.setTypeface(typeface);
        // The layout's own text stays unless the stored message is non-empty.
        if(!TextUtils.isEmpty(m_appInfo.blockSetting.message))
        {
            tvMoveText.setText(m_appInfo.blockSetting.message);
        }

        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getAdminActivity().performNextStep();
            }
        });

        rootView.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The first attempt passes request code 0; a grant delivered to
                // onRequestPermissionsResult retries with -1.
                startDataCopyTask(0);
            }
        });

        rootView.findViewById(R.id.btn_group).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getAdminActivity().joinVkGroup();
            }
        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // An empty grantResults array counts as a denial, and only the first result is checked.
        if((grantResults.length == 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED))
        {
            Toast.makeText(getContext(), R.string.warning_permission_save_data, Toast.LENGTH_LONG).show();
        }
        else
        {
            startDataCopyTask(-1);
        }
    }

    /**
     * Starts the copy only when acquirePermission returns Granted; the argument is forwarded to it
     * as the permission request code.
     */
    private void startDataCopyTask(int permissionResultCode)
    {
        if(PermissionUtils.acquirePermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionResultCode) == PermissionUtils.AcquirePermissionResult.Granted)
        {
            // Passing this as the listener routes the task's begin, progress and end callbacks to
            // the methods below.
            m_appDataCopyTask = new AppDataCopyTask(LibraryApplication.getInstance().getAppPackageName(), true, this);
            m_appDataCopyTask.execute();
        }
    }

    @Override
    public void onAppDataCopyBegin(int total)
    {
        AdminActivity activity = getAdminActivity();

        ProgressDialog progressDialog = activity.createProgress(getString(R.string.dialog_app_data_save_title), true, false);
        progressDialog.setMax(total);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    public void onAppDataCopied(int done)
    {
        AdminActivity activity = getAdminActivity();

        // The fragment may be detached while the task runs; getActivity is then null and the
        // progress update is dropped.
        if(activity != null)
        {
            activity.progress(done);
        }
    }

    @Override
    public void onAppDataCopyEnd(String errorMessage)
    {
        // Cleared before the activity check, so the reference is released even when the fragment
        // is detached.
        m_appDataCopyTask = null;

        AdminActivity activity = getAdminActivity();

        if(activity == null)
        {
            return;
        }

        activity.destroyProgress();

        // A null or empty errorMessage means the copy succeeded.
        if((errorMessage == null) || errorMessage.isEmpty())
        {
            activity.finishAffinity();

            // An empty blockSetting.packageName selects the URL; otherwise the Play Store page for
            // that package opens.
            if(TextUtils.isEmpty(m_appInfo.blockSetting.packageName))
            {
                SoftUtils.openUri(activity, m_appInfo.blockSetting.url);
            }
            else
            {
                PlayMarketUtils.openPlayMarket(activity, m_appInfo.blockSetting.packageName);
            }
        }
        else
        {
            new ErrorDialog(errorMessage).show(activity);
        }
    }

    /**
     * Returns each value unchanged, so no setting is altered during migration.
     */
    @Override
    public Object migrateSetting(String key, Object value)
    {
        return value;
    }

    private AdminActivity getAdminActivity()
    {
        return (AdminActivity)getActivity();
    }

    public static MoveAppFragment getInstance()
    {
        MoveAppFragment fragment = new MoveAppFragment();

        return fragment;
    }
}
