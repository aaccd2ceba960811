/*
 * Checks the Statistics screen against scores put straight into the game's ApplicationDefine, then
 * checks the rank-title rule on its own. The first test sets counts, times and a name, and opens
 * Statistics from the game's menu item 2. It compares every shown text and each button's toast,
 * dialog or started intent. The second test feeds medium clear counts to updateRankTitle and
 * checks the returned title, rankIndex and rankGap. The helpers read a TextView's text and answer
 * the latest name dialog.
 */
package com.obberel.game.floooooodkorea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
  static String text(Statistics stats, int id) {
    return ((TextView)stats.findViewById(id)).getText().toString();
  }

  /**
   * Types the name into the newest alert dialog's username_edit, presses the given button, then
   * runs GameTest.tick(0) before the caller checks the result.
   */
  static void setName(String name, int button) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText)dialog.findViewById(R.id.username_edit)).setText(name);
    dialog.getButton(button).performClick();
    GameTest.tick(0);
  }

  @Test
  public void statisticsShowTheSavedScoresAndEachButtonWorks() {
    FloooooodGame game = Robolectric.buildActivity(FloooooodGame.class).setup().get();
    ApplicationDefine app = game.appDefine;
    // Expected texts follow from these values: clears 3 + 4 + 5 = 12 and clicks 30 + 40 + 50 =
    // 120; averageClicks 1025 shows as 10.25; times in milliseconds show as mm:ss.SSS, so 61234 is
    // 01:01.234 and 75000 is 01:15.000.
    app.smallClearCount = 3;
    app.mediumClearCount = 4;
    app.largeClearCount = 5;
    app.smallClickCount = 30;
    app.mediumClickCount = 40;
    app.largeClickCount = 50;
    app.leastClicks = 7;
    app.averageClicks = 1025;
    app.fastestTime = 61234;
    app.averageTime = 75000;
    app.largestSpread = 42;
    app.username = "Ann";
    shadowOf(game).clickMenuItem(2);
    Statistics stats = Robolectric.buildActivity(Statistics.class,
        shadowOf(game).getNextStartedActivity()).setup().get();
    String[] titles = stats.getResources().getStringArray(R.array.rankTitles);
    // Title index 1 and the rank toast's 8 match 12 clears under the ten-per-title rule of the
    // second test: 12 / 10 = 1, and 20 - 12 = 8 clears to the next title.
    assertArrayEquals(new String[] { titles[1], "Ann", "12", "120", "7", "10.25", "01:01.234",
        "01:15.000", "42", "1.0" }, new String[] { text(stats, R.id.yourRank),
        text(stats, R.id.yourName), text(stats, R.id.totalClear), text(stats, R.id.totalClicks),
        text(stats, R.id.leastestClicks), text(stats, R.id.averageClicks),
        text(stats, R.id.fastestTime), text(stats, R.id.averageTime),
        text(stats, R.id.largestSpread), text(stats, R.id.statNowVersion) });

    stats.findViewById(R.id.buttonRankDetail).performClick();
    assertEquals(stats.getString(R.string.msgYourRank, 8), ShadowToast.getTextOfLatestToast());
    stats.findViewById(R.id.buttonTotalClear).performClick();
    assertEquals(stats.getString(R.string.msgClearedGames, 3, 4, 5),
        ShadowToast.getTextOfLatestToast());
    stats.findViewById(R.id.buttonTotalClicks).performClick();
    assertEquals(stats.getString(R.string.msgTotalClicks, 30, 40, 50),
        ShadowToast.getTextOfLatestToast());

    // The positive button stores the name and updates the screen; blanking username and rerunning
    // onCreate shows "Bob" was saved, and the negative button afterwards must change neither the
    // field nor the text.
    stats.findViewById(R.id.buttonName).performClick();
    setName("Bob", DialogInterface.BUTTON_POSITIVE);
    assertEquals("Bob", text(stats, R.id.yourName));
    app.username = "";
    app.onCreate();
    assertEquals("Bob", app.username);
    stats.findViewById(R.id.buttonName).performClick();
    setName("Zed", DialogInterface.BUTTON_NEGATIVE);
    assertEquals("Bob", app.username);
    assertEquals("Bob", text(stats, R.id.yourName));

    stats.findViewById(R.id.buttonUpdateHistory).performClick();
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

    stats.findViewById(R.id.buttonSendEmail).performClick();
    // Mail is sent through a chooser, so the mail intent with subject and address is read from its
    // EXTRA_INTENT.
    Intent chooser = shadowOf(stats).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(stats.getString(R.string.statEmailSubject),
        mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertArrayEquals(new String[] { stats.getString(R.string.obberelEmail) },
        mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    // Both buttons start an intent whose data string is the matching string resource.
    stats.findViewById(R.id.buttonMoreGames).performClick();
    assertEquals(stats.getString(R.string.obberelMarket),
        shadowOf(stats).getNextStartedActivity().getDataString());
    stats.findViewById(R.id.buttonGoBlog).performClick();
    assertEquals(stats.getString(R.string.obberelBlog),
        shadowOf(stats).getNextStartedActivity().getDataString());

    stats.findViewById(R.id.buttonRight).performClick();
    assertTrue(stats.isFinishing());
  }

  @Test
  public void rankTitleStepsEveryTenClearsUpToTheTop() {
    ApplicationDefine app = (ApplicationDefine)RuntimeEnvironment.getApplication();
    String[] titles = app.getResources().getStringArray(R.array.rankTitles);
    int top = titles.length - 1;
    // Rows are {mediumClearCount, expected index, expected gap}: 0 gives 0 and 10, 9 gives 0 and
    // 1, 10 gives 1 and 10, and from top * 10 up the index stays at top with gap 0; with five
    // titles, top is 4 and 39 clears give index 3, gap 1.
    int[][] clearsIndexGap = { { 0, 0, 10 }, { 9, 0, 1 }, { 10, 1, 10 },
        { top * 10 - 1, top - 1, 1 }, { top * 10, top, 0 }, { top * 10 + 50, top, 0 } };
    for(int[] c : clearsIndexGap) {
      app.mediumClearCount = c[0];
      assertEquals(titles[c[1]], app.updateRankTitle(true));
      assertEquals(c[1], app.rankIndex);
      assertEquals(c[2], app.rankGap);
    }
    // The count is still top * 10 + 50, yet titles[3] is expected, so with false the title comes
    // from the set rankIndex without recounting.
    app.rankIndex = 3;
    assertEquals(titles[3], app.updateRankTitle(false));
  }
}
