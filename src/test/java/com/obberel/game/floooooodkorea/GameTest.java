/*
 * Robolectric tests that drive FloooooodGame through real button clicks and touches. tick advances
 * the paused main looper so the activity's 30 ms update runnable runs. Reflection reads
 * GameScreen's private fields: the board history, its index, the saved initial board and the
 * elapsed time. Board colour arrays are read and written through their live getColors arrays,
 * where playable cells start at index 1, so the helpers can set up a whole board before a move.
 */
package com.obberel.game.floooooodkorea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
  ActivityController<FloooooodGame> controller;
  FloooooodGame game;

  @Before
  public void start() {
    // resume runs the first update at once, and tick(100) lets a few more run, so every test
    // starts with a fresh board in state 2.
    controller = Robolectric.buildActivity(FloooooodGame.class).create().start().resume().visible();
    game = controller.get();
    tick(100);
  }

  static void tick(long millis) {
    // idleFor moves the looper clock on and runs every message due by then, including each repost
    // of the update runnable; tick(0) runs only what is already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  static Object screenField(FloooooodGame game, String name) throws Exception {
    Field field = GameScreen.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(game.screen);
  }

  // The board on show.
  static FloodBoard board(FloooooodGame game) throws Exception {
    // The board on show is boards[boardIndex]; moves and undo move the index.
    return ((FloodBoard[])screenField(game, "boards"))[(Integer)screenField(game, "boardIndex")];
  }

  static int[][] copy(int[][] colors) {
    // A deep copy is needed because getColors hands out the live array that later presses change.
    int[][] copy = new int[colors.length][];
    for(int x = 0; x < colors.length; ++x) {
      copy[x] = colors[x].clone();
    }
    return copy;
  }

  // Touch a cell of the board, 0-based.
  static void touch(FloooooodGame game, int col, int row) {
    // Cell size in pixels is 320 units over the column count, times the scale; with 10 columns at
    // scale 3 that is 96 px, and the touch lands at the cell's centre.
    float cell = 320f / game.columns * game.appDefine.scaleFactor;
    game.screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
        game.screen.offsetX + (col + 0.5f) * cell, game.screen.offsetY + (row + 0.5f) * cell, 0));
  }

  static void press(FloooooodGame game, int colorIndex) {
    game.colorButtons[colorIndex].performClick();
    // 100 ms covers several ticks, so the press has been taken by the time it returns.
    tick(100);
  }

  // Paint every playable cell one color, so the next other color press clears the board.
  static void paintAll(FloooooodGame game, int colorIndex) throws Exception {
    int[][] colors = board(game).getColors();
    // Playable cells run from 1 to the size: touch(0, 0) picks colors[1][1], and the touch test
    // reads [4][3] after touching cell 3, 2.
    for(int x = 1; x <= game.columns; ++x) {
      for(int y = 1; y <= game.rows; ++y) {
        colors[x][y] = colorIndex;
      }
    }
  }

  // Choose the start cell, then clear the board with one press.
  static void clear(FloooooodGame game) throws Exception {
    // With every cell colour 0, one press of colour 1 turns the whole board one colour.
    paintAll(game, 0);
    touch(game, 0, 0);
    press(game, 1);
  }

  @Test
  public void startShowsANewBoardAndPlaysTheStartSound() throws Exception {
    // After setup the game waits for a start cell, with no moves counted.
    assertEquals(2, game.state);
    assertEquals(0, game.clickCount);
    assertEquals(game.appDefine.boardSize, game.columns);
    assertEquals(game.appDefine.boardSize, game.rows);
    int[][] colors = board(game).getColors();
    for(int x = 1; x <= game.columns; ++x) {
      for(int y = 1; y <= game.rows; ++y) {
        assertTrue(colors[x][y] >= 0 && colors[x][y] < 6);
      }
    }
    // The shadow SoundPool records which resources were played.
    assertTrue(shadowOf(game.appDefine.soundPool).wasResourcePlayed(R.raw.start));
  }

  // A tall screen leaves room above the board.
  @Test
  @Config(qualifiers = "h640dp")
  public void touchChoosesTheStartCellOnTheBoardOnly() throws Exception {
    // 400 units below the top is past the 320-unit board, so the touch picks nothing.
    game.screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
        10, game.screen.offsetY + 400 * game.appDefine.scaleFactor, 0));
    assertFalse(game.startCellChosen);
    // Less than one cell above the board.
    assertTrue(game.screen.offsetY > 2);
    // Two pixels above the board, which is less than one cell, still picks nothing.
    game.screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
        10, game.screen.offsetY - 2, 0));
    assertFalse(game.startCellChosen);

    touch(game, 3, 2);
    assertTrue(game.startCellChosen);
    assertEquals(3, game.startColumn);
    assertEquals(2, game.startRow);
    FloodBoard board = board(game);
    // After the pick, the chosen cell's getRegions entry equals its colour.
    assertEquals(board.getColors()[4][3], board.getRegions()[4][3]);
  }

  @Test
  public void colorPressFloodsTheRegionAndStartsTheTimer() throws Exception {
    // A press before any start cell is chosen is ignored: state stays 2 and no move is counted.
    press(game, 0);
    assertEquals(2, game.state);
    assertEquals(0, game.clickCount);

    touch(game, 0, 0);
    // Adding 1 modulo 6 always gives a colour other than the cell's own, for example 5 becomes 0.
    int color = (board(game).getColors()[1][1] + 1) % 6;
    press(game, color);
    assertEquals(4, game.state);
    assertEquals(1, game.clickCount);
    assertEquals(color, board(game).getColors()[1][1]);
    // The chosen flag is cleared once play begins.
    assertFalse(game.startCellChosen);
    tick(1000);
    Field elapsed = GameScreen.class.getDeclaredField("elapsedMillis");
    elapsed.setAccessible(true);
    // The timer has counted at least the 1000 ms of looper time advanced.
    assertTrue(elapsed.getLong(game.screen) >= 1000);
  }

  @Test
  public void undoStepsBackOneBoardAndNeverPastTheFirst() throws Exception {
    touch(game, 0, 0);
    int[][] first = copy(board(game).getColors());
    press(game, (first[1][1] + 1) % 6);
    int[][] second = copy(board(game).getColors());
    press(game, (second[1][1] + 1) % 6);

    // Each undo brings back the board from before the latest remaining move and takes one click
    // off the count.
    game.undoButton.performClick();
    tick(100);
    assertEquals(1, game.clickCount);
    assertArrayEquals(second, board(game).getColors());
    game.undoButton.performClick();
    tick(100);
    assertEquals(0, game.clickCount);
    assertEquals(0, game.undoSteps);
    assertArrayEquals(first, board(game).getColors());
    // With no undo steps left, onClick drops the press, so the count and the index stay at 0.
    game.undoButton.performClick();
    tick(100);
    assertEquals(0, game.clickCount);
    assertEquals(0, screenField(game, "boardIndex"));
  }

  @Test
  public void fullHistoryDropsTheOldestBoard() throws Exception {
    // One cell of color 5 stays apart, so presses of colors 1 to 4 never clear the board.
    paintAll(game, 0);
    // With the default size 10, cell 10, 10 is the bottom-right corner; the rest of the board is
    // flooded with 1 to 4 in turn, never with 5, so it never clears.
    board(game).getColors()[10][10] = 5;
    touch(game, 0, 0);
    int[][][] shown = new int[game.limit + 2][][];
    for(int move = 0; move < game.limit + 2; ++move) {
      shown[move] = copy(board(game).getColors());
      press(game, move % 4 + 1);
    }
    // Twelve moves against a limit of ten: the index and undo steps stop at limit - 1, so the
    // oldest boards are gone.
    assertEquals(game.limit - 1, screenField(game, "boardIndex"));
    assertEquals(game.limit - 1, game.undoSteps);
    for(int step = 1; step < game.limit; ++step) {
      game.undoButton.performClick();
      tick(100);
      // The step-th undo brings back the board from before move 12 - step; for step 1 that is
      // shown[11].
      assertArrayEquals(shown[game.limit + 2 - step], board(game).getColors());
    }
    assertEquals(0, game.undoSteps);
    game.undoButton.performClick();
    tick(100);
    // Nine undos take 12 moves down to 3; the tenth press is dropped.
    assertEquals(3, game.clickCount);
  }

  @Test
  public void clearSavesTheStatisticsAndOffersNewGameRestartAndExit() throws Exception {
    game.appDefine.boardSize = 10;
    clear(game);
    // State 6 waits for the choice in the clear dialog.
    assertEquals(6, game.state);
    assertEquals(1, game.appDefine.smallClearCount);
    assertEquals(1, game.appDefine.smallClickCount);
    assertEquals(1, PreferenceManager.getDefaultSharedPreferences(game)
        .getInt("smallClearCount", 0));
    assertTrue(shadowOf(game.appDefine.soundPool).wasResourcePlayed(R.raw.clear));

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    FloodBoard saved = (FloodBoard)screenField(game, "initialBoard");
    int[][] original = copy(saved.getColors());
    // The neutral button replays the same initial board: back to state 2, no clicks, the same
    // colours.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    tick(100);
    assertEquals(2, game.state);
    assertEquals(0, game.clickCount);
    assertArrayEquals(original, board(game).getColors());

    clear(game);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    tick(100);
    assertEquals(2, game.state);
    assertNotSame(saved, screenField(game, "initialBoard"));

    clear(game);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
        .performClick();
    tick(100);
    assertTrue(game.isFinishing());
  }

  @Test
  public void clearUpdatesTheStatisticsOfItsBoardSize() throws Exception {
    ApplicationDefine app = game.appDefine;
    app.boardSize = 15;
    // State 0 makes the next tick deal a board at the new size.
    game.state = 0;
    tick(100);
    clear(game);
    assertEquals(1, app.mediumClearCount);
    assertEquals(1, app.mediumClickCount);
    // A size 15 clear goes to the medium counts and leaves the size-20-only record at its default.
    assertEquals(99999, app.leastClicks);

    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    app.boardSize = 20;
    game.state = 0;
    tick(100);
    paintAll(game, 0);
    // Cell 20, 20 keeps colour 2 alone; pressing 3 floods all the rest, and pressing 2 then joins
    // it, so the board clears in two clicks.
    board(game).getColors()[20][20] = 2;
    touch(game, 0, 0);
    press(game, 3);
    // 2000 ms of looper time between the presses keeps the game time between 2 and 3 seconds.
    tick(2000);
    press(game, 2);
    assertEquals(1, app.largeClearCount);
    assertEquals(2, app.largeClickCount);
    assertEquals(2, app.leastClicks);
    // Average clicks are stored times 100: 2 clicks over 1 game gives 200.
    assertEquals(200, app.averageClicks);
    assertTrue(app.fastestTime >= 2000 && app.fastestTime < 3000);
    assertEquals(app.fastestTime, app.totalTime);
    assertEquals(app.fastestTime, app.averageTime);
    // The last press joined just the one cell left apart.
    assertEquals(1, app.largestSpread);
    assertEquals(0, app.smallClearCount + app.smallClickCount);
  }

  @Test
  public void floodBoardCountsTheJoinedCellsAndSeesAUniformBoard() {
    FloodBoard board = new FloodBoard(game, 320, 320, 3, 3);
    int[][] colors = board.getColors();
    // layout[x][y] is written to colors[x + 1][y + 1], since the playable cells start at 1.
    int[][] layout = {{0, 1, 1}, {0, 2, 1}, {1, 1, 0}};
    for(int x = 0; x < 3; ++x) {
      for(int y = 0; y < 3; ++y) {
        colors[x + 1][y + 1] = layout[x][y];
      }
    }
    // Until selectCell runs, filling joins nothing and returns 0.
    assertEquals(0, board.fillColor(1));
    board.selectCell(true, 0, 0);
    // From cell 0, 0 the colour-0 region is 0, 0 and 1, 0; filling it with 1 joins 0, 1, 0, 2, 1,
    // 2, 2, 0 and 2, 1, which is 5 cells. Left out are 1, 1 (colour 2) and 2, 2 (colour 0).
    assertEquals(5, board.fillColor(1));
    assertFalse(board.isUniform());
    // Filling with 2 joins only 1, 1; repeating 2 joins nothing; filling with 0 joins 2, 2, and
    // then the whole board is one colour.
    assertEquals(1, board.fillColor(2));
    assertEquals(0, board.fillColor(2));
    assertEquals(1, board.fillColor(0));
    assertTrue(board.isUniform());
  }

  @Test
  public void optionsMenuExitClosesTheGame() {
    // Settings and Statistics are opened from this menu in their own tests.
    shadowOf(game).clickMenuItem(7);
    tick(100);
    // Finishing shows only after a tick, since the menu only sets state 7.
    assertTrue(game.isFinishing());
  }
}
