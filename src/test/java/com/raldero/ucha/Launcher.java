/*
 * Drives one start under Robolectric and writes the pixels of the last screen reached to a PNG;
 * the host's launch helpers do the activity work, and this class only chains the screens and
 * renders the final one.
 */
package com.raldero.ucha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: Robolectric, the Android host, launches the manifest's launcher activity as
 * Android does on a first launch, follows the screens that the app opens by itself and saves what
 * the screen shows to target/screen.png. Run with: mvn -q test -Dtest=Launcher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

	@Test
	public void start() throws Exception {
		Activity shown = launch();
		// Each intent that the current screen fires is started in turn, so the loop ends on the
		// screen that opens nothing more, when nextStarted gives null.
		for (Intent next = nextStarted(); next != null; next = nextStarted()) {
			shown = start(next);
		}
		View screen = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen shown: " + shown.getClass().getSimpleName() + ", saved to target/screen.png");
	}
}
