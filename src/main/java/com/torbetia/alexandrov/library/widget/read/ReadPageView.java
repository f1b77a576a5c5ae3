/*
 * Fills a reading page's status bars and body: time, battery and page text go to matching top and
 * bottom views, the spanned body goes to tvText, and one color is applied to all of them. The
 * views are fields inherited from PageView.
 */
package com.torbetia.alexandrov.library.widget.read;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Spanned;
import android.util.AttributeSet;

public class ReadPageView extends PageView {

    public ReadPageView(Context context) {
        super(context);
    }

    public ReadPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReadPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //region @Getter & @Setter
    public void setTime(String time){
        tvClockTop.setText(time);
        tvClockBottom.setText(time);
    }

    /**
     * A null text or a resource id of 0 leaves that part unchanged, so the text and the icon can
     * be updated separately.
     */
    public void setBattery(String text, int drawableResId){
        if(text!=null){
            tvBatteryTop.setText(text);
            tvBatteryBottom.setText(text);
        }
        if(drawableResId!=0){
            ivBatteryTop.setImageResource(drawableResId);
            ivBatteryBottom.setImageResource(drawableResId);
        }
    }

    public void setText(Spanned text) {
        tvText.setText(text);
    }

    public void setReadPage(String text){
        if(text!=null){
            tvReadPageTop.setText(text);
            tvReadPageBottom.setText(text);
        }
    }
    //endregion

    public void setTextColor(int color){
        tvReadPageTop.setTextColor(color);
        tvClockTop.setTextColor(color);
        tvBatteryTop.setTextColor(color);
        // SRC_IN paints the icon in the text color while keeping the shape given by the drawable's
        // alpha.
        ivBatteryTop.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        tvText.setTextColor(color);
        tvReadPageBottom.setTextColor(color);
        tvClockBottom.setTextColor(color);
        tvBatteryBottom.setTextColor(color);
        ivBatteryBottom.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
