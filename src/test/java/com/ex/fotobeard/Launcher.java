/*
 * Reuses StarsTest.open to go through the real launch path, then draws the editor window's decor
 * view into an ARGB bitmap of its current size and saves it.
 */
package com.ex.fotobeard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from MainActivity, answers its image request with the file given as -Dphoto,
 * and writes the editor's screen to target/screen.png. Not a *Test, so a plain mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		// Without -Dphoto, getProperty gives null and new File(null) throws NullPointerException;
		// a missing file makes open return null, which also fails here.
		View screen = StarsTest.open(new File(System.getProperty("photo"))).get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
