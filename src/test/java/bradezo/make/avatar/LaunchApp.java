/*
 * Launch check under Robolectric. It builds Start and follows the intent Start fires to Main. It
 * then checks that Main's drawing area has a size and renders Main's whole window into a PNG.
 */
package bradezo.make.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: Start, then the Main that Start opens; writes a PNG of Main's
 * window to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp
{
	@Test
	public void startOpensMainWithItsDrawingArea() throws Exception
	{
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// Start launches Main by itself during setup, so the next started intent shows what Start
		// opened, and its component must name Main.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());

		// Main is built from the intent Start fired. visible() attaches the window so that views
		// are measured and laid out before their sizes are read.
		Main main = Robolectric.buildActivity(Main.class, next).setup().visible().get();
		View puzzle = main.findViewById(R.id.puzzle);
		assertTrue("Main has no drawing area", puzzle.getWidth() > 0 && puzzle.getHeight() > 0);

		View window = main.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// The target folder has to exist already, or opening the stream throws.
		try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png")))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
