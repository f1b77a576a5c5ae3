/*
 * Sets the activity window's brightness over the system setting and hands it back to the system.
 * m_brightness holds either a 1–255 override or the BRIGHTNESS_SYSTEM sentinel; applying an
 * override writes value/255 to the window, and the sentinel writes -1 so the system value applies.
 * setControl(true) watches system settings; when the system brightness or mode really changes, the
 * override is dropped and the window follows the system again. setControl(false) restores the
 * system brightness and stops watching. A light-sensor callback reapplies the override when
 * control is on and automatic mode was recorded.
 */
package com.torbetia.alexandrov.library.manager;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class BrightnessManager implements SensorEventListener {

    private final static String TAG = "BrightnessMgr";

    /**
     * Sentinel meaning no override: the window follows the system brightness.
     */
    private static final int BRIGHTNESS_SYSTEM = -1;

    private Activity m_activity;

    /**
     * True while the settings observer is registered; it also gates the sensor-driven reapply.
     */
    private boolean m_control = false;

    private int m_brightness;
    /**
     * Last system brightness and mode seen by the observer, used so that unrelated settings
     * changes are ignored.
     */
    private int m_systemBrightness;

    /**
     * -1 means not yet read, 1 means the system was in automatic mode when the override began, and
     * 0 means manual mode.
     */
    private int m_auto;
    private int m_systemMode;

    /**
     * The latest light reading and the sensor's maximum range; the reading starts at half the
     * range until the first event.
     */
    private float m_lightingValue;
    private float m_lightingValueMax;

    private ContentObserver mBrightnessObserver = null;

    public BrightnessManager(Activity activity) {
        m_activity = activity;
        initSystemBrightness();
    }

    public int getBrightness() {
        // With no override, this reads the live system value, which is 0 if the setting is absent.
        return m_brightness == BRIGHTNESS_SYSTEM ? readSystemBrightness(m_activity.getApplicationContext()) : m_brightness;
    }

    public void setBrightness(int value) {
        // Clamps to the 1–255 range, so 300 becomes 255 and 0 becomes 1.
        if (value < 1) {
            value = 1;
        }
        else if (value > 255) {
            value = 255;
        }

        // An unchanged value skips the mode read and the window update.
        if (m_brightness != value) {
            m_brightness = value;
            // The system mode is read only once per override, because initSystemBrightness resets
            // m_auto to -1.
            if (m_auto < 0) {
                m_auto = readSystemMode(m_activity.getApplicationContext()) == 1 ? 1 : 0;
            }
            setBrightness();
        }
    }

    public void restoreBrightness() {
        // Drops the override and returns the window to the system brightness; it does nothing if
        // no override is set.
        if (m_brightness != BRIGHTNESS_SYSTEM) {
            initSystemBrightness();
            setSystemBrightness();
        }
    }

    public boolean isControl() {
        return m_control;
    }

    public void setControl(boolean value) {
        if (m_control != value) {
            m_control = value;
            if (m_control) {
                // The observer starts before the current value is applied; turning control off
                // reverses this, resetting the window first and then unregistering.
                startObserveSystemBrightness();
                setBrightness();
            }
            else {
                setSystemBrightness();
                stopObserveSystemBrightness();
            }
        }
    }


    private void startObserveSystemBrightness() {
        // Snapshots the current values so onChange can tell real changes from other settings
        // writes.
        m_systemBrightness = readSystemBrightness(m_activity.getApplicationContext());
        m_systemMode = readSystemMode(m_activity.getApplicationContext());
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, typically the main thread.
        mBrightnessObserver = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return false;
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                boolean changes = false;

                // The observer covers all of Settings.System (notifyForDescendants is true), so
                // both values are re-read and compared before anything is done.
                int brightness = readSystemBrightness(m_activity.getApplicationContext());
                if (m_systemBrightness != brightness) {
                    m_systemBrightness = brightness;
                    changes = true;
                }
                int mode = readSystemMode(m_activity.getApplicationContext());
                if (m_systemMode != mode) {
                    m_systemMode = mode;
                    changes = true;
                }

                if (changes) {
                    Log.d(TAG, "change: " + String.valueOf(mode) + "  " + String.valueOf(brightness));
                    // A real system change discards the user's override and hands brightness back
                    // to the system.
                    initSystemBrightness();
                    setSystemBrightness();
                }
            }
        };

        m_activity.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mBrightnessObserver);

    }

    private void stopObserveSystemBrightness() {
        if (mBrightnessObserver != null) {
            m_activity.getApplicationContext().getContentResolver().unregisterContentObserver(mBrightnessObserver);
            mBrightnessObserver = null;
        }
    }

    private void startListenLightingSensor() {
        SensorManager sensorManager = (SensorManager)m_activity.getSystemService(Activity.SENSOR_SERVICE);
        Sensor lux = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // The reading starts at the midpoint of the range; for example, a maximum of 10000 gives
        // 5000.
        m_lightingValueMax = lux.getMaximumRange();
        m_lightingValue = m_lightingValueMax / 2;

        sensorManager.registerListener(this, lux, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void stopListenLightingSensor() {
        SensorManager sensorManager = (SensorManager)m_activity.getSystemService(Activity.SENSOR_SERVICE);

        // Unregisters this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this);
    }

    private void initSystemBrightness() {
        m_auto = -1;
        m_brightness = BRIGHTNESS_SYSTEM;
    }

    private void setBrightness() {
        if (m_brightness == BRIGHTNESS_SYSTEM) {
            setSystemBrightness();
        }
        else {
            // Window brightness is a fraction from 0 to 1, so 128 becomes about 0.502.
            setWindowBrightness(m_activity.getWindow(), (float) m_brightness / 255.0f);
        }
    }

    private void setSystemBrightness() {
        // -1 is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, which lets the system
        // brightness apply to the window.
        setWindowBrightness(m_activity.getWindow(), -1);
    }

    public static int getSystemBrightness(Context context) {
        return readSystemBrightness(context.getApplicationContext());
    }

    private static int readSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    private static int readSystemMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    private static void setWindowBrightness(Window window, float value) {
        if (window != null) {
            // The changed attributes take effect only once they are written back with
            // setAttributes.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = value;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT) {
            // For TYPE_LIGHT sensors, values[0] is the ambient light in lux.
            m_lightingValue = sensorEvent.values[0];
            // The log shows the reading as a percentage of the range; 2500 of 10000 logs 25.0%.
            Log.d(TAG, "ALS: " + String.valueOf(m_lightingValue / m_lightingValueMax * 100) + "%");

            // update brightness if auto
            if (m_control && m_auto > 0) {
                setBrightness();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


}
