/*
 * Shows a channel's sources through Adapter_PathItems, highlighting and scrolling to the current
 * one. The list starts empty. showDialog fills it and presets mPathPos to the current source, and
 * a click overwrites mPathPos and dismisses, so the caller reads getPathPos after dismissal.
 */
package ev.player.dialog;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.livetv.R;

import java.util.ArrayList;
import java.util.List;

import ev.player.adapter.Adapter_PathItems;

/**
 * Lists the sources of the playing channel. A click picks one and dismisses; getPathPos keeps the
 * current source when the dialog is closed without a choice.
 */
public class ResourceSelectDialog extends BaseDialog {
    private int mPathPos;
    private final ListView mListView;
    private final Adapter_PathItems mAdapter;

    public ResourceSelectDialog(Context context, int reqId) {
        super(context, reqId);
        setContentView(R.layout.live_dialog_list);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.live_source_title);
        mListView = findViewById(R.id.dialog_list);
        // Empty at first; each showDialog swaps the sources in, so the dialog lists nothing unless
        // it is opened through showDialog.
        mAdapter = new Adapter_PathItems(context, new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            mPathPos = position;
            dismiss();
        });
    }

    public void showDialog(List<ChannelUrlItem> sources, int currentPathPos) {
        // Preset on every show, so closing without a click returns the source that was current,
        // e.g. 2 stays 2.
        mPathPos = currentPathPos;
        // The same index drives the yellow row, so the highlighted row and the preset answer
        // always agree.
        mAdapter.doNotifyDataSetChanged(sources, currentPathPos);
        mListView.setSelection(currentPathPos);
        show();
    }

    public int getPathPos() {
        return mPathPos;
    }
}
