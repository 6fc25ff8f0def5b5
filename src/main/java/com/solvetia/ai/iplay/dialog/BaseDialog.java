package com.solvetia.ai.iplay.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that carries the request id it was opened with, so one dismiss listener can tell the
 * dialogs of a screen apart.
 */
public abstract class BaseDialog extends Dialog {
    private final int requestId;

    public BaseDialog(Context context, int requestId) {
        super(context);
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }
}
