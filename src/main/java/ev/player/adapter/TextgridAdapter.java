/*
 * Shows live channels in a text grid, each as a zero-padded sequence number followed by the name.
 * setSelect and setSelectExt store a selected position and a focus flag and refresh; getView marks
 * a cell selected and colours it with the pressed colour only when its position matches and the
 * flag is true. notifyDataSetChanged(List) swaps the list that getView reads.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.livetv.R;

import java.util.List;

public class TextgridAdapter extends BaseViewAdapter<LiveChannelInfo> {
	private List<LiveChannelInfo> mList;
	/**
	 * Defaults to 0, so the first cell is highlighted as soon as focus is set true.
	 */
	private int selectPosition = 0;
	private boolean mFocusFlag = false;
	private int mFirstPos = -1;
	private boolean mFlushAll = false;

	public int getSelectPosition() {
		return selectPosition;
	}

	public TextgridAdapter(Context context, List<LiveChannelInfo> list) {
		super(context, list);
		mList = list;
	}

	public void notifyDataSetChanged(List<LiveChannelInfo> list) {
		mList = list;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.live_textgrid_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.textgrid_item_name);
			holder.bg = (LinearLayout) convertView.findViewById(R.id.appgrid_bg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiveChannelInfo info = mList.get(position);
		// A seq of "7" with name "News" gives "007 News"; longer numbers print in full, and a seq
		// that is not a decimal integer throws NumberFormatException.
		holder.name.setText(String.format("%03d", Integer.valueOf(info.getSeq())) + " " + info.getDname());
		if (position == selectPosition && mFocusFlag) {// 选中项
			convertView.setSelected(true);
			// The pressed colour comes from the com.dravano.player resources.
			holder.name.setTextColor(mContext.getResources().getColor(com.dravano.player.R.color.mediacontroller_bg_pressed));
		} else {// 其他项
			// Cells are recycled, so the selected state and white text must be reset on every cell
			// that doesn't match.
			convertView.setSelected(false);
			holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
		}

		return convertView;
	}

	public void setSelect(int pos, boolean flag) {
		selectPosition = pos;
		mFocusFlag = flag;
		this.notifyDataSetChanged();
	}

	public void setSelectExt(int pos, boolean flag, int firstPos) {
		selectPosition = pos;
		mFirstPos = firstPos;
		mFocusFlag = flag;
		this.notifyDataSetChanged();
	}


	private class ViewHolder {

		LinearLayout bg;
		TextView name;
	};
}
