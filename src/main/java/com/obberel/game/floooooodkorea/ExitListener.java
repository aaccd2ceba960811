/*
 * Dialog button handler that sets the shared game state to 7, which GameScreen.update answers by
 * finishing the activity.
 */
package com.obberel.game.floooooodkorea;

import android.content.DialogInterface;

final class ExitListener implements
DialogInterface.OnClickListener {
    final GameScreen screen;

    ExitListener(GameScreen screen) {
      this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog,
        int whichButton) {
      screen.game.state = 7;
    }
}
