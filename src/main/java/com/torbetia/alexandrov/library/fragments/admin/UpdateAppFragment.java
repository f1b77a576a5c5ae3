/*
 * Admin screen for an app update. It shows the stored app_info update message with each <br>
 * turned into a line break, followed by a fixed closing line. Its update button closes the app and
 * then opens the update URL, or this app's Play Store page when no URL is set. Close advances to
 * the next admin step, and the group button calls the activity's joinVkGroup.
 */
package com.torbetia.alexandrov.library.fragments.admin;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.AdminActivity;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.torbetia.alexandrov.library.utils.SoftUtils;

public class UpdateAppFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_app_update, container, false);

        Typeface typeface = StyleManager.getInstance(getContext()).getTypeface(StyleManager.FONT_ID_FORM_FIELD);

        TextView tvUpdateTitle = rootView.findViewById(R.id.tv_update_title);
        tvUpdateTitle.setTypeface(typeface);

        TextView tvUpdateText = rootView.findViewById(R.id.tv_update_text);
        tvUpdateText.setTypeface(typeface);
        AppInfo appInfo = LibraryApplication.getInstance().getSettingsManager().getObject("app_info", AppInfo.class);
        // Only the literal <br> is converted; for example, A<br>B becomes A and B on separate
        // lines, with the app_updated_text string on a final line.
        tvUpdateText.setText(appInfo.appUpdate.message.replace("<br>", "\n") + "\n" + getString(R.string.app_updated_text));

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
                update();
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

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public UpdateAppFragment()
    {
    }

    private void update()
    {
        AdminActivity activity = getAdminActivity();

        // The activities are finished before the link opens, yet the activity is still passed as
        // the context for opening it.
        activity.finishAffinity();

        // Settings are read again here rather than kept from onCreateView.
        AppInfo appInfo = LibraryApplication.getInstance().getSettingsManager().getObject("app_info", AppInfo.class);

        // An empty update URL falls back to this app's own Play Store page.
        if(TextUtils.isEmpty(appInfo.appUpdate.url))
        {
            PlayMarketUtils.openPlayMarket(activity, LibraryApplication.getInstance().getAppPackageName());
        }
        else
        {
            SoftUtils.openUri(activity, appInfo.appUpdate.url);
        }
    }

    private AdminActivity getAdminActivity()
    {
        return (AdminActivity)getActivity();
    }

    public static UpdateAppFragment getInstance()
    {
        UpdateAppFragment fragment = new UpdateAppFragment();

        return fragment;
    }
}
