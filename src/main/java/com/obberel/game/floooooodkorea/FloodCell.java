package com.obberel.game.floooooodkorea;

/**
 * A cell of FloodBoard's [x][y] arrays.
 */
final class FloodCell {
  // Context.
  final FloooooodGame game;
  // Column index.
  public int x;
  // Row index.
  public int y;
  // Cell color.
  public int color;
  
  // Constructor.
  public FloodCell(FloooooodGame game, int x, int y, int color) {
    this.game = game;
    this.x = x;
    this.y = y;
    this.color = color;
  }
}
