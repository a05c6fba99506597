/*
 * Loads a theme's frames as drawables, from a typed-array resource for type 0 or from files
 * otherwise. A main-thread Handler then shows the next frame every 1000 / speed ms. setTheme swaps
 * the frames, view and speed while the same runnable keeps running, and start restarts the chain.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Plays a theme's frames in a loop on an image view. The speed is in frames per second.
 */
public class ThemeAnimator {

    private final Context context;
    private final Handler handler = new Handler();
    private final ArrayList<Drawable> frames = new ArrayList<>();
    private ImageView view;
    private int frameIndex;
    private int speed;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (frames.isEmpty()) {
                return;
            }
            // frameIndex starts at -1, so the first run shows frame 0; with 3 frames the order is
            // 0, 1, 2, 0, and so on.
            frameIndex = (frameIndex + 1) % frames.size();
            view.setImageDrawable(frames.get(frameIndex));
            // speed must be positive: a speed of 20 gives a 50 ms delay.
            handler.postDelayed(this, 1000 / speed);
        }
    };

    public ThemeAnimator(Context context, ImageView view, int firstFrame, ThemeItem theme, int speed) {
        this.context = context;
        setTheme(view, theme, speed);
        // Set after setTheme, which resets the index to -1, so the first run shows firstFrame.
        this.frameIndex = firstFrame - 1;
    }

    public void setTheme(ImageView view, ThemeItem theme, int speed) {
        this.view = view;
        this.speed = speed;
        frames.clear();
        if (theme.getType() == 0) {
            TypedArray array = context.getResources().obtainTypedArray(theme.getFramesArrayId());
            for (int i = 0; i < array.length(); i++) {
                frames.add(array.getDrawable(i));
            }
            // The typed array must be recycled once its drawables have been read.
            array.recycle();
        } else {
            for (String path : theme.getFramePaths()) {
                Drawable frame = Drawable.createFromPath(path);
                // Unreadable files are skipped, so there may be fewer frames than paths; with none
                // left, the runnable stops.
                if (frame != null) {
                    frames.add(frame);
                }
            }
        }
        frameIndex = -1;
    }

    /** Starts the loop, replacing a loop that is running. */
    public void start() {
        // Removing the pending run first keeps a single chain; each extra chain would make the
        // loop step faster.
        handler.removeCallbacks(nextFrame);
        handler.post(nextFrame);
    }
}
