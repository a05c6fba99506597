/*
 * Drives MainActivity under Robolectric the way a user would and checks the slideshow, animation,
 * duration, theme, frame, back and banner controls. openEditor reaches the editor through
 * StartActivity: it grants storage, answers the photo picker with two bundled test images, and
 * builds MainActivity from the intent StartActivity starts. press, tap and drag act on the live
 * view tree, and each step ends in idle. idle advances the paused choreographer frame by frame, so
 * the editor's timed callbacks run only as far as a test lets them. MusicTest, SaveTest,
 * StartActivityTest and Launch reuse these helpers.
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.Alrelor.PhotoVideoMovieMaker.R;
import com.Alrelor.PhotoVideoMovieMaker.util.HorizontalListView;
import com.daimajia.androidanimations.library.Techniques;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.AnimationItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** Opens the editor as a user does: the launcher, the storage grant, two photos from the picker. */
    static ActivityController<MainActivity> openEditor() {
        // Frames wait for the clock, so the looping slideshow plays only as far as a test advances it.
        ShadowChoreographer.setPaused(true);
        // Granted before StartActivity is built, so it goes straight to the image picker instead
        // of first asking for storage, the path StartActivityTest covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup runs create, start and resume; the picker this starts is read back below as the
        // next activity started for a result.
        ShadowActivity start = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get());
        Intent picked = new Intent();
        // Two URIs in one ClipData, the shape a multi-select picker returns; photo resolves them
        // from the test resources.
        picked.setClipData(ClipData.newRawUri("photos", photo("photo1.png")));
        picked.getClipData().addItem(new ClipData.Item(photo("photo2.png")));
        // Answers the picker's own intent, so the result matches the request StartActivity made;
        // StartActivity then starts MainActivity.
        start.receiveResult(start.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // Built from the intent StartActivity started, so the editor gets whatever that intent
        // carries.
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class, start.getNextStartedActivity()).setup();
        // The first frame lays the screen out; until then its sync barrier holds the slideshow's first tick.
        idle(0);
        return editor;
    }

    /** Presses the button that shows this word, as a user does. */
    static void press(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches, ignoring case, any text that contains the word, so the
        // first match in tree order wins when several labels share it.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Throws when nothing matched; performClick is true only if a click listener ran, so a
        // label with no listener fails here.
        assertTrue(found.get(0).performClick());
    }

    /** Taps the item at this position of a list on screen, as a user does. */
    static void tap(Activity activity, int listId, int position) {
        View item = ((HorizontalListView) activity.findViewById(listId)).getChildAt(position);
        // A tap is a swipe of zero distance at the item's centre: an item at left 200 that is 100
        // wide is touched at x 250, in the list's own coordinates.
        swipe(activity, listId, item.getLeft() + item.getWidth() / 2f, 0);
    }

    /** Drags a list on screen this far to the left, as a user does to reach later items. */
    static void drag(Activity activity, int listId, float distance) {
        // Starts one pixel inside the right edge so the whole drag runs leftward; a 480-wide list
        // dragged 960 goes from x 479 to -481.
        swipe(activity, listId, activity.findViewById(listId).getWidth() - 1, distance);
    }

    /** Touches a list at x, moves this far to the left and lets go. */
    private static void swipe(Activity activity, int listId, float x, float distance) {
        HorizontalListView list = (HorizontalListView) activity.findViewById(listId);
        float y = list.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // All three events share one down time; the move and the up come 50 and 100 ms later at
        // the same point, which is the down point when distance is zero.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - distance, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - distance, y, 0));
        idle(0);
    }

    /** Lets the screen run for this long, frame by frame, its next frame included. */
    static void idle(long millis) {
        // Runs millis divided by the frame delay, plus one, frames: with a 10 ms delay, idle(25)
        // steps at 0, 10 and 20, three frames or 30 ms, and idle(0) runs exactly one.
        for (long run = 0; run <= millis; run += ShadowChoreographer.getFrameDelay().toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    static Uri photo(String name) {
        // Resolves from the test classpath root and parses the URL's string as the Uri; a missing
        // resource gives null here and a NullPointerException.
        return Uri.parse(EditorTest.class.getResource("/" + name).toString());
    }

    @Test
    public void slideshowShowsEachPhotoInTurn() {
        MainActivity editor = openEditor().get();
        // There are two photos, so each animDuration moves the index from 0 to 1 and then wraps it
        // back to 0.
        assertEquals(0, editor.photoIndex);
        idle(editor.animDuration);
        assertEquals(1, editor.photoIndex);
        idle(editor.animDuration);
        assertEquals(0, editor.photoIndex);
    }

    @Test
    public void animationPickRestartsTheSlideshowWithIt() {
        MainActivity editor = openEditor().get();
        // Moves to photo 1 first, so the 0 asserted below shows that the pick restarted the
        // slideshow.
        idle(editor.animDuration);
        press(editor, "Animation");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.list_items).getVisibility());
        tap(editor, R.id.list_items, 2);
        assertEquals(Techniques.Landing, editor.currentAnimation);
        assertEquals(0, editor.photoIndex);
    }

    @Test
    public void randomDrawsThreeDistinctAnimationsAndCyclesThem() {
        MainActivity editor = openEditor().get();
        press(editor, "Animation");
        tap(editor, R.id.list_items, 0);
        assertTrue(editor.randomMode);
        HashSet<Techniques> drawn = new HashSet<>();
        for (AnimationItem item : editor.randomItems) {
            drawn.add(item.getTechnique());
        }
        assertEquals(3, drawn.size());
        // Right after the pick the index is already 1; each animDuration then steps it, wrapping
        // from 2 to 0 over the three drawn animations.
        assertEquals(1, editor.randomIndex);
        idle(editor.animDuration);
        assertEquals(2, editor.randomIndex);
        idle(editor.animDuration);
        assertEquals(0, editor.randomIndex);
    }

    @Test
    public void durationDialogSetsTheTimeEachPhotoShows() {
        MainActivity editor = openEditor().get();
        press(editor, "Duration");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        idle(0);
        assertEquals(4, dialog.getListView().getCount());
        shadowOf(dialog.getListView()).performItemClick(1);
        // Item 1 of the four entries sets 2000 ms per photo, and the pick also closes the dialog.
        assertEquals(2000, editor.animDuration);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void themePickPlaysItsFramesOverThePhotoAndNoneHidesThem() {
        MainActivity editor = openEditor().get();
        ImageView overlay = (ImageView) editor.findViewById(R.id.screen_view_anim);
        assertEquals(View.GONE, overlay.getVisibility());
        tap(editor, R.id.hlv, 3);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        int fire = Color.rgb(240, 90, 20);
        // The first theme frame has this colour at (10, 8); idle(1000 / 20) runs at least 50 ms of
        // frames, enough for the asserts below to see the next frame, with the colour at (24, 24)
        // and nothing at (10, 8).
        assertEquals(fire, pixel(overlay, 10, 8));
        idle(1000 / 20);
        assertEquals(fire, pixel(overlay, 24, 24));
        assertEquals(Color.TRANSPARENT, pixel(overlay, 10, 8));

        // Position 0 hides the overlay but leaves selectedThemeIndex at the last real theme, 3.
        tap(editor, R.id.hlv, 0);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(3, editor.selectedThemeIndex);
    }

    @Test
    public void overlaySpeedSetsHowLongEachFrameShows() {
        MainActivity editor = openEditor().get();
        ImageView overlay = (ImageView) editor.findViewById(R.id.screen_view_anim);
        ((SeekBar) editor.findViewById(R.id.seekBar)).setProgress(0);
        idle(0);
        Drawable first = overlay.getDrawable();
        idle(150);
        assertSame(first, overlay.getDrawable());
        idle(50);
        assertNotSame(first, overlay.getDrawable());
    }

    @Test
    public void framePickShowsTheFrameAndFitsThePhotoInsideIt() {
        MainActivity editor = openEditor().get();
        View frame = editor.findViewById(R.id.imageViewFrame);
        View photoArea = editor.findViewById(R.id.frameRatioLayout);
        int side = editor.findViewById(R.id.ratioLayout).getWidth();
        press(editor, "Frame");
        View thumbnail = ((ViewGroup) editor.findViewById(R.id.hlv_frame)).getChildAt(12);
        // Child 12 starts beyond the visible width, so it must be dragged into view before the
        // tap.
        assertTrue(thumbnail.getLeft() > side);
        drag(editor, R.id.hlv_frame, side * 2f);
        assertTrue(thumbnail.getLeft() >= 0 && thumbnail.getRight() <= side);
        tap(editor, R.id.hlv_frame, 12);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // Frame 12 fits the photo in a box 0.82 by 0.695 of the side, inset 0.085 from the left
        // and 0.15 from the top, each truncated: a side of 480 gives 393, 333, 40 and 72.
        assertEquals((int) (side * 0.82), photoArea.getWidth());
        assertEquals((int) (side * 0.695), photoArea.getHeight());
        assertEquals((int) (side * 0.085), photoArea.getLeft());
        assertEquals((int) (side * 0.15f), photoArea.getTop());

        tap(editor, R.id.hlv_frame, 0);
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(side, photoArea.getWidth());
        assertEquals(0, photoArea.getTop());
    }

    @Test
    public void backClosesTheEditor() {
        MainActivity editor = openEditor().get();
        press(editor, "Back");
        assertTrue(editor.isFinishing());
    }

    @Test
    public void bannerRowShowsOnlyWithANetwork() {
        MainActivity editor = openEditor().get();
        // Robolectric starts with an active network, so the banner row shows and holds an AdView
        // even though the stub AdView never fills.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bannerLayout).getVisibility());
        assertTrue(((ViewGroup) editor.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);

        // Clears the network before a second editor is built; the row's visibility is decided as
        // that editor is created, so it reads GONE.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        editor = openEditor().get();
        assertEquals(View.GONE, editor.findViewById(R.id.bannerLayout).getVisibility());
    }

    static int pixel(ImageView view, int x, int y) {
        // Throws ClassCastException unless the current drawable is a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }
}
