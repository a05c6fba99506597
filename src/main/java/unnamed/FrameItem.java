/*
 * An immutable record of a frame's type, drawable ids, name and file paths. Getters exist only for
 * the type and the two drawable ids, so the name and paths are set but never read through this
 * class.
 */
package unnamed;

/**
 * A photo frame. Type 0 is built in, from drawables; the file references are null for those.
 */
public class FrameItem {

    private final int type;
    private final int frameResId;
    private final int thumbResId;
    private final String name;
    private final String framePath;
    private final String thumbPath;

    public FrameItem(int type, int frameResId, int thumbResId, String name, String framePath, String thumbPath) {
        this.type = type;
        this.frameResId = frameResId;
        this.thumbResId = thumbResId;
        this.name = name;
        this.framePath = framePath;
        this.thumbPath = thumbPath;
    }

    public int getType() {
        return type;
    }

    public int getFrameResId() {
        return frameResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }
}
