/*
 * Builds the layout once in the constructor; each showDialog call swaps the text, so one instance
 * can be reused for many messages.
 */
package com.solvetia.ai.iplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.solvetia.ai.livetv.R;

/**
 * Shows one message with a button that closes it.
 */
public class ErrorInfoDialog extends Dialog {

    public ErrorInfoDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_error_info);
        findViewById(R.id.error_info_close).setOnClickListener(v -> dismiss());
    }

    public void showDialog(String message) {
        ((TextView) findViewById(R.id.error_info_text)).setText(message);
        show();
    }
}
