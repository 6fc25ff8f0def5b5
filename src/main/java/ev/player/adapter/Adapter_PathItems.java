/*
 * Builds the rows of a channel's source list as stock one-line text rows. Each label comes only
 * from the row's 1-based position, never from the ChannelUrlItem itself. The row at mSelected is
 * yellow and all others white, and doNotifyDataSetChanged swaps the list and the highlight
 * together.
 */
package ev.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.livetv.R;

import java.util.List;

/**
 * Stream sources of a channel as "Source 1", "Source 2"… The selected one is drawn in yellow.
 */
public class Adapter_PathItems extends BaseViewAdapter<ChannelUrlItem> {
	/**
	 * Starts at 0, so the first source is highlighted until a caller passes another position.
	 */
	private int mSelected = 0;

	public Adapter_PathItems(Context context, List<ChannelUrlItem> list) {
		super(context, list);
	}

	/**
	 * Keeps the caller's list reference rather than copying it; a selectedPos outside the list
	 * leaves every row white.
	 */
	public void doNotifyDataSetChanged(List<ChannelUrlItem> items, int selectedPos) {
		mList = items;
		mSelected = selectedPos;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		TextView text = (TextView) convertView;
		// Position 0 is passed as 1, so the first source reads as source 1.
		text.setText(mContext.getString(R.string.live_source_item, position + 1));
		text.setTextColor(position == mSelected ? Color.YELLOW : Color.WHITE);
		return convertView;
	}
}
