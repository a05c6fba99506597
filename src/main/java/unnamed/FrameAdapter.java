/*
 * Shows each FrameItem's drawable thumbnail in a square image view. ThemeAdapter shares
 * thumbnailView, so both lists use the same cell.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/** The frames' thumbnails. */
public class FrameAdapter extends ArrayAdapter<FrameItem> {

    public FrameAdapter(Context context, ArrayList<FrameItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = thumbnailView(getContext(), convertView);
        view.setImageResource(getItem(position).getThumbResId());
        return view;
    }

    /** A square thumbnail, reusing convertView when there is one. */
    static ImageView thumbnailView(Context context, View convertView) {
        if (convertView != null) {
            // Expects convertView to be an ImageView that this method made earlier.
            return (ImageView) convertView;
        }
        ImageView view = new ImageView(context);
        // A 64 dp square: at density 3 that is 192 px, with 12 px (size / 16) of padding on each
        // side.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setPadding(size / 16, size / 16, size / 16, size / 16);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }
}
