/*
 * Runs the launcher's home screen under Robolectric and reports what it shows, as a manual run
 * rather than an assertion. The class-level hooks start the server once before the test and stop
 * it afterwards, reusing MainActivityTest's helpers. The test walks the visible view tree to print
 * each non-empty text, then draws the same decor view into a PNG.
 */
package com.torratix.im.chat.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torratix.im.ImApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README; surefire runs it only when named): starts the stand-in server, then the
 * launcher's MainActivity under Robolectric; prints the texts it shows and saves target/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    /**
     * Runs once before the only test, so the home screen can reach the server while it starts up.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        MainActivityTest.startServer();
    }

    /**
     * Pairs with startServer so the server never outlives this class.
     */
    @AfterClass
    public static void stopServer() {
        MainActivityTest.stopServer();
    }

    @Test
    public void start() throws Exception {
        // The decor view is the window's root, so both the text walk and the bitmap cover the
        // whole window, not just the content area.
        View screen = MainActivityTest.launchHome().getWindow().getDecorView();
        System.out.println("=== MainActivity shows ===");
        printTexts(screen);
        // Sized from the laid-out decor view; Bitmap.createBitmap throws if either dimension is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/main-activity.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== saved target/main-activity.png ===");
    }

    private static void printTexts(View view) throws IOException {
        // Returning here skips the whole subtree, so children of an invisible or gone parent are
        // never printed even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Also matches TextView subclasses such as buttons and edit fields; empty texts are left
        // out to keep the output short.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Depth-first in child order, so the printed lines follow the view tree's order, not where
        // the views sit on screen.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
