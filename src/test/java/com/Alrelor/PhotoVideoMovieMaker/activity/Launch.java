/*
 * Prints what the editor shows instead of asserting anything. It opens the editor with
 * EditorTest.openEditor and reports the photo count. It then prints, three times, the path and
 * animation on show, advancing the main looper by animDuration after each. It ends with the item
 * counts of the animation, theme and frame lists.
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.os.Looper;

import com.Alrelor.PhotoVideoMovieMaker.MyApplication;
import com.Alrelor.PhotoVideoMovieMaker.R;
import com.Alrelor.PhotoVideoMovieMaker.util.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import unnamed.ImageData;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app on Robolectric as a user would, answers the photo picker, and prints what the editor shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        MainActivity editor = EditorTest.openEditor().get();
        ArrayList<ImageData> photos = MyApplication.getInstance().getSelectedImages();
        System.out.println("Editor open on " + photos.size() + " photos");
        for (int tick = 0; tick < 3; tick++) {
            System.out.println("Preview shows " + photos.get(editor.photoIndex).imagePath
                    + " (" + editor.currentAnimation + ")");
            // Advances the clock by animDuration in one step, not frame by frame as
            // EditorTest.idle does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(editor.animDuration));
        }
        System.out.println("Animations: " + count(editor, R.id.list_items) + ", themes: " + count(editor, R.id.hlv)
                + ", frames: " + count(editor, R.id.hlv_frame));
    }

    private static int count(MainActivity editor, int listId) {
        // Uses the adapter's count, so items scrolled off screen are counted too.
        return ((HorizontalListView) editor.findViewById(listId)).getAdapter().getCount();
    }
}
