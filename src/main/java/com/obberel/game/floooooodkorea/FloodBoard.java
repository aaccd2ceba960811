package com.obberel.game.floooooodkorea;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Vector;

/**
 * Grid with a one-cell border around cols by rows playable cells. Arrays are indexed [x][y], with
 * playable cells at 1..cols and 1..rows, so every 4-neighbor lookup from a playable cell stays
 * inside the arrays.
 */
final class FloodBoard {
  // Context.
  final FloooooodGame game;
  // Columns.
  private int cols;
  // Rows.
  private int rows;
  // Cell width.
  private float cellWidth;
  // Cell height.
  private float cellHeight;
  // Grid columns including border.
  private int gridCols;
  // Grid rows including border.
  private int gridRows;
  // Rectangle to draw cells on the board.
  private RectF rect;
  // Brush to draw cells on the board.
  private Paint paint;
  // Colors of the cells.
  private int[][] colors;
  // Spread regions of the cells.
  private int[][] regions;
  // Cells pending flood progress.
  private Vector pending;
  // Stack to process pending cells for flood progress.
  private Vector stack;
  
  // Constructor.
  public FloodBoard(FloooooodGame game,
      int width, int height, int cols, int rows) {
    this.game = game;
    this.cols = cols;
    this.rows = rows;
    
    // Integer division happens before widening to float: 320 / 15 gives 21, leaving 5 pixels
    // unused.
    cellWidth = width / this.cols;
    cellHeight = height / this.rows;
    gridCols = this.cols + 2;
    gridRows = this.rows + 2;
    colors = new int[gridCols][gridRows];
    regions = new int[gridCols][gridRows];
    rect = new RectF();
    paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    pending = new Vector();
    stack = new Vector();

    for(int x = 0; x < gridCols; ++x) {
      for(int y = 0; y < gridRows; ++y) {
        // Border cells use color index 9.
        if(x == 0 || x == gridCols - 1
            || y == 0 || y == gridRows - 1) {
          // The border must keep a color that no region ever takes. A region colored 9 would
          // spread into the border and index past the arrays.
          colors[x][y] = 9;
        } else {
          colors[x][y] = game.appDefine.randomColorIndex();
        }
        // 8 marks a cell outside any region.
        regions[x][y] = 8;
      }
    }
  }

  // Flood cells spreading through the same colors.
  private void floodRegions() {
    // Grows every marked region depth-first into 4-neighbors whose color equals the region value.
    // A cell is marked before it is pushed, so each cell enters the stack at most once. With no
    // marked cell, nothing happens.
    FloodCell cell;
    FloodCell neighbor;
    
    pending.clear();
    for(int x = 0; x < gridCols; ++x) {
      for(int y = 0; y < gridRows; ++y) {
        // Check if it is spread.
        if(regions[x][y] == 8) {
          continue;
        }
        // Every marked cell seeds the search, not only the selected one, so growth continues from
        // the whole region.
        cell = new FloodCell(game, x, y, regions[x][y]);
        pending.addElement(cell);
      }
    }
    
    for(int i = 0; i < pending.size(); ++i) {
      // Get cell to spread.
      cell = (FloodCell)pending.elementAt(i);
      stack.clear();
      stack.addElement(cell);
      
      while(stack.size() > 0) {
        // Get cell from the stack.
        neighbor = (FloodCell)stack.lastElement();
        // FloodCell does not override equals, so this removes exactly the entry just read.
        stack.removeElement(neighbor);
        
        // Spread to left cell.
        if(colors[neighbor.x-1][neighbor.y] == neighbor.color
            && regions[neighbor.x-1][neighbor.y] == 8) {
          regions[neighbor.x-1][neighbor.y] = neighbor.color;
          stack.addElement(new FloodCell(game, neighbor.x-1, neighbor.y, neighbor.color));
        }
        // Spread to right cell.
        if(colors[neighbor.x+1][neighbor.y] == neighbor.color
            && regions[neighbor.x+1][neighbor.y] == 8) {
          regions[neighbor.x+1][neighbor.y] = neighbor.color;
          stack.addElement(new FloodCell(game, neighbor.x+1, neighbor.y, neighbor.color));
        }
        // Spread to upper cell.
        if(colors[neighbor.x][neighbor.y-1] == neighbor.color
            && regions[neighbor.x][neighbor.y-1] == 8) {
          regions[neighbor.x][neighbor.y-1] = neighbor.color;
          stack.addElement(new FloodCell(game, neighbor.x, neighbor.y-1, neighbor.color));
        }
        // Spread to lower cell.
        if(colors[neighbor.x][neighbor.y+1] == neighbor.color
            && regions[neighbor.x][neighbor.y+1] == 8) {
          regions[neighbor.x][neighbor.y+1] = neighbor.color;
          stack.addElement(new FloodCell(game, neighbor.x, neighbor.y+1, neighbor.color));
        }
      }
    }
  }
  
