/*
 * Mutes and restores the device's music stream. The constructor records the music volume once,
 * keyed by stream type; silence(true) sets it to 0, and silence(false) writes that recorded value
 * back, so unmuting returns to the level seen at construction rather than the level just before
 * muting.
 */
package com.torbetia.alexandrov.library.manager;

import android.content.Context;

import java.util.HashMap;

public class AudioManager {

    private Context m_context;
    private HashMap<Integer, Integer> m_volumes = new HashMap<Integer, Integer>();


    public AudioManager(Context context) {
        m_context = context;

        android.media.AudioManager am = (android.media.AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Only STREAM_MUSIC is recorded, and the restore branch reads this entry.
        m_volumes.put(android.media.AudioManager.STREAM_MUSIC, am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
    }

    public void silence(boolean silence) {

        android.media.AudioManager am = (android.media.AudioManager)m_context.getSystemService(Context.AUDIO_SERVICE);

        if (silence) {
            // Flags 0 change the volume without showing the system volume UI or playing a sound.
            am.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,	0,	0);
        }
        else {
            am.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, m_volumes.get(android.media.AudioManager.STREAM_MUSIC),	0);
        }
    }


}
