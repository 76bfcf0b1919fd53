/*
 * Robolectric run that resets the test setup and opens the splash screen as a fresh launch. It
 * prints the text of every visible text view to standard output, then renders the window to
 * target/start.png. Native graphics mode is needed for draw to produce real pixels.
 */
package com.melsaza.bangyourfriends;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches SplashActivity as the launcher does, prints its screen, saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.start();
        // The decor view covers the whole window, title area included.
        View screen = Host.splash().getWindow().getDecorView();
        print(screen);
        // setup() has already measured and laid out the window, so its width and height are
        // nonzero here.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Walks depth first, parent before children. isShown is false when any ancestor is hidden,
        // so text inside hidden groups is skipped even though those groups are still walked.
        if (view instanceof TextView && view.isShown())
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
