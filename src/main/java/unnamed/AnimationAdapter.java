/*
 * Shows each AnimationItem as a centred TextView with side padding. setSelectedPosition stores one
 * index and redraws the list, and getView colours only that row. A value of -1 means no row is
 * marked.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The animation names; the picked one is marked. */
public class AnimationAdapter extends ArrayAdapter<AnimationItem> {

    private int selectedPosition = -1;

    public AnimationAdapter(Context context, ArrayList<AnimationItem> items) {
        super(context, 0, items);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
        // 12 dp converted to pixels: at density 2 the padding is 24 px.
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setText(getItem(position).getName());
        boolean selected = position == selectedPosition;
        // Both colours are set on every call, because a recycled view may have last been the
        // marked row.
        view.setTextColor(selected ? Color.BLACK : Color.WHITE);
        view.setBackgroundColor(selected ? 0xFFFF9800 : Color.TRANSPARENT);
        return view;
    }
}