  // Select a color to fill board cells.
  public final int fillColor(int index) {
    // Recolors the marked region to index, absorbs adjoining cells of that color, and returns how
    // many cells joined. For example, a region of 5 cells that grows to 12 returns 7. Returns 0
    // when no cell is marked.
    int prevCount = 0;
    
    for(int x = 0; x < gridCols; ++x) {
      for(int y = 0; y < gridRows; ++y) {
        // Original select.
        if(regions[x][y] != 8) {
          regions[x][y] = index;
          colors[x][y] = index;
          ++prevCount;
        }
      }
    }
    
    // Spread origine to the others.
    floodRegions();
    
    int currCount = 0;
    for(int x = 0; x < gridCols; ++x) {
      for(int y = 0; y < gridRows; ++y) {
        if(regions[x][y] != 8) {
          ++currCount;
        }
      }
    }
    return currCount - prevCount;
  }
  
  // Draw board on screen.
  public final void draw(int x, int y, Canvas canvas) {
    // Boundary bars are 4 units thick, centered on the shared edge and scaled by scaleFactor.
    float rectSize = game.appDefine.scaleFactor;
    float radiusSize = game.appDefine.scaleFactor + 0.25f;
    float cellXPos;
    float cellYPos;
   
    // Draw cells in each color.
    for(int col = 1; col <= cols; ++col) {
      for(int row = 1; row <= rows; ++row) {
        cellXPos = x + (col-1) * cellWidth * game.appDefine.scaleFactor;
        cellYPos = y + (row-1) * cellHeight * game.appDefine.scaleFactor;
        rect.set(cellXPos,
            cellYPos,
            cellXPos + cellWidth * game.appDefine.scaleFactor,
            cellYPos + cellHeight * game.appDefine.scaleFactor);
        paint.setColor(game.appDefine.boardColors[colors[col][row]]);
        canvas.drawRect(rect, paint);
      }
    }
    
    paint.setColor(Color.WHITE);
    // Draw boundary for each region.
    for(int col = 1; col <= cols; ++col) {
      for(int row = 1; row <= rows; ++row) {
        cellXPos = x + (col-1) * cellWidth * game.appDefine.scaleFactor;
        cellYPos = y + (row-1) * cellHeight * game.appDefine.scaleFactor;
        
        // Unmarked cells get no outline. Border cells hold 8, so a region touching the board edge
        // is outlined there too.
        if(regions[col][row] == 8) {
          continue;
        }

        // A bar is drawn wherever the neighbor's region value differs, which traces the marked
        // region's outline.
        if(regions[col-1][row] != regions[col][row]) {
          rect.set(cellXPos - 2*rectSize,
              cellYPos - 1*rectSize,
              cellXPos + 2*rectSize,
              cellYPos + (cellHeight + 1)*rectSize);
          canvas.drawRoundRect(rect, radiusSize, radiusSize, paint);
        }
        if(regions[col+1][row] != regions[col][row]) {
          rect.set(cellXPos + (cellWidth - 2)*rectSize,
              cellYPos - 1*rectSize,
              cellXPos + (cellWidth + 2)*rectSize,
              cellYPos + (cellHeight + 1)*rectSize);
          canvas.drawRoundRect(rect, radiusSize, radiusSize, paint);
        }
        if(regions[col][row-1] != regions[col][row]) {
          rect.set(cellXPos - 1*rectSize,
              cellYPos - 2*rectSize,
              cellXPos + (cellWidth + 1)*rectSize,
              cellYPos + 2*rectSize);
          canvas.drawRoundRect(rect, radiusSize, radiusSize, paint);
        }
        if(regions[col][row+1] != regions[col][row]) {
          rect.set(cellXPos - 1*rectSize,
              cellYPos + (cellHeight - 2)*rectSize,
              cellXPos + (cellWidth + 1)*rectSize,
              cellYPos + (cellHeight + 2)*rectSize);
          canvas.drawRoundRect(rect, radiusSize, radiusSize, paint);
        }
      }
    }
  }
  
  // Enable or disable board cell selection.
  public final void selectCell(boolean select, int col, int row) {
    // Clears all marks. With select set, it marks only the cell at 0-based col,row (plus 1 for the
    // border) and floods from it. With select false, nothing stays marked.
    for(int x = 0; x < gridCols; ++x) {
      for(int y = 0; y < gridRows; ++y) {
        regions[x][y] = 8;
      }
    }
    if(select) {
      regions[col+1][row+1] = colors[col+1][row+1];
      floodRegions();
    }
  }
  
  // Copy colors and regions from other board to this board.
  public final void restoreState(int[][] colors, int[][] regions) {
    // Source arrays must be at least gridCols by gridRows. Marked source cells take their region
    // value as color. Where the source holds 8, this board's mark is left unchanged, so an exact
    // copy needs a board with no marks.
    for(int x = 0; x < gridCols; ++x) {
      for(int y = 0; y < gridRows; ++y) {
        this.colors[x][y] = colors[x][y];
        if(regions[x][y] != 8) {
          this.colors[x][y] = regions[x][y];
          this.regions[x][y] = regions[x][y];
        }
      }
    }
  }
  
  // Get the colors.
  public final int[][] getColors() {
    // Returns the live array, so writes through it change this board.
    return colors;
  }
  
  // Get the regions.
  public final int[][] getRegions() {
    return regions;
  }
  
  // Flag which shows if this board is uniform color.
  public final boolean isUniform() {
    // Only playable cells are compared, and the loop returns at the first mismatch.
    int currColor = colors[1][1];
    
    for(int col = 1; col <= cols; ++col) {
      for(int row = 1; row <= rows; ++row) {
        if(colors[col][row] != currColor) {
          return false;
        }
      }
    }
    return true;
  }
}
