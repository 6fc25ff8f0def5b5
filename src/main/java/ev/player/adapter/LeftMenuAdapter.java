/*
 * Shows live categories as one-line rows of each category's classify text, with the row at
 * mSelected in yellow and the rest in white. setmSelected moves the highlight and redraws;
 * getmSelected reports the current index.
 */
package ev.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.LiveCateInfo;

import java.util.List;

/**
 * Category names. The selected category is drawn in yellow.
 */
public class LeftMenuAdapter extends BaseViewAdapter<LiveCateInfo> {
	private int mSelected = 0;

	public LeftMenuAdapter(Context context, List<LiveCateInfo> list) {
		super(context, list);
	}

	public int getmSelected() {
		return mSelected;
	}

	public void setmSelected(int selected) {
		mSelected = selected;
		// The redraw recolours the old and the new row at once; without it the highlight would
		// stay on the old row.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		TextView name = (TextView) convertView;
		name.setText(mList.get(position).getClassify());
		name.setTextColor(position == mSelected ? Color.YELLOW : Color.WHITE);
		return convertView;
	}
}
