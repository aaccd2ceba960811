/*
 * Launches the game on a 360x640dp xhdpi screen with native graphics and saves the drawn window as
 * target/start.png.
 */
package com.obberel.game.floooooodkorea;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Starts the game as a phone does and writes the window to target/start.png. Skipped by mvn test;
// run it with mvn test -Dtest=StartGame.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartGame {
  @Test
  public void start() throws Exception {
    FloooooodGame game =
        Robolectric.buildActivity(FloooooodGame.class).create().start().resume().visible().get();
    // Half a second of looper time lets delayed work posted during start-up run before the window
    // is drawn.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    View window = game.getWindow().getDecorView();
    int width = game.getResources().getDisplayMetrics().widthPixels;
    int height = game.getResources().getDisplayMetrics().heightPixels;
    // The decor view is measured and laid out at exactly the display size so it fills the bitmap;
    // at xhdpi, 360x640dp is 720x1280 pixels.
    window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    window.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    // FileOutputStream fails if the target folder does not exist; the quality 100 has no effect
    // for PNG, which is lossless.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
