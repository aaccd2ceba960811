/*
 * Shows the name dialog later, checking isFinishing only at run time so a dialog posted earlier
 * never opens over a frame that is closing.
 */
package com.obberel.game.floooooodkorea;

import android.app.AlertDialog;

/**
 * Shows the name dialog, unless its frame has closed meanwhile.
 */
final class NameDialogRunnable implements Runnable {
	final Statistics frame;
	final AlertDialog.Builder builder;

	NameDialogRunnable(Statistics frame, AlertDialog.Builder builder) {
		this.frame = frame;
		this.builder = builder;
	}

	@Override
	public final void run() {
		if ( !frame.isFinishing() )
			builder.show();
	}
}
