/*
 * Checks StartActivity's entry flow. With storage granted, the photos picked by
 * EditorTest.openEditor reach MyApplication in order and default.mp3 is in place. Without the
 * grant, StartActivity asks for storage first and opens a multi-select image picker only once it
 * is given. It also writes default.mp3 under the Slideshow folder, and when the pick is cancelled
 * it finishes without starting anything.
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.Alrelor.PhotoVideoMovieMaker.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void pickedPhotosOpenTheEditor() {
        MainActivity editor = EditorTest.openEditor().get();
        assertEquals(2, MyApplication.getInstance().getSelectedImages().size());
        // The second picked URI keeps its string form as imagePath.
        assertEquals(EditorTest.photo("photo2.png").toString(), MyApplication.getInstance().getSelectedImages().get(1).imagePath);
        assertTrue(new File(MainActivity.appFolder, "default.mp3").length() > 0);
        assertEquals(0, editor.photoIndex);
    }

    @Test
    public void storageIsAskedForBeforeThePickerAndACancelledPickOpensNothing() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as an activity started for a result; no other
        // follows, so the picker waits for the grant.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());
        assertNull(shadow.getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED.
        start.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Slideshow/default.mp3").exists());

        // Clears earlier starts, so the null check sees only what the cancelled result starts.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertTrue(start.isFinishing());
    }
}
