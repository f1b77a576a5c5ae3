/*
 * Puts a toolbar at the top of a screen's content. setContentView inflates the given layout, adds
 * the title bar layout into its ll_content, moves the toolbar to the first position and makes it
 * the support action bar with a blank title. Subclasses can change the title bar layout and the
 * navigation button, which acts as back by default.
 */
package com.torbetia.alexandrov.library.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.torbetia.alexandrov.library.R;

public class TitlebarWallpaperActivity extends WallpaperActivity {

    Toolbar titleBar;
    protected TextView m_tvTitle;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        LayoutInflater linflater = getLayoutInflater();
        // Inflating with a root attaches the bar and returns that root, so titleBarLayout is
        // ll_content itself, and the move below puts the toolbar ahead of the page's views.
        LinearLayout titleBarLayout = (LinearLayout) linflater.inflate(getTitleBarResId(), contentLayout);

        titleBar = titleBarLayout.findViewById(R.id.titlebar);

        // Make sure the toolbar is the first child of the layout
        View v = titleBarLayout.getChildAt(0);
        if (v != titleBar) {
            titleBarLayout.removeView(titleBar);
            titleBarLayout.addView(titleBar, 0);
        }

        m_tvTitle = titleBar.findViewById(R.id.tv_titlebar_title);

        setSupportActionBar(titleBar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            // The built-in title is blanked because setTitlebarTitle writes into tv_titlebar_title
            // instead.
            ab.setTitle("");
        }

        initTitlebarNavigation(titleBar);
    }

    protected void initTitlebarNavigation(Toolbar titleBar) {
        titleBar.setNavigationIcon(R.drawable.ic_navigate_before_white_24px);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitlebarWallpaperActivity.this.onBackPressed();
            }
        });
    }

    protected void setTitlebarTitle(int titleResId) {
        m_tvTitle.setText(titleResId);
    }

    protected void setTitlebarTitle(String title) {
        m_tvTitle.setText(title);
    }

    /**
     * Subclasses may return another layout, which must contain R.id.titlebar holding
     * R.id.tv_titlebar_title.
     */
    protected int getTitleBarResId() {
        return R.layout.titlebar;
    }
}
