/*
 * Shows day strings as one-line rows with the selected day in yellow. The list is fixed at
 * construction, so only the selection changes.
 */
package ev.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Day-of-month strings ("dd"); position 6 is today. The selected day is drawn in yellow.
 */
public class RightEpgDateAdapter extends BaseViewAdapter<String> {
	/**
	 * -1 matches no row, so nothing is yellow at first.
	 */
	private int mSelected = -1;

	public RightEpgDateAdapter(Context context, List<String> list) {
		super(context, list);
	}

	public int getmSelected() {
		return mSelected;
	}

	public void setmSelected(int selected) {
		// Unlike notifyDataSetChanged(int), this does not redraw, so rows keep their old colours
		// until the next refresh.
		mSelected = selected;
	}

	public void notifyDataSetChanged(int selectedPos) {
		mSelected = selectedPos;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		TextView day = (TextView) convertView;
		day.setText(mList.get(position));
		day.setTextColor(position == mSelected ? Color.YELLOW : Color.WHITE);
		return convertView;
	}
}
