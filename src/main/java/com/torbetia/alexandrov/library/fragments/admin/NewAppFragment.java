/*
 * Admin screen that shows the newApp image from the stored app_info settings, scaled to the
 * ImageView's width. Its download button advances the admin flow and then opens either the Play
 * Store page for newApp.packageName or newApp.appUrl. The close button only advances to the next
 * step.
 */
package com.torbetia.alexandrov.library.fragments.admin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.activities.AdminActivity;
import com.torbetia.alexandrov.library.model.data.AppInfo;
import com.torbetia.alexandrov.library.utils.PlayMarketUtils;
import com.torbetia.alexandrov.library.utils.SoftUtils;
import com.squareup.picasso.Picasso;

public class NewAppFragment extends Fragment
{
    protected AppInfo m_appInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_app_new, container, false);

        // Re-read on every view creation; loadAd and download both read newApp from this object.
        m_appInfo = LibraryApplication.getInstance().getSettingsManager().getObject("app_info", AppInfo.class);

        final ImageView ivAd = rootView.findViewById(R.id.iv_ad);
        // If the view has not been measured yet, the width is 0 and loading waits for the first
        // layout pass.
        int width = ivAd.getMeasuredWidth();
        if(width > 0)
        {
            loadAd(ivAd, width);
        }
        else
        {
            ivAd.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // Removed straight away so that later layout changes do not load the image
                    // again.
                    ivAd.removeOnLayoutChangeListener(this);

                    // The width comes from the laid-out bounds; for example, left 0 and right 720
                    // give 720.
                    int width = right - left;
                    loadAd(ivAd, width);
                }
            });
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
                download();
            }
        });

        return rootView;
    }

    protected void loadAd(ImageView ivAd, int width)
    {
        // A target height of 0 lets Picasso keep the image's aspect ratio, so only the width is
        // fixed.
        Picasso.get().load(m_appInfo.newApp.imageUrl).resize(width, 0).into(ivAd);
    }

    private AdminActivity getAdminActivity()
    {
        return (AdminActivity)getActivity();
    }

    private void download()
    {
        AdminActivity adminActivity = getAdminActivity();
        // The admin flow moves on before the external link is opened.
        adminActivity.performNextStep();

        // A non-empty packageName takes precedence over appUrl.
        if(!TextUtils.isEmpty(m_appInfo.newApp.packageName))
        {
            PlayMarketUtils.openPlayMarket(adminActivity, m_appInfo.newApp.packageName);
        }
        else
        {
            SoftUtils.openUri(adminActivity, m_appInfo.newApp.appUrl);
        }
    }

    public static NewAppFragment getInstance()
    {
        NewAppFragment fragment = new NewAppFragment();

        return fragment;
    }
}
