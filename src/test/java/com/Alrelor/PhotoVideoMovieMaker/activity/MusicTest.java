/*
 * Checks background music: the editor's Music button starts MusicActivity, which copies an audio
 * pick into temp.mp3 in MainActivity.appFolder. PlayAudio, started by the editor, loops temp.mp3
 * when it exists and default.mp3 otherwise. runPlayAudio registers both tracks with
 * ShadowMediaPlayer, captures the player PlayAudio creates into the player field, and runs the
 * service's create and start. The picker is built only after the editor pauses, and the service is
 * looked up only after it resumes, the order a user's round trip produces.
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.Alrelor.PhotoVideoMovieMaker.util.PlayAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Set by the create listener in runPlayAudio; it holds the last MediaPlayer that PlayAudio
     * created.
     */
    private MediaPlayer player;

    /** Runs PlayAudio as the system does for the start the editor asked for; its player is then playing. */
    private ServiceController<PlayAudio> runPlayAudio(Intent start) {
        // Registers both tracks PlayAudio may choose, each 4000 ms long with no preparation delay,
        // so the shadow player can load whichever path it gets.
        for (String track : new String[]{"temp.mp3", "default.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(MainActivity.appFolder, track).getPath()),
                    new ShadowMediaPlayer.MediaInfo(4000, 0));
        }
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        assertEquals(PlayAudio.class.getName(), start.getComponent().getClassName());
        // Runs create, then onStartCommand with flags 0 and start id 1; the asserts after it need
        // playback already running when this returns.
        ServiceController<PlayAudio> service = Robolectric.buildService(PlayAudio.class, start).create().startCommand(0, 1);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        return service;
    }

    @Test
    public void pickedTrackBecomesTempMp3AndPlaysWhenTheEditorResumes() throws Exception {
        ActivityController<MainActivity> editor = EditorTest.openEditor();
        EditorTest.press(editor.get(), "Music");
        Intent music = shadowOf(editor.get()).getNextStartedActivity();
        // Paused as when MusicActivity covers it, so the resume below is what starts the music.
        editor.pause();
        ShadowActivity picker = shadowOf(Robolectric.buildActivity(MusicActivity.class, music).setup().get());
        Intent pick = picker.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        byte[] track = {1, 2, 3, 4};
        Uri uri = Uri.parse("content://media/external/audio/media/7");
        // Opening this URI through the content resolver now yields these four bytes as the chosen
        // track.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(track));
        picker.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        File temp = new File(MainActivity.appFolder, "temp.mp3");
        // The pick is copied byte for byte into temp.mp3.
        assertArrayEquals(track, Files.readAllBytes(temp.toPath()));

        // Drops services started earlier, so the next one read is the one that the resume starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        editor.resume();
        runPlayAudio(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(DataSource.toDataSource(temp.getPath()), shadowOf(player).getDataSource());
    }

    @Test
    public void withoutAPickedTrackTheDefaultPlaysUntilTheServiceStops() {
        ActivityController<MainActivity> editor = EditorTest.openEditor();
        ShadowActivity picker = shadowOf(Robolectric.buildActivity(MusicActivity.class).setup().get());
        // A cancelled pick with no data writes no temp.mp3; this MusicActivity is built with no
        // intent.
        picker.receiveResult(picker.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(new File(MainActivity.appFolder, "temp.mp3").exists());

        ServiceController<PlayAudio> service = runPlayAudio(new Intent(editor.get(), PlayAudio.class));
        assertEquals(DataSource.toDataSource(new File(MainActivity.appFolder, "default.mp3").getPath()), shadowOf(player).getDataSource());
        service.destroy();
        // destroy releases the player, which leaves it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
