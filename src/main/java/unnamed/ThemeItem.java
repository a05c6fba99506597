/*
 * An immutable description of a theme with getters only. Which fields matter depends on type: the
 * id fields for type 0, the file fields for type 1.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A theme overlay. Type 0 is built in: its frames are the drawables of an array resource and its
 * thumbnail a drawable. Type 1 was downloaded: its frames and preview are image files.
 */
public class ThemeItem {

    private final int type;
    private final int framesArrayId;
    private final int thumbResId;
    /**
     * Frame files in play order; ThemeAnimator loads them in this order.
     */
    private final ArrayList<String> framePaths;
    private final String previewPath;

    public ThemeItem(int type, int framesArrayId, int thumbResId, ArrayList<String> framePaths, String previewPath) {
        this.type = type;
        this.framesArrayId = framesArrayId;
        this.thumbResId = thumbResId;
        this.framePaths = framePaths;
        this.previewPath = previewPath;
    }

    public int getType() {
        return type;
    }

    public int getFramesArrayId() {
        return framesArrayId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public ArrayList<String> getFramePaths() {
        return framePaths;
    }

    public String getPreviewPath() {
        return previewPath;
    }
}
