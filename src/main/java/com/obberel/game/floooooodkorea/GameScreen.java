/*
 * Runs one game of color flooding as a state machine driven by game.state: update() reacts to each
 * state, onTouchEvent accepts a start cell only in state 2, and onDraw paints the current board,
 * the start marker, the move count and the time. The boards array is an undo history of game.limit
 * snapshots, and each move copies the previous snapshot and fills it with the selected color.
 * Clearing the board records statistics, saves options and shows a dialog whose buttons set the
 * state to 0, 1 or 7 for a new game, a replay or exit.
 */
package com.obberel.game.floooooodkorea;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Chronometer;

// Game play screen.
final class GameScreen extends DrawTarget {
  // Context.
  final FloooooodGame game;
  // Board.
  private FloodBoard[] boards;
  // Untouched copy of the first board, for Replay.
  private FloodBoard initialBoard;
  // Current board index.
  private int boardIndex;
  // Previous board index.
  private int prevIndex;
  // Board size width in pixel dimension.
  private int boardWidth = 320;
  // Board size height in pixel dimension.
  private int boardHeight = 320;
  // Text X margin in pixel dimension.
  private int textMargin = 20;
  // Info text Y position in pixel dimension.
  private int textY = boardHeight + 28;
  // Click and time text.
  private Paint infoPaint;
  /**
   * Label drawn next to the move count, loaded once from resources in the constructor.
   */
  private String infoText;
  private Paint valuePaint;
  /**
   * The move count and time strings are rebuilt on every onDraw call.
   */
  private String moveText;
  private String timeText;
  // Current elapsed time in msec.
  private long elapsedMillis = 0;
  // Stopwatch to measure game time.
  private Chronometer chronometer;
  // Context.
  Context context;

  // Constructor.
  public GameScreen(FloooooodGame game,
          Context context) {
      super(game.appDefine, context);
      this.game = game;
      this.context = context;
        
      chronometer = new Chronometer(context);
      // Holds the undo history; boardIndex points at the snapshot being shown and played, and
      // update() keeps it below game.limit.
      boards = new FloodBoard[game.limit];
      boardIndex = 0;
        
      // Load texts.
      {
          infoPaint = new Paint();
          infoPaint.setColor(Color.GRAY);
          // Text sizes are multiplied by scaleFactor, like every drawing coordinate in this class.
          infoPaint.setTextSize(20 * game.appDefine.scaleFactor);
      }
      {
          valuePaint = new Paint();
          valuePaint.setColor(Color.WHITE);
          valuePaint.setTextSize(24 * game.appDefine.scaleFactor);
      }
        
      // Get text.
      infoText = game.getString(R.string.msgInfo);
  }
  
  /**
   * Puts a new board of random colors in the current slot, with rows and columns both set to
   * boardSize; case 4 then overwrites its colors from the previous snapshot.
   */
  private void createBoard() {
      game.rows = game.appDefine.boardSize; game.columns = game.rows;
      boards[boardIndex] = new FloodBoard(game, boardWidth, boardHeight,
          game.columns, game.rows);
  }
  
