/*
 * A single manually run test that relies on TestApp.start having loaded and settled, so the decor
 * view is laid out before its texts are collected and it is drawn. The native graphics mode lets
 * the Canvas render real pixels into the bitmap that is saved as PNG.
 */
package com.pellelix.myciti;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a launcher does, under Robolectric: prints the visible texts of the first
 * screen and writes target/screenshot.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = TestApp.start().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Visible texts of the first screen:");
        for (String text : TestApp.texts(root)) {
            System.out.println("  " + text);
        }

        // A view that has not been laid out can report a width or height of zero, and createBitmap
        // rejects zero sizes, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        // The path is relative to the process's working directory, and try-with-resources closes
        // the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
