package com.obberel.game.floooooodkorea;

/**
 * FloodBoard passes the first array index as row and the second as col.
 */
final class FloodCell {
  // Context.
  final FloooooodGame game;
  // Row index.
  public int row;
  // Column index.
  public int col;
  // Cell color.
  public int color;
  
  // Constructor.
  public FloodCell(FloooooodGame game, int row, int col, int color) {
    this.game = game;
    this.row = row;
    this.col = col;
    this.color = color;
  }
}