  // Update states.
  @Override
  public final void update() {
    // States with no case, such as 2 and 6, change nothing here; state 2 is when onTouchEvent
    // accepts start-cell touches, and state 6 is set after the clear dialog is built.
    switch(game.state) {
      // Ready.
      case 0:
          // Puts a fresh random board in boards[0]. initialBoard keeps an untouched copy so
          // Replay can restart the same layout.
          game.appDefine.playSound(game.
              appDefine.startSoundId);
          boardIndex = 0;
          createBoard();
          initialBoard = new FloodBoard(game, boardWidth, boardHeight,
              game.columns, game.rows);
          // initialBoard is brand new and has no marks, so this copy is exact.
          initialBoard.restoreState(boards[boardIndex].getColors(),
              boards[boardIndex].getRegions());
          // Counters, undo steps and elapsed time all reset before state 2 waits for a start-cell
          // touch.
          game.clickCount = 0;
          game.undoSteps = 0;
          game.startCellChosen = false;
          elapsedMillis = 0;
          game.state = 2;
          break;
      // Replay.
      case 1:
          game.appDefine.playSound(game.
              appDefine.startSoundId);
          boardIndex = 0;
          boards[boardIndex].restoreState(initialBoard.getColors(),
              initialBoard.getRegions());
          // restoreState copies only marked regions, and initialBoard has none, so marks left by
          // an earlier start-cell choice would survive without this clear.
          boards[boardIndex].selectCell(false, 0, 0);
          game.clickCount = 0;
          game.undoSteps = 0;
          game.startCellChosen = false;
          elapsedMillis = 0;
          game.state = 2;
          break;
      // Start stopwatch.
      case 3:
          // The chronometer serves only as a stored base time; state 4 computes elapsed time from
          // that base.
          chronometer.setBase(SystemClock.elapsedRealtime());
          chronometer.start();
          // Hides the start-cell marker once play begins.
          game.startCellChosen = false;
          game.state = 4;
          break;
      // Play.
      case 4:
          elapsedMillis = SystemClock.elapsedRealtime() -
            chronometer.getBase();
          // Caps the shown time at 3599999 ms; after the stop the value is still recomputed each
          // frame and clamped again.
          if(elapsedMillis > 3599999L) {
            chronometer.stop();
            elapsedMillis = 3599999L;
          }
          // Detect click events and fill color.
          if(game.clicked) {
            game.handleClick();
            // Each new move resets the available undo count to one less than the history size.
            game.undoSteps = game.limit - 1;
            prevIndex = boardIndex;
            // When the history is full, every snapshot shifts down one slot, dropping the oldest,
            // and both indexes step back. Example with limit 3: boardIndex 2 becomes 3, boards[0]
            // takes boards[1], boards[1] takes boards[2], then prevIndex becomes 1 and boardIndex
            // 2 again.
            if(++boardIndex == game.limit) {
              for(int i = 0; i < game.limit - 1; ++i) {
                boards[i].restoreState(boards[i+1].getColors(),
                    boards[i+1].getRegions());
              }
              --prevIndex;
              --boardIndex;
            }
            // The new slot gets the previous snapshot's colors and marked regions, then fillColor
            // recolors the marked region, floods into matching neighbors and returns how many
            // cells joined.
            createBoard();
            boards[boardIndex].restoreState(boards[prevIndex].getColors(),
                boards[prevIndex].getRegions());
            game.lastSpread = boards[boardIndex].fillColor(game.selectedIndex);
            // The largest-spread record is kept only for size 20 boards and is saved at once.
            if(game.appDefine.boardSize == 20
                    && game.lastSpread > game.appDefine.largestSpread) {
                game.appDefine.largestSpread = game.lastSpread;
                game.appDefine.saveOptions();
            }
            // A board of one color ends the game: the stopwatch stops and state 5 runs on the next
            // update.
            if(boards[boardIndex].isUniform()) {
              chronometer.stop();
              game.state = 5;
              break;
            }
          } else if(game.undoPressed) {
            // Undo steps back one snapshot, and boardIndex is clamped at 0 so the first board
            // stays shown; once the click count reaches 0, undoSteps is reset to 0 as well.
            game.handleUndo();
            --game.undoSteps;
            --game.clickCount;
            if(game.clickCount == 0) {
                game.undoSteps = 0;
            }
            --boardIndex;
            if(boardIndex < 0) {
                boardIndex = 0;
            }
          }
          break;
      // Game clear!
      case 5:
          // Update statistics for the board size.
          if(game.appDefine.boardSize == 10) {
              // For each board size, clear totals are capped at 99999 and click totals at 2999999.
              ++game.appDefine.smallClearCount;
              if(game.appDefine.smallClearCount > 99999) {
                  game.appDefine.smallClearCount = 99999;
              }
              game.appDefine.smallClickCount += game.clickCount;
              if(game.appDefine.smallClickCount > 2999999L) {
                  game.appDefine.smallClickCount = 2999999L;
              }
          } else if(game.appDefine.boardSize == 15) {
              ++game.appDefine.mediumClearCount;
              if(game.appDefine.mediumClearCount > 99999) {
                  game.appDefine.mediumClearCount = 99999;
              }
              game.appDefine.mediumClickCount += game.clickCount;
              if(game.appDefine.mediumClickCount > 2999999L) {
                  game.appDefine.mediumClickCount = 2999999L;
              }
          } else {
            // Every size other than 10 and 15 lands here, and only this branch keeps least clicks,
            // average clicks, fastest time and average time.
            ++game.appDefine.largeClearCount;
            if(game.appDefine.largeClearCount > 99999) {
                game.appDefine.largeClearCount = 99999;
            }
            game.appDefine.largeClickCount += game.clickCount;
            if(game.appDefine.largeClickCount > 2999999L) {
                game.appDefine.largeClickCount = 2999999L;
            }
            // Update the least click count.
            if(game.clickCount < game.appDefine.leastClicks) {
                game.appDefine.leastClicks = game.clickCount;
            }
            // Average clicks are kept scaled by 100 in integer math: 75 clicks over 3 clears gives
            // 7500 / 3 = 2500.
            game.appDefine.averageClicks = (int)((game.appDefine.largeClickCount * 100) /
                        game.appDefine.largeClearCount);
            
            // Update statistics if fastest time.
            if(elapsedMillis < game.appDefine.fastestTime) {
                game.appDefine.fastestTime = elapsedMillis;
            }

            // Add total play time and calculate average play time.
            game.appDefine.totalTime += elapsedMillis;
            if(game.appDefine.totalTime > 1999999999L) {
                game.appDefine.totalTime = 1999999999L;
            }
            // Average time is total milliseconds divided by clears, using integer division.
            game.appDefine.averageTime = game.appDefine.totalTime /
                    game.appDefine.largeClearCount;
          }
          
          game.appDefine.saveOptions();
          game.appDefine.playSound(game.appDefine.clearSoundId);
          
          // Show alert and prompt next action.
          final AlertDialog.Builder alert = new AlertDialog.Builder(game);
          alert.setTitle(R.string.msgClearTitle);
          alert.setMessage(R.string.msgClearMessage);
          alert.setPositiveButton(R.string.msgNewGame, new NewGameListener(this));
          alert.setNeutralButton(R.string.msgRestart, new RestartListener(this));
          alert.setNegativeButton(R.string.menuExit, new ExitListener(this));
          alert.create();
          // The dialog is built on this thread but shown on the UI thread.
          game.runOnUiThread(new Runnable() {
              public void run() {
                  alert.show();
              }
          });
                  
          // Moving to state 6 right away makes this branch run only once; update() then idles
          // until a dialog button sets 0, 1 or 7.
          game.undoSteps = 0;
          game.state = 6;
          break;
      // Exit.
      case 7:
          // Closes the activity.
          game.finish();
          break;
    }
  }
  
