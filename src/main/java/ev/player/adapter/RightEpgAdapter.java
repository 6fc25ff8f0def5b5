/*
 * Shows a day's EPG items as one-line rows of time and title separated by two spaces, with at most
 * one highlighted row. Both notify overloads swap the backing list and redraw; the two-argument
 * form moves the highlight first.
 */
package ev.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.EpgItem;

import java.util.List;

/**
 * EPG programmes as "time  title". The highlighted programme (-1 for none) is drawn in yellow.
 */
public class RightEpgAdapter extends BaseViewAdapter<EpgItem> {
	/**
	 * -1 matches no position, so no row is yellow until a caller sets one.
	 */
	private int mHighlight = -1;

	public RightEpgAdapter(Context context, List<EpgItem> list) {
		super(context, list);
	}

	/**
	 * Keeps the previous highlight index, so after a swap to a shorter list it may point past the
	 * end and no row is yellow.
	 */
	public void notifyDataSetChanged(List<EpgItem> list) {
		mList = list;
		super.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(List<EpgItem> list, int highlightPos) {
		mHighlight = highlightPos;
		// The highlight is set before the swap so the single redraw uses both.
		notifyDataSetChanged(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		TextView text = (TextView) convertView;
		EpgItem item = mList.get(position);
		text.setText(item.getTime() + "  " + item.getTitle());
		text.setTextColor(position == mHighlight ? Color.YELLOW : Color.WHITE);
		return convertView;
	}
}
