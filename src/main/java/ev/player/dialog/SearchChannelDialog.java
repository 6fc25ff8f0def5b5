package ev.player.dialog;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.livetv.R;

import java.util.ArrayList;
import java.util.List;

import ev.player.adapter.TextgridAdapter;

/**
 * Channel search with an on-screen key pad. The keys use android:onClick="doClick", which reaches
 * LiveActivity.doClick and comes back here. Results come from the all-channels list; a click sets
 * getLiveProgram, with its index in that list, and dismisses.
 */
public class SearchChannelDialog extends BaseDialog {
    private LiveChannelInfo mLiveProgram = null;
    private final TextView mInput;
    private final List<LiveChannelInfo> mResult = new ArrayList<>();
    private final TextgridAdapter mAdapter;

    public SearchChannelDialog(Context context, int reqId) {
        super(context, reqId);
        setContentView(R.layout.live_dialog_search);
        mInput = findViewById(R.id.search_input);
        GridView grid = findViewById(R.id.search_result);
        // TextgridAdapter swaps only its own list copy, so one list object is kept and refilled.
        mAdapter = new TextgridAdapter(context, mResult);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            mLiveProgram = mResult.get(position);
            mLiveProgram.setIndex(MyApplication.tvListProMap.get(MyApplication.ALL_CLASSIFY_ID).indexOf(mLiveProgram));
            dismiss();
        });
    }

    public void showDialog() {
        search();
        show();
    }

    public void doClick(View view) {
        String text = mInput.getText().toString();
        if (view.getId() == R.id.search_key_del) {
            if (text.length() > 0)
                mInput.setText(text.substring(0, text.length() - 1));
        } else if (view.getId() == R.id.search_key_clear) {
            mInput.setText("");
        } else {
            mInput.setText(text + ((TextView) view).getText());
        }
        search();
    }

    /**
     * Matches channels whose number starts with the typed text or whose name contains it, in any
     * case. Empty text lists every channel.
     */
    private void search() {
        String text = mInput.getText().toString().toUpperCase();
        mResult.clear();
        for (LiveChannelInfo info : MyApplication.tvListProMap.get(MyApplication.ALL_CLASSIFY_ID)) {
            if (info.getSeq().startsWith(text) || info.getDname().toUpperCase().contains(text))
                mResult.add(info);
        }
        mAdapter.notifyDataSetChanged(mResult);
    }

    public LiveChannelInfo getLiveProgram() {
        return mLiveProgram;
    }
}
