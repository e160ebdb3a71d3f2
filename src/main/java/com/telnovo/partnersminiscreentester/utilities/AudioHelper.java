/*
 * Wraps audio manager and media player calls so that a null manager is skipped and any exception
 * is swallowed. Each setter logs through LoggingHelper only after its call succeeded.
 */
package com.telnovo.partnersminiscreentester.utilities;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.telnovo.partnersminiscreentester.App;

public class AudioHelper {
    public static void setAudioMode(AudioManager audioManager, int mode) {
        if (audioManager != null) {
            try {
                audioManager.setMode(mode);
                LoggingHelper.d("setAudioMode", "mode: " + String.valueOf(mode));
            } catch (Exception ignored) {
            }
        }
    }

    public static void setSpeakerphoneEnabled(AudioManager audioManager, boolean on) {
        if (audioManager != null) {
            try {
                audioManager.setSpeakerphoneOn(on);
                LoggingHelper.d("setSpeakerphoneOn", "on: " + String.valueOf(on));
            } catch (Exception ignored) {
            }
        }
    }
    public static MediaPlayer createMediaPlayer(int resourceId){
        MediaPlayer mp=null;
        try {
             // Builds the player on App.getApp(). mp stays null when create throws, and
             // MediaPlayer.create itself returns null on failure, so callers must check the
             // result.
             mp = MediaPlayer.create(App.getApp(), resourceId);
        }
       catch (Exception ignored){}
        return mp;
    }
}
