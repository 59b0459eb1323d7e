/*
 * Renders the started activity off screen with Robolectric's native graphics, so the drawing is
 * real pixels and not a no-op. The decor view is drawn onto an ARGB_8888 bitmap the size of its
 * laid-out window and written as a PNG. The target directory must already exist in the working
 * directory, or FileOutputStream throws.
 */
package com.ralbenor.asnerjgn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in Robolectric, its host here, and writes its window to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    View window = Robolectric.buildActivity(MybabyphoneActivity.class).setup().get().getWindow()
        .getDecorView();
    // Runs the pending main-looper tasks, such as the ad stubs' callbacks, so the drawn window
    // shows their outcome.
    shadowOf(Looper.getMainLooper()).idle();
    Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(screen));
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      // PNG is lossless, so the quality value of 100 has no effect on the output.
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("The app's screen is in target/screen.png");
  }
}
