/*
 * Builder collects a message, two button labels and their listeners, and create inflates
 * dialog_confirm into a new ConfirmDialog with no title bar. The buttons call the listeners and
 * never close the dialog, so each listener must dismiss it if it should go away. Both listeners
 * must be set before a button is pressed, since each click calls its listener directly.
 */
package com.velnero.play;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dravano.player.R;

/**
 * A message with a positive and a negative button, built through Builder.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * The listeners get the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; they dismiss it
         * themselves.
         */
        public ConfirmDialog create() {
            // A new dialog on each create, so one builder can produce several dialogs.
            final ConfirmDialog dialog = new ConfirmDialog(context);
            // Must come before setContentView, as Android accepts window features only before the
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with no parent, so layout parameters on the root of dialog_confirm are not
            // applied.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
            ((TextView) view.findViewById(R.id.confirm_message)).setText(message);
            Button positive = view.findViewById(R.id.confirm_positive);
            positive.setText(positiveText);
            // The lambda reads the builder's field at click time, so a later setPositiveButton
            // call changes the action but not the label already set here.
            positive.setOnClickListener(v -> positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            Button negative = view.findViewById(R.id.confirm_negative);
            negative.setText(negativeText);
            // The negative button works the same way: its listener is read from the builder when
            // clicked.
            negative.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            dialog.setContentView(view);
            return dialog;
        }
    }
}
