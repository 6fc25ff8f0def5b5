/*
 * Binds a list of FeedbackInfo items to grid cells that show each item's name, reusing inflated
 * cells through a ViewHolder kept in the view's tag. The selection setters store a position and a
 * focus flag and then refresh, and notifyDataSetChanged(List) swaps the list before refreshing.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetia.ai.livetv.R;
import com.cyvolio.aplyer.aplayerdemo.model.FeedbackInfo;

import java.util.List;

public class FeedbackAdapter extends BaseViewAdapter<FeedbackInfo> {
	private static String tag = "TextgridAdapter";
	/**
	 * getView reads this reference, so the list given to notifyDataSetChanged(List) is the one
	 * displayed.
	 */
	private List<FeedbackInfo> mList;
	private int selectPosition = 0;
	private boolean mFocusFlag = false;
	private int mFirstPos = -1;
	private boolean mFlushAll = false;

	/**
	 * Returns the last position given to a setter, or 0 if none has been set.
	 */
	public int getSelectPosition() {
		return selectPosition;
	}

	public FeedbackAdapter(Context context, List<FeedbackInfo> list) {
		super(context, list);
		mList = list;
	}

	public void notifyDataSetChanged(List<FeedbackInfo> list) {
		mList = list;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A cell is inflated and looked up only once; recycled cells get their views back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.feedback_grid_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.textgrid_item_name);
			holder.bg = (LinearLayout) convertView.findViewById(R.id.appgrid_bg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position must be a valid index into mList, so the count the base adapter reports has to
		// match this list.
		FeedbackInfo info = mList.get(position);
		holder.name.setText(info.getName());

		return convertView;
	}

	public void setSelect(int pos, boolean flag) {
		selectPosition = pos;
		mFocusFlag = flag;
		this.notifyDataSetChanged();
	}

	/**
	 * Same as setSelect, but also records firstPos.
	 */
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
