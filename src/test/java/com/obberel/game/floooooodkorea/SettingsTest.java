/*
 * Drives the Settings screen under Robolectric and checks that each control writes its option into
 * the shared ApplicationDefine and that the game reflects it. The first test opens Settings from
 * the game's menu item 1 while the game is paused. It changes volume, board size and one colour,
 * then resumes the game and checks the result. Finally it resets those fields and calls onCreate,
 * so it can check they come back. The second test clicks every control on a standalone Settings
 * and checks the matching field, using pickRed to answer each colour dialog.
 */
package com.obberel.game.floooooodkorea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  // Touch the colour picker's hue strip at its left end: pure red.
  static void pickRed() {
    GameTest.tick(0);
    // Takes the newest dialog, which the caller opened with a colour button, and sends one
    // ACTION_UP at x=0, y=0 to the first child of its content view; the assert below requires that
    // this single up event both picks the colour and closes the dialog.
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((ViewGroup)dialog.findViewById(android.R.id.content)).getChildAt(0)
        .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    assertFalse(dialog.isShowing());
  }

  @Test
  public void settingsChangeTheGameAndSurviveARestart() {
    ActivityController<FloooooodGame> controller =
        Robolectric.buildActivity(FloooooodGame.class).setup();
    FloooooodGame game = controller.get();
    ApplicationDefine app = game.appDefine;
    GameTest.tick(100);
    // Menu item 1 is expected to start Settings; its started intent is passed to buildActivity so
    // Settings receives what the game sent.
    shadowOf(game).clickMenuItem(1);
    // The game is paused while Settings is open and resumed afterwards; the asserts after resume
    // expect the new options to be in effect by then.
    controller.pause();
    Settings settings = Robolectric.buildActivity(Settings.class,
        shadowOf(game).getNextStartedActivity()).setup().get();
    settings.findViewById(R.id.radioSound50).performClick();
    settings.findViewById(R.id.radioBoardMedium).performClick();
    // button3 edits the third board colour, index 2, which is why colorButtons[2] is checked after
    // resume.
    settings.findViewById(R.id.button3).performClick();
    pickRed();
    settings.findViewById(R.id.buttonLeft).performClick();
    assertTrue(settings.isFinishing());

    ShadowSoundPool sounds = shadowOf(app.soundPool);
    // Clearing earlier playbacks makes get(0) below the start sound played after resume, not one
    // from the first launch.
    sounds.clearPlayed();
    controller.resume();
    GameTest.tick(100);
    // The medium board gives 15 columns; the other test shows the large board gives 20.
    assertEquals(15, game.columns);
    assertEquals(0.5f, sounds.getResourcePlaybacks(R.raw.start).get(0).leftVolume, 0);
    assertEquals(Color.RED, ((ColorDrawable)game.colorButtons[2].getBackground()).getColor());

    // Overwrites the three options, then reruns onCreate; getting the Settings values back shows
    // they were stored and reloaded, not just kept in memory.
    app.soundVolume = 1;
    app.boardSize = 10;
    app.boardColors[2] = 0;
    app.onCreate();
    assertEquals(0.5f, app.soundVolume, 0);
    assertEquals(15, app.boardSize);
    assertEquals(Color.RED, app.boardColors[2]);
  }

  @Test
  public void eachControlSetsItsOwnOption() {
    ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
    Settings settings = controller.get();
    ApplicationDefine app = (ApplicationDefine)settings.getApplication();
    int[] radios = { R.id.radioSoundOff, R.id.radioSound25, R.id.radioSound50,
        R.id.radioSound75, R.id.radioSound100 };
    // Radio i sets volume i * 0.25, e.g. radioSound75 at i = 3 gives 0.75 and radioSoundOff gives
    // 0.
    for(int i = 0; i < radios.length; ++i) {
      settings.findViewById(radios[i]).performClick();
      assertEquals(i * 0.25f, app.soundVolume, 0);
    }
    int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
        R.id.button6 };
    for(int i = 0; i < buttons.length; ++i) {
      // The clone is taken before the click, so the array compare proves button i changes only
      // slot i and leaves the other five colours alone.
      int[] expected = app.boardColors.clone();
      expected[i] = Color.RED;
      settings.findViewById(buttons[i]).performClick();
      pickRed();
      assertArrayEquals(expected, app.boardColors);
    }
    settings.findViewById(R.id.defaultcolor).performClick();
    assertArrayEquals(app.defaultColors, app.boardColors);

    settings.findViewById(R.id.tbFollowSystem).performClick();
    assertTrue(app.followSystemSound);
    AudioManager audio = (AudioManager)settings.getSystemService(Context.AUDIO_SERVICE);
    // With followSystemSound on, playback volume must equal the music stream's fraction; if max
    // were 15, the stream is set to 5 and 5/15 ≈ 0.3333 is expected, using the same integer
    // division on both sides.
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 3, 0);
    app.playSound(app.clearSoundId);
    assertEquals((float)(max / 3) / max,
        shadowOf(app.soundPool).getResourcePlaybacks(R.raw.clear).get(0).leftVolume, 0.0001f);

    // restartPending is static and may be left true by earlier code, so it is cleared first to
    // prove the large-board click sets it.
    FloooooodGame.restartPending = false;
    settings.findViewById(R.id.radioBoardLarge).performClick();
    assertTrue(FloooooodGame.restartPending);
    assertEquals(20, app.boardSize);
  }
}
