package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.Alrelor.PhotoVideoMovieMaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** Opens the editor as a user does: the launcher, the storage grant, two photos from the picker. */
    static ActivityController<MainActivity> openEditor() {
        // Frames wait for the clock, so the looping slideshow plays only as far as a test advances it.
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity start = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get());
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("photos", photo("photo1.png")));
        picked.getClipData().addItem(new ClipData.Item(photo("photo2.png")));
        start.receiveResult(start.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class, start.getNextStartedActivity()).setup();
        // The first frame lays the screen out; until then its sync barrier holds the slideshow's first tick.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        return editor;
    }

    static Uri photo(String name) {
        return Uri.parse(EditorTest.class.getResource("/" + name).toString());
    }

    @Test
    public void slideshowShowsEachPhotoInTurn() {
        MainActivity editor = openEditor().get();
        assertEquals(0, editor.photoIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(editor.animDuration));
        assertEquals(1, editor.photoIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(editor.animDuration));
        assertEquals(0, editor.photoIndex);
    }
}
