/*
 * Converts vertical drags into brightness changes: touches passed to onTouchEvent reach a gesture
 * detector that calls back into this listener, and scrolling stays inert until setCoeff sets a
 * positive coefficient.
 */
package com.torbetia.alexandrov.library.driver;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.torbetia.alexandrov.library.manager.BrightnessManager;

public class BrightnessDriver
        implements GestureDetector.OnGestureListener {
    private GestureDetectorCompat m_gestureDetector;
    private BrightnessManager m_manager;
    private float m_coeff = -1;

    public BrightnessDriver(Context context, BrightnessManager manager) {
        m_manager = manager;
        m_gestureDetector = new GestureDetectorCompat(context, this);
    }

    @Override
    public boolean onScroll(MotionEvent eStart, MotionEvent eCurrent, float distanceX, float distanceY) {
        if (m_coeff > 0 && Math.abs(distanceY) > Math.abs(distanceX)) {
            // distanceY is previous Y minus current Y, so dragging up adds brightness; with coeff
            // 0.5, a 20-pixel upward move takes 100 to 110.
            int brightness = (int) (m_manager.getBrightness() + m_coeff * distanceY);
            m_manager.setBrightness(brightness);
            // Rewriting the action to cancel makes later handlers of this same event treat the
            // gesture as aborted.
            eCurrent.setAction(MotionEvent.ACTION_CANCEL);
            return true;
        }
        return false;
    }

    public void setCoeff(float coeff) {
        m_coeff = coeff;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return m_gestureDetector.onTouchEvent(event);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes onTouchEvent report ACTION_DOWN as consumed, which a View needs to
        // keep receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
