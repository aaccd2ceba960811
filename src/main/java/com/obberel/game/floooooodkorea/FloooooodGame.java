/*
 * Launcher activity that builds its layout in code: the GameScreen on top, taking the free height,
 * and a row of six colour buttons plus a wider undo button. onCreate sets the shared scale factor
 * and the scaled start marker before the screen is created. Clicks only set flags and
 * selectedIndex for the screen's next update; handleClick and handleUndo clear those flags. While
 * resumed, a self-reposting runnable on the main looper runs update then invalidate every TICK ms.
 * The options menu opens Settings or Statistics, or sets the exit state for a later tick to act
 * on.
 */
package com.obberel.game.floooooodkorea;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

// Launcher activity: runs GameScreen above the six colour buttons and the undo button.
public final class FloooooodGame extends Activity implements View.OnClickListener {
  // Milliseconds between two updates.
  private static final int TICK = 30;
  // Set when the board size changes, so the next resume starts a new board.
  static boolean restartPending;
  // Application state.
  ApplicationDefine appDefine;
  // 0 new board, 1 replay, 2 choose start cell, 3 start timer, 4 play, 5 clear, 6 wait, 7 exit.
  int state;
  // Boards kept in the undo history.
  final int limit = 10;
  // Moves made.
  int clickCount;
  // Undo steps left.
  int undoSteps;
  // Color of the pending press.
  int selectedIndex;
  // A color press waits for the next update.
  boolean clicked;
  // An undo press waits for the next update.
  boolean undoPressed;
  // A start cell is chosen.
  boolean startCellChosen;
  // Board columns and rows, chosen start cell column and row, last spread.
  int columns;
  int rows;
  int startColumn;
  int startRow;
  int lastSpread;
  // Screen and buttons.
  GameScreen screen;
  Button[] colorButtons;
  Button undoButton;
  // Runs update then draw at every tick on the UI thread.
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Posts itself again after each run; onPause removes it, so no updates or draws happen while
   * paused.
   */
  private final Runnable tick = new Runnable() {
    public void run() {
      screen.update();
      screen.invalidate();
      handler.postDelayed(this, TICK);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appDefine = (ApplicationDefine)getApplication();
    // Screen width in 320-unit design steps; 1080 px gives 3.375.
    appDefine.scaleFactor = getResources().getDisplayMetrics().widthPixels / 320.0f;
    // The start marker is 16 design units square, 54 px at scale 3.375.
    int markerSize = (int)(16 * appDefine.scaleFactor);
    appDefine.startBitmap = Bitmap.createScaledBitmap(
        BitmapFactory.decodeResource(getResources(), R.drawable.start), markerSize, markerSize, true);
    screen = new GameScreen(this, this);

    LinearLayout buttons = new LinearLayout(this);
    colorButtons = new Button[6];
    for(int i = 0; i < 6; ++i) {
      colorButtons[i] = new Button(this);
      // The tag carries the colour index 0 to 5 that onClick reads back into selectedIndex.
      colorButtons[i].setTag(i);
      colorButtons[i].setOnClickListener(this);
      // Width 0 with weights shares the row: six colours at 1 and undo at 1.5 make 7.5, so each
      // colour gets 2/15 of the width and undo 1/5.
      buttons.addView(colorButtons[i], new LinearLayout.LayoutParams(0, -2, 1));
    }
    undoButton = new Button(this);
    undoButton.setText(R.string.buttonUndo);
    undoButton.setOnClickListener(this);
    buttons.addView(undoButton, new LinearLayout.LayoutParams(0, -2, 1.5f));

    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    // Height 0 with weight 1 gives the screen all the height left above the button row.
    root.addView(screen, new LinearLayout.LayoutParams(-1, 0, 1));
    root.addView(buttons);
    setContentView(root);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The flag is static so another screen can set it; state 0 makes the next update begin a new
    // board at the current size.
    if(restartPending) {
      restartPending = false;
      state = 0;
    }
    for(int i = 0; i < 6; ++i) {
      // Reapplied on every resume so colours changed in Settings show on return.
      colorButtons[i].setBackgroundColor(appDefine.boardColors[i]);
    }
    // The first update runs now, before the first draw.
    tick.run();
  }

  @Override
  protected void onPause() {
    // Removed before super.onPause so no tick is left pending while paused.
    handler.removeCallbacks(tick);
    super.onPause();
  }

  // Color and undo buttons.
  @Override
  public void onClick(View v) {
    if(v == undoButton) {
      // Undo is accepted only during play with steps left; otherwise the press is dropped.
      if(state == 4 && undoSteps > 0) {
        undoPressed = true;
      }
      return;
    }
    // The first colour press after a start cell is chosen moves on to state 3 and also counts as a
    // move; without a chosen cell, or outside play, presses are ignored.
    if(state == 2 && startCellChosen) {
      state = 3;
    } else if(state != 4) {
      return;
    }
    selectedIndex = (Integer)v.getTag();
    clicked = true;
  }

  // Take the pending color press and count the move.
  void handleClick() {
    clicked = false;
    ++clickCount;
  }

  // Take the pending undo press.
  void handleUndo() {
    undoPressed = false;
  }

  // Item ids are the screen numbers of createScreenIntent, and the exit state.
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Ids 1 and 2 are the Settings and Statistics numbers for createScreenIntent; 7 is the exit
    // state.
    menu.add(0, 1, 0, R.string.menuSettings);
    menu.add(0, 2, 0, R.string.menuStatistics);
    menu.add(0, 7, 0, R.string.menuExit);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the state is set here; closing the activity happens on a later tick.
    if(item.getItemId() == 7) {
      state = 7;
    } else {
      startActivity(appDefine.createScreenIntent(item.getItemId(), this, null));
    }
    return true;
  }
}
