/*
 * Dialog button handler that sets the game state to 1, so GameScreen.update restores the saved
 * first board for replay.
 */
package com.obberel.game.floooooodkorea;

import android.content.DialogInterface;

final class RestartListener implements
DialogInterface.OnClickListener {
    final GameScreen screen;

    RestartListener(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog,
        int whichButton) {
          screen.game.state = 1;
    }
}
