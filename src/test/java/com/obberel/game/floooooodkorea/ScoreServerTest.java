/*
 * Runs the app's score requests against a local HTTP server from ScoreServer. The JVM's http proxy
 * properties point at that server, so every plain HTTP GET the app makes reaches it whatever host
 * the URL names. The tests upload through Statistics, read each ranking kind through Ranking, and
 * check the error paths. startServerThread answers from a background thread through the main
 * looper, so waitFor polls while pumping the looper.
 */
package com.obberel.game.floooooodkorea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.ScoreServer;

// The game against the score server stand-in, reached through the proxy settings.
@RunWith(RobolectricTestRunner.class)
public class ScoreServerTest {
  HttpServer server;
  ApplicationDefine app;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system choose a free port, which is read back from the server's address.
    server = ScoreServer.start(0);
    // A loopback proxy makes HttpURLConnection send every plain HTTP request to the local server.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    // The same ApplicationDefine the activities get, so fields set here are seen by the frames.
    app = (ApplicationDefine)RuntimeEnvironment.getApplication();
  }

  @After
  public void stopServer() {
    server.stop(0);
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }

  static String get(String page) throws Exception {
    try(InputStream in = new URL("http://scores.example/flooooood/" + page).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static void upload(String aid, String name, int rank, int lc, int ac, long ft, long at, int ls)
      throws Exception {
    // The server answers OK with a newline, which the app's line reader sees as the single line
    // OK.
    assertEquals("OK\n", get("insert.php?aid=" + aid + "&name=" + name + "&lo=KR&ra=" + rank
        + "&lc=" + lc + "&ac=" + ac + "&ft=" + ft + "&at=" + at + "&ls=" + ls + "&fu=1.0"));
  }

  static void waitFor(BooleanSupplier done) throws Exception {
    // Waits up to 250 polls of 20 ms, five seconds in all, and runs posted callbacks each time so
    // the results reach the views.
    for(int i = 0; i < 250 && !done.getAsBoolean(); ++i) {
      Thread.sleep(20);
      GameTest.tick(0);
    }
    // Fails the test if the condition never came true in time.
    assertTrue(done.getAsBoolean());
  }

  Statistics uploadFromStatistics() throws Exception {
    Statistics stats = Robolectric.buildActivity(Statistics.class).setup().get();
    // Cleared so that a toast from before cannot end the wait.
    ShadowToast.reset();
    // The left button of Statistics starts the upload, and a toast marks its end whether it worked
    // or not.
    stats.findViewById(R.id.buttonLeft).performClick();
    waitFor(() -> ShadowToast.getLatestToast() != null);
    return stats;
  }

  Ranking openRanking(int kind) {
    // The SCORE_KIND extra is the button id of the ranking kind to show.
    return Robolectric.buildActivity(Ranking.class,
        app.createScreenIntent(3, app, null).putExtra("SCORE_KIND", kind)).setup().get();
  }

  @Test
  public void uploadSendsThePlayersScores() throws Exception {
    upload("other", "Eve", 2, 20, 2500, 90000, 120000, 30);
    app.username = "Ann Lee";
    app.leastClicks = 18;
    Statistics stats = uploadFromStatistics();
    assertEquals(stats.getString(R.string.textMsgUploadOk), ShadowToast.getTextOfLatestToast());
    String[] list = get("list_lc.php?sum=100&aid=" + app.loadDeviceId()).split("\n");
    // 18 clicks beat Eve's 20, so Ann is first and her position is 1.
    assertEquals(Arrays.asList("1", "Ann Lee", "18", "Eve", "20", "1"),
        Arrays.asList(list[0], list[1], list[2], list[5], list[6], list[8]));
  }

  @Test
  public void rankingsListBothPlayersInTheirKindsOrder() throws Exception {
    upload("other", "Eve", 2, 20, 2500, 90000, 120000, 30);
    // Uploaded under this device's id, so the ranking can report Ann's own position.
    upload(app.loadDeviceId(), "Ann", 1, 18, 2625, 80000, 130000, 25);
    String[] titles = app.getResources().getStringArray(R.array.rankTitles);
    // Each entry holds the kind's button id, the first name and value, the second name and value,
    // and Ann's position. Average clicks of 2500 show as 25.00, 80000 ms shows as 01:20.000, and
    // largest spread puts the larger value first.
    Object[][] kinds = {
        { R.id.buttonLeastestClicks, "Ann", "18", "Eve", "20", "1" },
        { R.id.buttonAverageClicks, "Eve", "25.00", "Ann", "26.25", "2" },
        { R.id.buttonFastestTime, "Ann", "01:20.000", "Eve", "01:30.000", "1" },
        { R.id.buttonAverageTime, "Eve", "02:00.000", "Ann", "02:10.000", "2" },
        { R.id.buttonLargestSpread, "Eve", "30", "Ann", "25", "2" } };
    for(Object[] kind : kinds) {
      Ranking ranking = openRanking((Integer)kind[0]);
      ListView list = (ListView)ranking.findViewById(R.id.listviewRanking);
      waitFor(() -> list.getAdapter() != null);
      for(int row = 0; row < 2; ++row) {
        Map<?, ?> item = (Map<?, ?>)list.getAdapter().getItem(row);
        assertEquals(String.valueOf(row + 1), item.get("rowid"));
        assertEquals(kind[1 + 2 * row], item.get("col_1"));
        assertEquals(kind[2 + 2 * row], item.get("col_2"));
        // col_3 holds the title for the uploaded rank: 1 for Ann and 2 for Eve.
        assertEquals(titles["Ann".equals(kind[1 + 2 * row]) ? 1 : 2], item.get("col_3"));
      }
      // The third row exists but is blank, from the empty strings that storeFetched leaves.
      assertEquals("", ((Map<?, ?>)list.getAdapter().getItem(2)).get("col_1"));
      assertEquals(ranking.getString(R.string.textMsgYourPosition) + kind[5],
          ((TextView)ranking.findViewById(R.id.bottomText)).getText().toString());
    }
  }

  @Test
  public void serverFailuresShowTheErrorMessages() throws Exception {
    Ranking ranking = openRanking(R.id.buttonLeastestClicks);
    TextView center = (TextView)ranking.findViewById(R.id.centerText);
    String error = ranking.getString(R.string.textMsgServerError);
    // Waiting for the first listing keeps its result from mixing with the requests below.
    waitFor(() -> ((ListView)ranking.findViewById(R.id.listviewRanking)).getAdapter() != null);

    // An answer other than 200, then an upload whose answer is not OK.
    app.pendingText = "http://scores.example/flooooood/missing.php";
    app.startServerThread(ranking.handler, ranking);
    waitFor(() -> error.equals(center.getText().toString()));
    center.setText("");
    // A list page as an upload: the body is not the single line OK, so it fails too.
    app.requestKind = 0;
    app.pendingText = "http://scores.example/flooooood/list_lc.php?sum=1&aid=x";
    app.startServerThread(ranking.handler, ranking);
    waitFor(() -> error.equals(center.getText().toString()));

    // With the server stopped, the connection fails and the exception path reports the error.
    server.stop(0);
    uploadFromStatistics();
    assertEquals(error, ShadowToast.getTextOfLatestToast());
    TextView down = (TextView)openRanking(R.id.buttonFastestTime).findViewById(R.id.centerText);
    waitFor(() -> error.equals(down.getText().toString()));
  }

  @Test
  public void listBodiesFillTheRowsAndTheOwnPosition() {
    app.columnCount = 2;
    app.positionIndex = 6;
    app.valueCount = 7;
    // Five lines give row values in slots 0 to 3, blanks in 4 and 5, and the position "5" in slot
    // 6.
    assertTrue(app.storeFetched(Arrays.asList("1", "Ann", "2", "Eve", "5")));
    assertArrayEquals(new String[] { "1", "Ann", "2", "Eve", "", "", "5" }, app.fetchedValues);
    // A single line means no rows, only the position.
    assertTrue(app.storeFetched(Collections.singletonList("-")));
    assertEquals("-", app.fetchedValues[6]);
    // No lines at all gives -1 row values, which is rejected.
    assertFalse(app.storeFetched(Collections.<String>emptyList()));
    // Three row values are not a multiple of 2 columns.
    assertFalse(app.storeFetched(Arrays.asList("1", "Ann", "2", "5")));
    // Eight row values are more than positionIndex 6 allows.
    assertFalse(app.storeFetched(Arrays.asList("1", "a", "2", "b", "3", "c", "4", "d", "5")));
    assertEquals(0, app.parseIntDigits(""));
    assertEquals(2625, app.parseIntDigits("2625"));
    assertEquals(3599999L, app.parseLongDigits("3599999"));
  }
}
