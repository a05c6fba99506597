/*
 * A started service that, on its first start command, plays temp.mp3 from the app folder on a
 * loop, or default.mp3 when no track was picked. Later start commands change nothing while it
 * runs, and onDestroy releases the player.
 */
package com.Alrelor.PhotoVideoMovieMaker.util;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.Alrelor.PhotoVideoMovieMaker.activity.MainActivity;

import java.io.File;
import java.io.IOException;

/** Loops the picked track (temp.mp3 in the app folder), else default.mp3, until it is stopped. */
public class PlayAudio extends Service {

    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start never restarts playback or switches tracks; the service must be
        // destroyed before a newly picked track can be heard.
        if (player == null) {
            File track = new File(MainActivity.appFolder, "temp.mp3");
            if (!track.exists()) {
                track = new File(MainActivity.appFolder, "default.mp3");
            }
            player = new MediaPlayer();
            player.setLooping(true);
            // If the file cannot be opened, the failure is only logged; the player stays in place
            // and produces no sound.
            try {
                player.setDataSource(track.getPath());
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The system does not restart the service if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
