/*
 * Holds the state that the game and its frames share for the whole process: options, statistics,
 * rank titles, sounds, and one score server request at a time. onCreate reads every option and
 * statistic from the default SharedPreferences. Frames then change the public fields directly and
 * call saveOptions to write them all back. A server request is set up by filling requestKind and
 * pendingText, and for lists also columnCount, positionIndex and valueCount, before calling
 * startServerThread. That thread does an HTTP GET, shapes a list body through storeFetched into
 * fetchedValues, and posts the outcome to the frame's callbacks through the given Handler.
 */
package com.obberel.game.floooooodkorea;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

// Application state shared by the game and its frames: options, statistics, sounds, rank titles
// and the score server thread.
public final class ApplicationDefine extends Application {
  // Cleared games for each rank title.
  private static final int RANK_STEP = 10;
  // Screen width over the 320-unit design width.
  public float scaleFactor = 1.0f;
  // Start cell marker.
  public Bitmap startBitmap;
  // Options.
  public int boardSize;
  /**
   * A volume from 0 to 1, passed to SoundPool.play for both channels; it is not used while
   * followSystemSound is set.
   */
  public float soundVolume;
  public boolean followSystemSound;
  public final int[] defaultColors = {
      0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFFFB8C00 };
  /**
   * Filled in onCreate from the stored colours, falling back to defaultColors; index i is the
   * colour that randomColorIndex returns as i.
   */
  public final int[] boardColors = new int[6];
  public String username;
  // Statistics. The least clicks and the times count only size 20 boards.
  public int smallClearCount;
  public int mediumClearCount;
  public int largeClearCount;
  public long smallClickCount;
  public long mediumClickCount;
  public long largeClickCount;
  public int leastClicks;
  // Average clicks times 100.
  public int averageClicks;
  /**
   * Milliseconds; the default of 3600000 is one hour, so formatTime shows it as 60:00.000 until a
   * first size 20 clear replaces it.
   */
  public long fastestTime;
  public long totalTime;
  public long averageTime;
  public int largestSpread;
  // Rank title index, and cleared games to the next title.
  public int rankIndex;
  public int rankGap;
  private String[] rankTitles;
  // Sounds.
  SoundPool soundPool;
  public int startSoundId;
  public int clearSoundId;
  // Score server request: 0 upload, 1 list; the URL; the list's shape and values.
  public int requestKind;
  public String pendingText;
  public int columnCount;
  public int fetchRows;
  /**
   * Slot in fetchedValues that takes the last line of a list body; storeFetched rejects bodies
   * with more row values than this, and it must be below valueCount.
   */
  public int positionIndex;
  public int valueCount;
  public String[] fetchedValues;

  private SharedPreferences pref;
  private final Random random = new Random();

  // Load options and statistics, and the sounds.
  @Override
  public void onCreate() {
    super.onCreate();
    pref = PreferenceManager.getDefaultSharedPreferences(this);
    boardSize = pref.getInt("boardSize", 10);
    soundVolume = pref.getFloat("soundVolume", 1.0f);
    followSystemSound = pref.getBoolean("followSystemSound", false);
    for(int i = 0; i < 6; ++i) {
      boardColors[i] = pref.getInt("boardColor" + i, defaultColors[i]);
    }
    username = pref.getString("username", "");
    smallClearCount = pref.getInt("smallClearCount", 0);
    mediumClearCount = pref.getInt("mediumClearCount", 0);
    largeClearCount = pref.getInt("largeClearCount", 0);
    smallClickCount = pref.getLong("smallClickCount", 0);
    mediumClickCount = pref.getLong("mediumClickCount", 0);
    largeClickCount = pref.getLong("largeClickCount", 0);
    // Above any real result, so that the first clear counts.
    leastClicks = pref.getInt("leaseTestClicks", 99999);
    fastestTime = pref.getLong("fastestTime", 3600000L);
    averageClicks = pref.getInt("averageClicks", 0);
    totalTime = pref.getLong("totalTime", 0);
    averageTime = pref.getLong("averageTime", 0);
    largestSpread = pref.getInt("largestSpread", 0);
    // updateRankTitle indexes this array, and its length sets the top title.
    rankTitles = getResources().getStringArray(R.array.rankTitles);

    // Two streams let the start and clear sounds overlap; load returns the ids at once while the
    // samples load in the background.
    soundPool = new SoundPool.Builder().setMaxStreams(2).build();
    startSoundId = soundPool.load(this, R.raw.start, 1);
    clearSoundId = soundPool.load(this, R.raw.clear, 1);
  }

