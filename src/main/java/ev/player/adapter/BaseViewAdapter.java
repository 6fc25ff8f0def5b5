/*
 * Base for this package's list adapters: it holds the context, an inflater made from it and the
 * backing list, and answers count, item and id from that list. Subclasses only build rows.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Count and items come from mList. Subclasses build the rows in getView.
 */
public abstract class BaseViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Subclasses may replace this reference; count and items follow the new list once they notify.
	 */
	protected List<T> mList;

	public BaseViewAdapter(Context context, List<T> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever the list changes.
		return position;
	}
}
