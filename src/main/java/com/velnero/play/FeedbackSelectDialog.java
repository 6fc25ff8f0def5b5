package com.velnero.play;

import android.content.Context;
import android.view.Window;
import android.widget.GridView;

import com.cyvolio.aplyer.aplayerdemo.model.FeedbackInfo;
import com.dravano.player.R;
import com.solvetia.ai.iplay.dialog.BaseDialog;

import ev.player.adapter.FeedbackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the six problem types (ids 1-6). Picking one records it and dismisses the dialog.
 */
public class FeedbackSelectDialog extends BaseDialog {
    private GridView gridView;
    private List<FeedbackInfo> list = new ArrayList<>();
    private FeedbackInfo pos;

    public FeedbackSelectDialog(Context context, int reqId) {
        super(context, reqId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback_select);
        int[] names = {R.string.set6, R.string.set7, R.string.set8, R.string.set9, R.string.set10, R.string.set11};
        for (int i = 0; i < names.length; i++) {
            list.add(new FeedbackInfo(i + 1, context.getString(names[i])));
        }
        gridView = findViewById(R.id.gv_feedback);
        gridView.setAdapter(new FeedbackAdapter(context, list));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            pos = list.get(position);
            dismiss();
        });
    }

    /**
     * The picked problem type, or null when the dialog closed without a pick.
     */
    public FeedbackInfo getPos() {
        return pos;
    }

    /**
     * Shows the dialog with the item at position selected; -1 selects none.
     */
    public void showDialog(int position) {
        if (position >= 0) {
            gridView.setSelection(position);
        }
        show();
    }
}
