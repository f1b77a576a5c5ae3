/*
 * A vertical composite widget that inflates a text view and a progress bar into itself and keeps
 * the text showing the bar's progress as a whole percentage. setMax scales the maximum by ten
 * while setProgress passes its value through unchanged, so progress counts tenths of the given
 * maximum. Both refresh the text afterwards.
 */
package com.torbetia.alexandrov.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.torbetia.alexandrov.library.R;

public class SplashProgressBar extends LinearLayout {

    TextView tvProgress;
    ProgressBar pbProgress;

    public SplashProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public SplashProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SplashProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SplashProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, @Nullable AttributeSet attrs) {
        // The child views must be inflated before the lookups below, and every other method relies
        // on the two fields set here.
        inflate(context, R.layout.progress_splash, this);

        tvProgress = (TextView) findViewById(R.id.tv_progress_text);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress_bar);
        pbProgress.setProgressDrawable(AppCompatResources.getDrawable(context, R.drawable.progressbar_splash));
        setOrientation(VERTICAL);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0);

            ta.recycle();
        }
    }

    public void setMax(int max) {
        // Example: setMax(5) stores 50, so setProgress(37) then shows 74%, and getMax returns 50,
        // not 5.
        pbProgress.setMax(max * 10);
        updateText();
    }

    public int getMax() {
        return pbProgress.getMax();
    }

    /**
     * Passed through unscaled, unlike setMax.
     */
    public void setProgress(int progress) {
        pbProgress.setProgress(progress);
        updateText();
    }

    public int getProgress() {
        return pbProgress.getProgress();
    }

    private void updateText() {
        int max = pbProgress.getMax();
        // Integer division truncates, so the text never rounds up; with ProgressBar's default
        // maximum of 100, the percentage equals the raw progress.
        int progress = pbProgress.getProgress() * 100 / max;
        tvProgress.setText(String.format("%d" + "%%", progress));
    }
}
