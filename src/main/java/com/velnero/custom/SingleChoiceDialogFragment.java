/*
 * Shows a single-choice dialog of six string-resource options and, when the confirm button is
 * pressed, posts a FeedbackEvent with the chosen option's 1-based position on the default
 * EventBus. onCreateDialog loads the title and items first, the item listener stores the tapped
 * position in index, and the positive button reads it.
 */
package com.velnero.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dravano.player.R;
import com.cyvolio.aplyer.aplayerdemo.model.FeedbackEvent;

import org.greenrobot.eventbus.EventBus;

public class SingleChoiceDialogFragment extends DialogFragment {
	private String title;
	private String[] items;
	/**
	 * Starts at 0, matching the preselected first item, so confirming without a tap reports option
	 * 1.
	 */
	private int index;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Must run before the builder, which reads the title and items fields set here.
		initData();

		String sure = getResources().getString(R.string.sure);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity(), R.style.AlertDialog);
		alertDialogBuilder.setTitle(title).setSingleChoiceItems(items, 0,
				onClickListener).setPositiveButton(sure, positiveCallback);

		return alertDialogBuilder.create();
	}

	private void initData() {

		String title = getResources().getString(R.string.set5);

		String item0 = getResources().getString(R.string.set6);
		String item1 = getResources().getString(R.string.set7);
		String item2 = getResources().getString(R.string.set8);
		String item3 = getResources().getString(R.string.set9);
		String item4 = getResources().getString(R.string.set10);
		String item5 = getResources().getString(R.string.set11);

		// The locals shadow the fields and are copied into them below; this order defines
		// positions 0 to 5.
		String[] items = { item0, item1, item2, item3, item4, item5 };

		this.title = title;
		this.items = items;
	}

	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int i) {
			index = i;
		}
	};

	private DialogInterface.OnClickListener positiveCallback = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Adds one, so positions 0 to 5 become values 1 to 6.
			EventBus.getDefault().post(new FeedbackEvent(index + 1));
		}

	};
}
