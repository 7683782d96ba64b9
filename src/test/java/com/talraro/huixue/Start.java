/*
 * Renders the main screen once for inspection. After the server and DAOs are set up, it launches
 * MainActivity and lets background loading run for three seconds. It then walks the view tree,
 * printing every visible non-empty text, draws the decor view into a bitmap and writes that bitmap
 * out as a PNG.
 */
package com.talraro.huixue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not a test; left out of the test run): launches MainActivity in Robolectric with the stub server
 * in the same run, prints the texts the screen shows and saves a screenshot to target/start.png.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.setUp();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Three seconds of looper and background time let the tabs' network content appear before
		// anything is read.
		TestSupport.settle(3000);
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
		print(root);
		// Native graphics mode makes draw produce real pixels, sized to the configured 360x640 dp
		// xhdpi screen.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: target/start.png");
	}

	private static void print(View view) {
		// A hidden view also hides its whole subtree, so the walk stops there.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are skipped so only visible labels are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
