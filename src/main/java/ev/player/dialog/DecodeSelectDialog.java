/*
 * Presents the decoder names from a string array as a single-choice list and records which one is
 * clicked. showDialog checks and scrolls to the caller's current decoder before showing. A click
 * stores the position and dismisses, so callers read getPos once the dialog has closed.
 */
package ev.player.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.livetv.R;

/**
 * Decoder choice: 0 the system player, 1 ijk. getPos is -1 until an entry is clicked.
 */
public class DecodeSelectDialog extends BaseDialog {
    /**
     * Never reset by showDialog, so after one pick a later close without a click still reports
     * that earlier pick.
     */
    private int mPos = -1;
    private final ListView mListView;

    public DecodeSelectDialog(Context context, int reqId) {
        super(context, reqId);
        setContentView(R.layout.live_dialog_list);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.live_decode_title);
        mListView = findViewById(R.id.dialog_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice,
                context.getResources().getStringArray(R.array.live_decode_names)));
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            mPos = position;
            dismiss();
        });
    }

    public void showDialog(int currentDecodPos) {
        // Checking marks the radio button and setSelection scrolls it into view; both are needed
        // for the current decoder to appear checked and visible.
        mListView.setItemChecked(currentDecodPos, true);
        mListView.setSelection(currentDecodPos);
        show();
    }

    public int getPos() {
        return mPos;
    }
}
