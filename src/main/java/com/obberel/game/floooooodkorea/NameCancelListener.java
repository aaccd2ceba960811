/*
 * Cancels the name dialog without touching the username, so the stored name stays as it was.
 */
package com.obberel.game.floooooodkorea;

import android.content.DialogInterface;

/**
 * The name dialog's Cancel button: closes the dialog and keeps the name.
 */
final class NameCancelListener implements DialogInterface.OnClickListener {
	final Statistics frame;

	NameCancelListener(Statistics frame) {
		this.frame = frame;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}
}
