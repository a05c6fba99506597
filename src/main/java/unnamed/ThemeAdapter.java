/*
 * Uses FrameAdapter's square view for each ThemeItem. Type 0 loads a drawable by id; any other
 * type decodes the preview file from disk on every getView call.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/** The themes' thumbnails: a drawable for built-in themes, the preview file for downloaded ones. */
public class ThemeAdapter extends ArrayAdapter<ThemeItem> {

    public ThemeAdapter(Context context, ArrayList<ThemeItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = FrameAdapter.thumbnailView(getContext(), convertView);
        ThemeItem theme = getItem(position);
        if (theme.getType() == 0) {
            view.setImageResource(theme.getThumbResId());
        } else {
            // createFromPath returns null for a missing or unreadable file, which leaves the view
            // empty.
            view.setImageDrawable(Drawable.createFromPath(theme.getPreviewPath()));
        }
        return view;
    }
}
