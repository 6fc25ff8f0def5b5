/*
 * Renders live-channel rows that each show a logo, a sequence number, a name and a favorite
 * marker, with a ViewHolder kept in each row's tag. mOrder holds the sequence of one channel,
 * whose row shows the play background instead of its number; notifyDataSetChanged(String) changes
 * it and redraws. Favorite status is looked up in FavoriteChannelUtils.favoriteSet by display
 * name, and logos load through GlideUtils with the tv_icon drawable passed along.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.livetv.R;

import java.util.List;
import java.util.Map;

public class RightProgramAdapter extends BaseViewAdapter<LiveChannelInfo> {

	/**
	 * Starts as "" until the constructor sets it.
	 */
	private String mOrder = "";
	private Map<String, Integer> playBackMap;
	private Context mContext;

	public RightProgramAdapter(Context context, List<LiveChannelInfo> list, String order) {
		super(context, list);
		mOrder = order;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.live_catgory_program_item, null);
			initHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The map is read again from the application on every getView call.
		playBackMap = MyApplication.getInstance().getCateInfo();

		initHolderData(holder, position);

		return convertView;
	}

	private void initHolderData(ViewHolder holder, int position) {
		// Recycled rows may have the icon shown, so it is hidden again for each row.
		holder.playbackico.setVisibility(View.INVISIBLE);
		LiveChannelInfo info = mList.get(position);
		// The match is exact string equality, so a seq of "5" does not match an order of "05";
		// getSeq must not be null.
		if (info.getSeq().equals(mOrder)) {
			holder.orderText.setText("");
			holder.orderText.setBackground(mContext.getResources().getDrawable(R.drawable.item_order_bg_play));
		} else {
			holder.orderText.setText(info.getSeq());
			holder.orderText.setBackground(mContext.getResources().getDrawable(R.drawable.item_order_bg));
		}
		// Both branches set visibility, because a recycled row keeps the marker from its previous
		// channel.
		if (FavoriteChannelUtils.favoriteSet.contains(info.getDname())){
			holder.ivFavorite.setVisibility(View.VISIBLE);
		}else{
			holder.ivFavorite.setVisibility(View.INVISIBLE);
		}
		holder.programName.setText(info.getDname());
		GlideUtils.loadImage(mContext, holder.ico, info.getIco(), R.drawable.tv_icon);
	}

	private void initHolder(ViewHolder holder, View convertView) {
		holder.ico = (ImageView) convertView.findViewById(R.id.catgory_program_item_ico);
		holder.orderText = (TextView) convertView.findViewById(R.id.catgory_program_item_order_text);
		holder.programName = (TextView) convertView.findViewById(R.id.catgory_program_item_text);
		holder.ivFavorite = (ImageView) convertView.findViewById(R.id.iv_favorite);
		holder.playbackico = (ImageView) convertView.findViewById(R.id.playback_program_item_ico);
	}

	static class ViewHolder {
		ImageView ico;
		TextView orderText;
		TextView programName;
		ImageView ivFavorite;
		ImageView playbackico;
	};

	/**
	 * Call with the new sequence so the play background moves to that channel's row.
	 */
	public void notifyDataSetChanged(String order) {
		mOrder = order;
		super.notifyDataSetChanged();
	}

}
