/*
 * Dialog button handler that sets the game state to 0, so GameScreen.update builds a fresh random
 * board.
 */
package com.obberel.game.floooooodkorea;

import android.content.DialogInterface;

final class NewGameListener implements
DialogInterface.OnClickListener {
    final GameScreen screen;

    NewGameListener(GameScreen screen) {
      this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog,
        int whichButton) {
      screen.game.state = 0;
    }
}