  // Draw game screen contents.
  @Override
  public final void onDraw(Canvas canvas) {
    // Draw screen background.
    canvas.drawColor(Color.BLACK);

    // Draw board.
    boards[boardIndex].draw(offsetX, offsetY, canvas);
    
    // Draw selection indicator.
    if(game.startCellChosen) {
      // The marker offset depends on board size: 8 for size 10, 2 for size 15 and 0 otherwise.
      // Example for size 10 and column 3: boardWidth / columns = 32, so x = (32 * 3 + 8) *
      // scaleFactor + offsetX.
      int indicatorOffset = 0;
      if(game.appDefine.boardSize == 10) {
        indicatorOffset = 8;
      } else if(game.appDefine.boardSize == 15) {
        indicatorOffset = 2;
      }
      canvas.drawBitmap(game.appDefine.startBitmap,
          (boardWidth / game.columns * game.startColumn + indicatorOffset) *
                  game.appDefine.scaleFactor + offsetX,
          (boardHeight / game.rows * game.startRow + indicatorOffset) *
                  game.appDefine.scaleFactor + offsetY,
              null);
    }

    // Print texts.
    {
      // %02d pads the click count to two digits, so 5 shows as 05.
      moveText = String.format("%02d", game.clickCount);
      timeText = ApplicationDefine.formatTime(elapsedMillis);
      canvas.drawText(moveText, offsetX + textMargin * game.appDefine.scaleFactor,
              offsetY + textY * game.appDefine.scaleFactor, valuePaint);
      canvas.drawText(infoText, offsetX + (textMargin + 30) * game.appDefine.scaleFactor,
              offsetY + (textY - 2) * game.appDefine.scaleFactor, infoPaint);
      canvas.drawText(timeText, offsetX + (textMargin + 175) * game.appDefine.scaleFactor,
              offsetY + textY * game.appDefine.scaleFactor, valuePaint);
    }
  }
  
  // Touch event handling.
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // Touches count only in state 2, before play starts, but the event is reported as handled in
    // every state.
    if(game.state == 2) {
      int touchX = (int)event.getX();
      int touchY = (int)event.getY();
      
      switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Undoes the scale, then divides by the integer cell size, rounding down: with scale 2
          // and size 20, x 100 past the offset gives 50 / 16 = 3, and x 2 before it gives -1.
          int col = (int)Math.floor((touchX - offsetX) /
            game.appDefine.scaleFactor / (boardWidth / game.columns));
          int row = (int)Math.floor((touchY - offsetY) /
            game.appDefine.scaleFactor / (boardHeight / game.rows));
          // Touches outside the grid are ignored; a new touch inside it replaces the earlier start
          // cell and floods again from it.
          if(col >= 0 && col < game.columns
              && row >= 0 && row < game.rows) {
            game.startColumn = col;
            game.startRow = row;
            game.startCellChosen = true;
            boards[boardIndex].selectCell(true, game.startColumn, game.startRow);
          }
          break;
        default:
          break;
      }
    }
    return true;
  }
}
