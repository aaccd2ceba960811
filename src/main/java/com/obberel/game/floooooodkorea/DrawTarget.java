/*
 * Base of the game's drawn views. onSizeChanged recomputes offsetX and offsetY so that a 320 by
 * 360 unit area, scaled by app.scaleFactor, sits centred in the view. Subclasses draw from those
 * offsets and get one update call per tick.
 */
package com.obberel.game.floooooodkorea;

import android.content.Context;
import android.view.View;

// Base of the game's drawn screens: a view that places the 320 x 360 unit design in its middle.
abstract class DrawTarget extends View {
  // Context.
  final ApplicationDefine app;
  // Where the board starts, in pixels.
  int offsetX;
  int offsetY;

  // Constructor.
  public DrawTarget(ApplicationDefine app, Context context) {
    super(context);
    this.app = app;
  }

  // Center the board and the texts below it.
  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    // Example: at scale 3.375, a width of 1080 gives 0 and a height of 1500 gives (1500 - 1215) /
    // 2 = 142; a view smaller than the design is clamped to 0.
    offsetX = Math.max(0, (int)((width - 320 * app.scaleFactor) / 2));
    offsetY = Math.max(0, (int)((height - 360 * app.scaleFactor) / 2));
  }

  // Advance the screen by one tick.
  public abstract void update();
}
