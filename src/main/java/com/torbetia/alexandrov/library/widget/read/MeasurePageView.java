/*
 * A PageView that waits for its text view's layout to settle, then reports the text area's size,
 * padding and text metrics to a listener once. initViews attaches a layout change listener. Each
 * layout change snapshots the parameters and restarts a one-second Timer, so only the last of a
 * burst of layouts is reported. When the timer fires, it removes the layout listener and calls
 * onPageMeasure. applySettings records the font name and size so they travel with the
 * measurements.
 */
package com.torbetia.alexandrov.library.widget.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torbetia.alexandrov.library.model.ViewParams;

import java.util.Timer;
import java.util.TimerTask;

public class MeasurePageView extends PageView
{
    /**
     * Kept here because the text view holds only the resulting pixel size, not the font name or
     * the size as passed in.
     */
    private String m_fontName = null;
    private float m_fontSize = 0.0f;
    private Timer m_timer = null;
    private IPageListener m_pageListener = null;
    /**
     * This field has no initializer, so the value set in initViews during the superclass
     * constructor survives. Adding "= null" would wipe it out after construction.
     */
    private View.OnLayoutChangeListener m_layoutChangeListener;

    public MeasurePageView(Context context)
    {
        super(context);
    }

    public MeasurePageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MeasurePageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public MeasurePageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void applySettings(Context context, String fontName, float fontSize, TextAlignment alignment)
    {
        super.applySettings(context, fontName, fontSize, alignment);

        m_fontName = fontName;
        m_fontSize = fontSize;
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs)
    {
        super.initViews(context, attrs);

        m_timer = null;

        m_layoutChangeListener = new OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // The snapshot is taken now, at layout time; the timer later reports this
                // snapshot, not a fresh one.
                final ViewParams viewParams = getViewParams();

                if (m_timer != null)
                {
                    // Dropping the pending timer means a quick series of layouts yields one
                    // report, one second after the last.
                    m_timer.cancel();
                }
                m_timer = new Timer();
                m_timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Removing the listener makes the measurement one-shot; later layout
                        // changes schedule nothing.
                        tvText.removeOnLayoutChangeListener(m_layoutChangeListener);
                        m_layoutChangeListener = null;

                        if (m_pageListener != null)
                        {
                            // This runs on the Timer's background thread, not the UI thread.
                            m_pageListener.onPageMeasure(viewParams);
                        }
                    }
                }, 1000);
            }
        };

        tvText.addOnLayoutChangeListener(m_layoutChangeListener);
    }

    public void setPageListener(IPageListener pageListener)
    {
        m_pageListener = pageListener;
    }

    /**
     * Stops only a pending report. If the layout listener is still attached, a later layout change
     * schedules a new one.
     */
    public void cancel()
    {
        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
    }

    private ViewParams getViewParams()
    {
        ViewParams viewParams = new ViewParams();

        viewParams.m_paddingLeft = tvText.getPaddingLeft();
        viewParams.m_paddingTop = tvText.getPaddingTop();
        viewParams.m_paddingRight = tvText.getPaddingRight();
        viewParams.m_paddingBottom = tvText.getPaddingBottom();
        // Width and height exclude padding: for example, a 1080-pixel view with 40 pixels on each
        // side gives 1000.
        viewParams.m_width = tvText.getWidth() - viewParams.m_paddingLeft - viewParams.m_paddingRight;
        viewParams.m_height = tvText.getHeight() - viewParams.m_paddingTop - viewParams.m_paddingBottom;

        viewParams.m_fontName = m_fontName;
        viewParams.m_fontSize = m_fontSize;

        viewParams.m_textSize = tvText.getTextSize();
        viewParams.m_lineSpacingMultiplier = tvText.getLineSpacingMultiplier();
        viewParams.m_lineSpacingExtra = tvText.getLineSpacingExtra();
        viewParams.m_includeFontPadding = tvText.getIncludeFontPadding();
        viewParams.m_textPaint = tvText.getPaint();

        return viewParams;
    }

    public interface IPageListener
    {
        void onPageMeasure(ViewParams viewParams);
    }
}