  // Store options and statistics.
  public void saveOptions() {
    // commit writes synchronously, so the values are stored before the calling frame goes on, for
    // example before it finishes.
    SharedPreferences.Editor editor = pref.edit();
    for(int i = 0; i < 6; ++i) {
      editor.putInt("boardColor" + i, boardColors[i]);
    }
    // Every option and statistic goes in the same commit, so the stored values always come from
    // one moment.
    editor.putInt("boardSize", boardSize)
        .putFloat("soundVolume", soundVolume)
        .putBoolean("followSystemSound", followSystemSound)
        .putString("username", username)
        .putInt("smallClearCount", smallClearCount)
        .putInt("mediumClearCount", mediumClearCount)
        .putInt("largeClearCount", largeClearCount)
        .putLong("smallClickCount", smallClickCount)
        .putLong("mediumClickCount", mediumClickCount)
        .putLong("largeClickCount", largeClickCount)
        .putInt("leaseTestClicks", leastClicks)
        .putLong("fastestTime", fastestTime)
        .putInt("averageClicks", averageClicks)
        .putLong("totalTime", totalTime)
        .putLong("averageTime", averageTime)
        .putInt("largestSpread", largestSpread)
        .commit();
  }

  // Board color index 0..5.
  public int randomColorIndex() {
    return random.nextInt(6);
  }

