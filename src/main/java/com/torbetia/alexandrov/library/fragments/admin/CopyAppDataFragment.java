/*
 * Admin screen that downloads a replacement APK and hands it to the package installer. On view
 * creation it subscribes to the event bus on the main thread and starts a PreDownloadAppInfo data
 * task; the download button is enabled only when a PreDownloadAppInfo or DownloadAppInfo task
 * reports Success. A click checks the storage write permission, enqueues a DownloadManager request
 * into the public Downloads folder, and registers a one-shot receiver that launches the installer
 * when that download completes. The close button only advances the admin activity to its next
 * step.
 */
package com.torbetia.alexandrov.library.fragments.admin;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.AdminActivity;
import com.torbetia.alexandrov.library.data.DataEngine;
import com.torbetia.alexandrov.library.data.DataTaskData;
import com.torbetia.alexandrov.library.dialog.ErrorDialog;
import com.torbetia.alexandrov.library.events.Event;
import com.torbetia.alexandrov.library.events.EventBus;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.utils.PermissionUtils;
import com.torbetia.alexandrov.library.widget.AppButton;

import java.io.File;

import rx.Subscriber;

public class CopyAppDataFragment extends Fragment
{
    private AppButton btnDownload;

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public CopyAppDataFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_copy_app_data, container, false);

        Typeface typeface = StyleManager.getInstance(getContext()).getTypeface(StyleManager.FONT_ID_FORM_FIELD);

        TextView tvCopyText = rootView.findViewById(R.id.tv_copy_text);
        tvCopyText.setTypeface(typeface);

        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getAdminActivity().performNextStep();
            }
        });

        btnDownload = rootView.findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only an immediate Granted result starts the download here; a grant that arrives
                // later reaches onRequestPermissionsResult, which also calls download.
                if(PermissionUtils.acquirePermission(CopyAppDataFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0) == PermissionUtils.AcquirePermissionResult.Granted)
                {
                    download();
                }
            }
        });

        // Subscribing before the task starts matters because the bus replays nothing, so a result
        // sent earlier would be lost and the button would stay disabled.
        EventBus.observeOn(subscriber);

        DataTaskData data = new DataTaskData(DataTaskData.TaskType.PreDownloadAppInfo);
        DataEngine.startDataTask(data);

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // The subscriber is one shared field; unsubscribing it here keeps onNext from touching
        // btnDownload after the view is gone.
        if(!subscriber.isUnsubscribed())
        {
            subscriber.unsubscribe();
        }

        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // An empty grantResults array counts as a denial. Only the first result is checked, and
        // requestCode is not inspected.
        if((grantResults.length == 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED))
        {
            Toast.makeText(getContext(), R.string.warning_permission_restore_app_download, Toast.LENGTH_LONG).show();
        }
        else
        {
            download();
        }
    }

    /**
     * Saves the file as the restore package name plus .apk, so a package named a.b becomes a.b.apk
     * in the public Downloads directory.
     */
    private void download()
    {
        final AdminActivity adminActivity = getAdminActivity();
        String filename = adminActivity.getRestoreAppPackageName() + ".apk";
        String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename;
        final File file = new File(filepath);
        // An older file at the same path is deleted, so the file the receiver later hands to the
        // installer is the new download.
        if(file.exists())
        {
            file.delete();
        }

        Uri source = Uri.parse(adminActivity.getAppInfo().linkPereezd);
        Uri dest = Uri.parse("file://" + file.getAbsolutePath());

        DownloadManager.Request request = new DownloadManager.Request(source);
        request.setDescription(getString(R.string.restore_app_download_description));
        request.setTitle(getString(R.string.app_name));
        request.setDestinationUri(dest);

        adminActivity.createProgress(getString(R.string.restore_app_download_description), false, true);

        DownloadManager manager = (DownloadManager)adminActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is kept so that the receiver below reacts only to this download's completion
        // broadcast.
        final long downloadId = manager.enqueue(request);

        // once the download finishes, hand the apk to the package installer
        adminActivity.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A broadcast with no id extra falls back to downloadId itself and is therefore
                // treated as this download completing.
                if(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId) != downloadId)
                {
                    return;
                }

                // Unregistering first makes the receiver fire once; the progress opened before
                // enqueueing is cleared only for the matching download.
                adminActivity.unregisterReceiver(this);
                adminActivity.destroyProgress();

                // The authority is the app's package name plus .provider; it must match a
                // FileProvider declared by the app, or getUriForFile throws.
                String authority = context.getApplicationContext().getPackageName() + ".provider";
                Uri path = FileProvider.getUriForFile(context, authority, file);

                try
                {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Gives the activity that handles the content URI permission to access it.
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    install.setDataAndType(path, "application/vnd.android.package-archive");
                    startActivity(install);

                    // Once the installer is launched, this activity and the activities below it
                    // that share its affinity are finished.
                    adminActivity.finishAffinity();
                }
                catch(Exception e)
                {
                    // If the installer cannot be started, the progress is cleared and an error
                    // dialog shows the saved file's absolute path.
                    adminActivity.destroyProgress();

                    String msg = getString(R.string.error_install_restore_app, file.getAbsolutePath());

                    ErrorDialog dlg = new ErrorDialog(msg)
                    {
                        // Confirming and cancelling the dialog both end in finishAffinity, so the
                        // app closes either way.
                        @Override
                        public void onOk()
                        {
                            adminActivity.finishAffinity();
                        }

                        @Override
                        public void cancel()
                        {
                            super.cancel();

                            adminActivity.finishAffinity();
                        }
                    };
                    dlg.show(adminActivity);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private AdminActivity getAdminActivity()
    {
        return (AdminActivity)getActivity();
    }

    /**
     * Shared bus subscriber: it reacts only to successful PreDownloadAppInfo or DownloadAppInfo
     * results and only ever enables the button, never disables it.
     */
    private Subscriber<Event> subscriber = new Subscriber<Event>()
    {
        @Override
        public void onCompleted()
        {
        }

        @Override
        public void onError(Throwable e)
        {
        }

        @Override
        public void onNext(Event event)
        {
            switch(event.getTaskType())
            {
                case PreDownloadAppInfo:
                case DownloadAppInfo:
                {
                    if(event.getTaskResult() == DataTaskData.TaskResult.Success)
                    {
                        btnDownload.setEnabled(true);
                    }

                    break;
                }
            }
        }
    };

    /**
     * Factory returning a new instance with no arguments set.
     */
    public static CopyAppDataFragment getInstance()
    {
        CopyAppDataFragment fragment = new CopyAppDataFragment();

        return fragment;
    }
}
