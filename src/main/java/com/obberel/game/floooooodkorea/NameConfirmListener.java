/*
 * On OK, the dialog's text becomes app.username, all options are saved at once, and the frame's
 * yourNameText shows the new name; an empty entry is stored as an empty name.
 */
package com.obberel.game.floooooodkorea;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The name dialog's OK button: stores the entered name and shows it.
 */
final class NameConfirmListener implements DialogInterface.OnClickListener {
	final Statistics frame;
	final EditText input;

	NameConfirmListener(Statistics frame, EditText input) {
		this.frame = frame;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		frame.app.username = input.getText().toString();
		frame.app.saveOptions();
		frame.yourNameText.setText( frame.app.username );
	}
}