  // Play a loaded sound at the chosen volume, or at the device's media volume.
  public void playSound(int soundId) {
    float volume = soundVolume;
    if(followSystemSound) {
      AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
      // The float cast keeps the ratio from being cut to 0 by integer division; for example, media
      // volume 7 of 15 gives about 0.47.
      volume = (float)audio.getStreamVolume(AudioManager.STREAM_MUSIC)
          / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
    // Priority 1, no loop, normal playback rate.
    soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
  }

  // Milliseconds as mm:ss.SSS.
  public static String formatTime(long millis) {
    // Minutes are not wrapped at 60; for example, 83456 ms gives 01:23.456.
    return String.format(Locale.US, "%02d:%02d.%03d",
        millis / 60000, millis / 1000 % 60, millis % 1000);
  }

  // Title for rankIndex. With recount set, rankIndex and rankGap come from the cleared games
  // first: one title per RANK_STEP clears, the last title the top.
  public String updateRankTitle(boolean recount) {
    if(recount) {
      int cleared = smallClearCount + mediumClearCount + largeClearCount;
      // Example: with 25 clears and five titles, rankIndex is 25 / 10 = 2 and rankGap is 3 * 10 -
      // 25 = 5; with 60 clears the index is capped at 4 and the gap is 0.
      rankIndex = Math.min(cleared / RANK_STEP, rankTitles.length - 1);
      rankGap = (rankIndex == rankTitles.length - 1) ? 0 : (rankIndex + 1) * RANK_STEP - cleared;
    }
    // Without recount this returns the title for the last computed rankIndex, which is 0 until a
    // recount runs.
    return rankTitles[rankIndex];
  }

  // Intent for screen 1 Settings, 2 Statistics or 3 Ranking.
  public Intent createScreenIntent(int screen, Context context, Bundle extras) {
    // Any screen number other than 1 or 2, not only 3, yields Ranking.
    Intent intent = new Intent(context,
        screen == 1 ? Settings.class : screen == 2 ? Statistics.class : Ranking.class);
    if(extras != null) {
      intent.putExtras(extras);
    }
    return intent;
  }

  // GET pendingText on a background thread, then run the frame's onRequestSucceeded on success or
  // its onRequestFailed on failure, on the UI thread.
  public void startServerThread(final Handler handler, final BaseFrame frame) {
    // The request fields are copied before the thread starts, so a frame may set up its next
    // request without changing the one in flight.
    final int kind = requestKind;
    final String address = pendingText;
    new Thread(new Runnable() {
      public void run() {
        boolean success = false;
        try {
          HttpURLConnection connection = (HttpURLConnection)new URL(address).openConnection();
          try {
            // Any answer other than 200 leaves success false, but the connection is still closed
            // and the failure callback still runs.
            if(connection.getResponseCode() == 200) {
              BufferedReader reader = new BufferedReader(new InputStreamReader(
                  connection.getInputStream(), StandardCharsets.UTF_8));
              List<String> lines = new ArrayList<String>();
              String line;
              while((line = reader.readLine()) != null) {
                lines.add(line);
              }
              // An upload succeeds only when the body is exactly the single line OK (readLine
              // drops a trailing newline); any other kind goes through storeFetched.
              success = (kind == 0) ? lines.equals(Arrays.asList("OK")) : storeFetched(lines);
            }
          } finally {
            connection.disconnect();
          }
        } catch(Exception e) {
          success = false;
        }
        final boolean result = success;
        // The result is posted to the handler so the callbacks run on its looper; BaseFrame gives
        // the main looper, so frames may touch views there.
        handler.post(new Runnable() {
          public void run() {
            if(result) {
              frame.onRequestSucceeded();
            } else {
              frame.onRequestFailed();
            }
          }
        });
      }
    }).start();
  }

  // Rows of columnCount values into fetchedValues, the last line (the player's own position) into
  // positionIndex, and empty strings elsewhere. False when the lines make no such list.
  boolean storeFetched(List<String> lines) {
    // The last line is the player's position; every line before it is a row value.
    int rowValues = lines.size() - 1;
    // Example with columnCount 2 and positionIndex 6: five lines give 4 row values, which is even
    // and not above 6, so they are taken. No lines give -1 and are rejected.
    if(rowValues < 0 || rowValues % columnCount != 0 || rowValues > positionIndex) {
      return false;
    }
    // Slots between the last row value and positionIndex stay empty strings, so a short list
    // leaves blank rows after the real ones.
    String[] values = new String[valueCount];
    Arrays.fill(values, "");
    for(int i = 0; i < rowValues; ++i) {
      values[i] = lines.get(i);
    }
    values[positionIndex] = lines.get(rowValues);
    // fetchedValues is replaced only on success; a rejected body leaves the previous array in
    // place.
    fetchedValues = values;
    return true;
  }

  // The number that the digits of a field spell; 0 for an empty field.
  public int parseIntDigits(String field) {
    // The cast keeps only the low 32 bits, so digit strings beyond the int range wrap.
    return (int)parseLongDigits(field);
  }

  public long parseLongDigits(String field) {
    // Non-digit characters are skipped, so 2,625 gives 2625 and 25.00 gives 2500; a value past the
    // long range wraps without error.
    long value = 0;
    for(char c : field.toCharArray()) {
      if(c >= '0' && c <= '9') {
        value = value * 10 + (c - '0');
      }
    }
    return value;
  }

  // An id made once and kept in the preferences.
  public String loadDeviceId() {
    String id = pref.getString("deviceId", null);
    if(id == null) {
      // A random UUID without its dashes gives 32 hex characters; once stored, every later call
      // returns the same id.
      id = UUID.randomUUID().toString().replace("-", "");
      pref.edit().putString("deviceId", id).commit();
    }
    return id;
  }

  public String encodeUsername() {
    // Percent-encodes the name for use in a URL query, so a space becomes %20.
    return Uri.encode(username);
  }

  public String encodeCountry() {
    // Country code of the device's default locale, which can be empty.
    return Uri.encode(Locale.getDefault().getCountry());
  }

  public String buildVersionTag() {
    try {
      // Any failure to read the package info gives the tag "0".
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch(Exception e) {
      return "0";
    }
  }
}
