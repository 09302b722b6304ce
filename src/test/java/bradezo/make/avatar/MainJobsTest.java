/*
 * Drives the avatar editor end to end under Robolectric on a 360 by 640 dp screen at xxhdpi, which
 * is 1080 by 1920 pixels. Before each test, Main's static permission and exit flags are reset,
 * Start is launched and Main is built from the intent Start fired. Helpers turn clicks, taps,
 * drags, two-finger gestures, grid picks and colour-picker settings into events. Clicks idle the
 * main looper so posted work runs first. Results are read from Main's statics, the drawing view
 * and a freshly rendered snapshot.
 */
package bradezo.make.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bradezo.dresspack.FontLoader;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The editor's jobs (shared/JOBS.md 2-16), run from Start on a 1080 x 1920 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainJobsTest
{
	/**
	 * Start's controller is kept so that a test can cycle Start later and see whether it finishes.
	 */
	private ActivityController<Start> startController;
	private ActivityController<Main> controller;
	private Main main;
	private PuzzleView puzzle;

	@Before
	public void startApp()
	{
		// These flags are static and outlive a test, so they are reset before Main is built. With
		// both granted, the camera and gallery paths are reachable.
		Main.storageGranted = true;
		Main.cameraGranted = true;
		Main.exiting = false;
		startController = Robolectric.buildActivity(Start.class).setup();
		Intent next = shadowOf(startController.get()).getNextStartedActivity();
		controller = Robolectric.buildActivity(Main.class, next).setup().visible();
		main = controller.get();
		// The drawing view is taken from a static on Main once setup has run.
		puzzle = Main.puzzleView;
		// Start's intent and the permission request that Main makes at start
		while (shadowOf(main).getNextStartedActivityForResult() != null) ;
	}

	@After
	public void closeApp()
	{
		// Main is torn down only if a test has not already destroyed it.
		if (!main.isDestroyed()) controller.pause().stop().destroy();
	}

	private void click(int id)
	{
		main.findViewById(id).performClick();
		// Idling runs the work the click posted to the main looper before the test asserts.
		idle();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y)
	{
		// A single-pointer event with zero down and event times, handed straight to the drawing
		// view rather than through the window.
		puzzle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A second finger goes down or up at (x2, y2) while the first stays at (x, y). */
	private void secondFinger(int action, float x, float y, float x2, float y2)
	{
		// The pointers get fixed ids 0 and 1. The action is shifted by pointer index 1, so the
		// down or up belongs to the second finger.
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[0].id = 0;
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = x;
		at[0].y = y;
		at[1].x = x2;
		at[1].y = y2;
		// After the coords come meta state, button state, x and y precision of 1, then device id,
		// edge flags, source and flags, all zero.
		puzzle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Taps the icon at the given place along the bottom of the drawing area. */
	private void tapIcon(int place)
	{
		// Icons sit in a row of iconSize squares along the bottom of the drawing area, and the tap
		// lands at the centre of square place. For example, an iconSize of 100 puts place 2 at x
		// 250, 50 pixels above the canvas bottom.
		tap(Main.iconSize * place + Main.iconSize / 2f, puzzle.canvasHeight - Main.iconSize / 2f);
	}

	/** Draws the view as the screen would, which also places the selection frame. */
	private void draw()
	{
		// The bitmap is thrown away; only the side effects of the view's own draw pass matter.
		puzzle.draw(new android.graphics.Canvas(Bitmap.createBitmap(puzzle.getWidth(), puzzle.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Opens the part grid that the button opens and taps the item at position. */
	private void pick(int buttonId, int position)
	{
		click(buttonId);
		// The part button must start choose_book, and its intent is taken from the activities Main
		// started.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(choose_book.class.getName(), intent.getComponent().getClassName());
		choose_book book = Robolectric.buildActivity(choose_book.class, intent).setup().get();
		GridView grid = book.findViewById(R.id.gridview);
		// The item click, with position as both position and id, must finish the book. Tests then
		// read the new sticker straight from the drawing view.
		grid.performItemClick(null, position, position);
		assertTrue(book.isFinishing());
	}

	private static void press(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		idle();
	}

	/** Sets the picker's hue, saturation and brightness sliders and presses OK. */
	private static void pickColor(int hue, int saturation, int brightness)
	{
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog view holds the sliders as children 1, 2 and 3 in hue, saturation, brightness
		// order. Values 240, 100, 100 give pure blue, 120 gives green, 60 yellow and 0 red.
		ViewGroup sliders = (ViewGroup) shadowOf(picker).getView();
		((SeekBar) sliders.getChildAt(1)).setProgress(hue);
		((SeekBar) sliders.getChildAt(2)).setProgress(saturation);
		((SeekBar) sliders.getChildAt(3)).setProgress(brightness);
		press(picker, AlertDialog.BUTTON_POSITIVE);
	}

	private static int snapshotPixel(int x, int y)
	{
		// Main renders the current picture into its static snapshot first, so each read sees every
		// edit made since the last one.
		Main.renderSnapshot();
		return Main.snapshotBitmap.getPixel(x, y);
	}

	@Test
	public void avatarFromTheSetBecomesTheStretchedBackground()
	{
		// The avatar button opens a dialog whose own avatar entry opens the built-in set. The grid
		// must list every id in Main.avatarIds.
		click(R.id.avatar);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.avatar).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		choose_book book = Robolectric.buildActivity(choose_book.class, intent).setup().get();
		GridView grid = book.findViewById(R.id.gridview);
		assertEquals(Main.avatarIds.size(), grid.getAdapter().getCount());
		// Item 1 must be stretched to exactly the canvas size, with a pixel near its bottom-left
		// corner of 0xFF8D5524.
		grid.performItemClick(null, 1, 1);

		assertEquals(puzzle.canvasWidth, puzzle.scaledBitmap.getWidth());
		assertEquals(puzzle.canvasHeight, puzzle.scaledBitmap.getHeight());
		assertEquals(0xFF8D5524, snapshotPixel(5, puzzle.canvasHeight - 5));
	}

	@Test
	public void cameraThumbnailBecomesTheBackground()
	{
		click(R.id.avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Capture uses request code 52. With no output file, the camera app returns a small
		// thumbnail under the data extra, which is what this result imitates.
		assertEquals(52, camera.requestCode);

		Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(Color.YELLOW);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		// A 40 by 30 yellow thumbnail still covers the canvas centre, so the picture is scaled up
		// to the drawing area.
		assertEquals(Color.YELLOW, snapshotPixel(puzzle.canvasWidth / 2, puzzle.canvasHeight / 2));
	}

	@Test
	public void galleryPickBecomesTheBackground()
	{
		click(R.id.avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.take_from_gallery).performClick();
		// The gallery pick goes out with request code 53 as a chooser wrapping an
		// ACTION_GET_CONTENT intent.
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(53, picker.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// Robolectric's media store hands back a blank picture for any picked address
		assertNull(puzzle.scaledBitmap);
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(puzzle.canvasWidth, puzzle.scaledBitmap.getWidth());
		assertEquals(puzzle.canvasHeight, puzzle.scaledBitmap.getHeight());
	}

	@Test
	public void withoutStorageGalleryAndShareAskForPermission()
	{
		// With storage refused, both gallery and share must raise an alert and start no activity
		// for a result.
		Main.storageGranted = false;
		click(R.id.avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.take_from_gallery).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.reset();
		// Share runs at most once per second, so the clock moves two seconds ahead first. The
		// reset makes the second check see only share's dialog.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		click(R.id.share);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void facePartBecomesAStickerBelowTheBannerAtMostHalfTheScreenWide()
	{
		// The first part goes at the left edge, with its top at the banner height, scaled to half
		// the screen width: 540 of 1080 pixels here.
		pick(R.id.eye, 0);
		assertEquals(1, puzzle.items.size());
		BitmapSticker sticker = puzzle.items.get(0);
		assertEquals(0, sticker.getX());
		assertEquals(Main.bannerHeight, sticker.getY());
		assertEquals(Main.displayMetrics.widthPixels / 2, sticker.getWidth());
		assertEquals(0xFF2070C0, sticker.getBitmap().getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
	}

	@Test
	public void stickerIsSelectedDraggedAndResized()
	{
		pick(R.id.hat, 0);
		BitmapSticker sticker = puzzle.items.get(0);
		// isVisible is what these tests treat as selection. Hiding the sticker first shows that a
		// tap inside it selects it again.
		sticker.setVisible(false);
		tap(100, sticker.getY() + 100);
		assertTrue(sticker.isVisible());

		// Dragging from a point inside the sticker by (200, 200) moves it by the same amount: x
		// goes from 0 to 200 and y from the 150-pixel banner height to 350.
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 300, 500);
		touch(MotionEvent.ACTION_UP, 300, 500);
		assertEquals(200, sticker.getX());
		assertEquals(350, sticker.getY());

		draw();
		int width = sticker.getWidth();
		int right = sticker.getX() + width;
		// Grabbing the top-right corner and dragging 60 right and 40 up widens the sticker by 60
		// and lifts its top from 350 to 310. Its bitmap is rescaled to the new width.
		touch(MotionEvent.ACTION_DOWN, right, sticker.getY());
		touch(MotionEvent.ACTION_MOVE, right + 60, sticker.getY() - 40);
		touch(MotionEvent.ACTION_UP, right + 60, sticker.getY() - 40);
		assertEquals(width + 60, sticker.getWidth());
		assertEquals(310, sticker.getY());
		assertEquals(width + 60, sticker.getBitmap().getWidth());

		// a two-finger touch that ends keeps the resized height
		int height = sticker.getBitmap().getHeight();
		// Neither finger moves, so any pinch scale stays 1. Both checks allow two pixels of
		// rounding.
		touch(MotionEvent.ACTION_DOWN, sticker.getX() + 10, sticker.getY() + 10);
		secondFinger(MotionEvent.ACTION_POINTER_DOWN, sticker.getX() + 10, sticker.getY() + 10, sticker.getX() + 100, sticker.getY() + 100);
		secondFinger(MotionEvent.ACTION_POINTER_UP, sticker.getX() + 10, sticker.getY() + 10, sticker.getX() + 100, sticker.getY() + 100);
		touch(MotionEvent.ACTION_UP, sticker.getX() + 10, sticker.getY() + 10);
		assertEquals(height, sticker.getBitmap().getHeight(), 2);
		assertEquals(height, sticker.getHeight(), 2);
	}

	@Test
	public void stickerIconsRotateBringToFrontAndDelete()
	{
		pick(R.id.hair, 0);
		pick(R.id.nose, 1);
		BitmapSticker hair = puzzle.items.get(0);
		BitmapSticker nose = puzzle.items.get(1);
		// The nose is dragged down to y 900 so it no longer covers the hair. A tap on the hair
		// then selects it and deselects the nose.
		touch(MotionEvent.ACTION_DOWN, 50, nose.getY() + 50);
		touch(MotionEvent.ACTION_MOVE, 50, 900);
		touch(MotionEvent.ACTION_UP, 50, 900);
		tap(50, hair.getY() + 50);
		assertTrue(hair.isVisible());
		assertFalse(nose.isVisible());

		int width = hair.getBitmap().getWidth();
		// For a sticker, icon 0 enlarges the bitmap and icon 1 shrinks it back to within two
		// pixels. Icon 2 moves it to the end of the item list, and icon 3 removes it.
		tapIcon(0);
		assertTrue(hair.getBitmap().getWidth() > width);
		tapIcon(1);
		assertEquals(width, hair.getBitmap().getWidth(), 2);

		tapIcon(2);
		assertEquals(hair, puzzle.items.get(1));
		tapIcon(3);
		assertEquals(1, puzzle.items.size());
		assertEquals(nose, puzzle.items.get(0));
	}

	@Test
	public void deletedOrHiddenSelectionHasNoButtons()
	{
		pick(R.id.hair, 0);
		pick(R.id.nose, 0);
		BitmapSticker hair = puzzle.items.get(0);
		// Icon 3 deletes the current selection, and the hair must still be selectable afterwards.
		tapIcon(3);
		tap(50, hair.getY() + 50);
		assertTrue(hair.isVisible());

		click(R.id.text);
		BitmapSticker text = puzzle.items.get(1);
		// Tapping empty space deselects the text, so icon 5 must then leave it in the list.
		tap(900, 900);
		assertFalse(text.isVisible());
		tapIcon(5);
		assertTrue(puzzle.items.contains(text));
	}

	@Test
	public void textIsAddedEditedColouredResizedAndGivenAFont() throws Exception
	{
		click(R.id.text);
		BitmapSticker text = puzzle.items.get(0);
		// New text starts as the prompt string, yet tapping it opens an empty edit box rather than
		// one holding the prompt.
		assertEquals(main.getString(R.string.promt), text.getText());

		tap(200, 200);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("", input.getText().toString());
		input.setText("Hello");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Hello", text.getText());

		// For text, icon 0 opens the colour picker, icon 1 grows the size and icon 2 shrinks it.
		// Sizes are read after a draw pass: 50 plus 5 gives 55, and two steps of 5 down give 45.
		tapIcon(0);
		pickColor(240, 100, 100);
		tapIcon(1);
		draw();
		assertEquals(Color.BLUE, text.getPaint().getColor());
		assertEquals(55f, text.getPaint().getTextSize(), 0f);
		tapIcon(2);
		tapIcon(2);
		draw();
		assertEquals(45f, text.getPaint().getTextSize(), 0f);

		// The font folder is pointed at a temporary directory holding one DejaVu file from the
		// host. The list then has exactly one entry, DejaVuSans, with its four-character extension
		// cut off.
		File fonts = Files.createTempDirectory("fonts").toFile();
		Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), new File(fonts, "DejaVuSans.ttf").toPath());
		FontLoader.fontFolder = fonts;
		tapIcon(3);
		// Main's timer looks for the font request twice a second
		ShadowActivity.IntentForResult chooser = null;
		// Polls up to 50 times, 100 ms apart, about five seconds in all, idling each time so that
		// the timer's request can run.
		for (int wait = 0; chooser == null && wait < 50; wait++)
		{
			Thread.sleep(100);
			idle();
			chooser = shadowOf(main).getNextStartedActivityForResult();
		}
		assertEquals(choose_font.class.getName(), chooser.intent.getComponent().getClassName());
		// The font chooser uses request code 2 and finishes with result code 2 after a pick, which
		// also sets a typeface on the text.
		assertEquals(2, chooser.requestCode);
		choose_font fontList = Robolectric.buildActivity(choose_font.class, chooser.intent).setup().get();
		GridView grid = fontList.findViewById(R.id.gridview);
		assertEquals("DejaVuSans", grid.getAdapter().getItem(0));
		grid.performItemClick(null, 0, 0);
		assertNotNull(text.getTypeface());
		assertEquals(2, shadowOf(fontList).getResultCode());
	}

	@Test
	public void drawingModeCyclesThePenAndKeepsStrokesInThePenColour()
	{
		// Each mode click steps the pen width through 5, 10 and 20.
		click(R.id.mode);
		assertEquals(5f, PuzzleView.strokePaint.getStrokeWidth(), 0f);
		click(R.id.mode);
		assertEquals(10f, PuzzleView.strokePaint.getStrokeWidth(), 0f);
		click(R.id.mode);
		assertEquals(20f, PuzzleView.strokePaint.getStrokeWidth(), 0f);

		click(R.id.col1);
		pickColor(120, 100, 100);
		assertEquals(Color.GREEN, Main.penColor);

		// The stroke is drawn in 10-pixel steps from x 100 to 500 at y 600, and its middle at x
		// 300 must be green in the snapshot.
		touch(MotionEvent.ACTION_DOWN, 100, 600);
		for (int x = 110; x <= 500; x += 10) touch(MotionEvent.ACTION_MOVE, x, 600);
		touch(MotionEvent.ACTION_UP, 500, 600);
		assertEquals(Color.GREEN, snapshotPixel(300, 600));
	}

	@Test
	public void backgroundTakesThePickedColourAndNewClearsThePicture()
	{
		// Hue 0 at full saturation and brightness is pure red, and it fills the background.
		click(R.id.color);
		pickColor(0, 100, 100);
		assertEquals(Color.RED, snapshotPixel(10, 10));

		pick(R.id.mouth, 0);
		click(R.id.mode);
		touch(MotionEvent.ACTION_DOWN, 100, 900);
		touch(MotionEvent.ACTION_MOVE, 300, 900);
		touch(MotionEvent.ACTION_UP, 300, 900);
		assertEquals(Main.penColor, snapshotPixel(200, 900));

		// Confirming New must empty the item list and turn both the stroke pixel and the
		// background pixel black.
		click(R.id.newb);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.erase_msg), shadowOf(confirm).getMessage());
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertTrue(puzzle.items.isEmpty());
		assertEquals(Color.BLACK, snapshotPixel(200, 900));
		assertEquals(Color.BLACK, snapshotPixel(10, 10));
	}

	@Test
	public void previewShowsThePictureUntilTapped()
	{
		click(R.id.color);
		pickColor(60, 100, 100);
		// Preview shows the current picture, yellow from hue 60, in a dialog that closes when its
		// image is tapped.
		click(R.id.preview);
		assertTrue(Main.previewDialog.isShowing());
		ImageView image = Main.previewDialog.findViewById(R.id.Image1);
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(Color.YELLOW, shown.getPixel(10, 10));
		image.performClick();
		assertFalse(Main.previewDialog.isShowing());
	}

	@Test
	public void shareSavesAPngAndSendsItThroughTheProviderOncePerSecond()
	{
		// The clock moves ahead so the once-a-second guard lets this share through, while an
		// immediate second click starts nothing.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		click(R.id.share);
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		// The chooser, code 1, wraps an ACTION_SEND whose stream is a content address under the
		// app's provider. The PNG is written in the MakeAvatar folder of external storage, at the
		// canvas height.
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("bradezo.make.avatar.provider", stream.getAuthority());
		File saved = new File(Main.savedImagePath);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MakeAvatar"), saved.getParentFile());
		assertEquals(puzzle.canvasHeight, BitmapFactory.decodeFile(saved.getPath()).getHeight());

		click(R.id.share);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void leavingWithYesSavesTheImageAndClosesStart()
	{
		// Back asks whether to leave. Yes must save the picture, show img_saved, pass the file to
		// the media scanner and finish Main.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_msg_coloring), shadowOf(ask).getMessage());
		press(ask, AlertDialog.BUTTON_POSITIVE);

		assertEquals(main.getString(R.string.img_saved), ShadowToast.getTextOfLatestToast());
		File saved = new File(Main.savedImagePath);
		assertTrue(saved.getName().startsWith("MakeAvatar") && saved.exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
		assertTrue(main.isFinishing());
		// Start is paused and resumed to see whether it finishes once Main has left.
		startController.pause().resume();
		assertTrue(startController.get().isFinishing());
	}

	@Test
	public void aFailedSaveNeitherSharesNorLeaves() throws Exception
	{
		// a file where the folder should be makes the write fail
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MakeAvatar").createNewFile());
		// With the write failing, share starts nothing and shows img_not_saved, and Yes on Back
		// leaves Main open.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		click(R.id.share);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals(main.getString(R.string.img_not_saved), ShadowToast.getTextOfLatestToast());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(main.isFinishing());
	}

	@Test
	public void leavingWithNoClosesWithoutSaving()
	{
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// No finishes Main with no toast and nothing passed to the media scanner.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertNull(ShadowToast.getLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
	}

	@Test
	public void permissionAnswersSetWhatTheCameraAndGalleryMay()
	{
		// At start, Main asks for two permissions with code 200. The answer 0, -1 means granted
		// then denied: the camera then shows the write-permission message, while the gallery still
		// starts with code 53.
		assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
		assertEquals(2, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);

		main.onRequestPermissionsResult(200, Main.requiredPermissions, new int[]{0, -1});
		click(R.id.avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		assertEquals(main.getString(R.string.request_write_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		click(R.id.avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.take_from_gallery).performClick();
		assertEquals(53, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void everyActivityLifecycleReachesTheTracker()
	{
		// After setup, both Start's creation and Main's resume must appear under the tracker's
		// tag.
		String events = ShadowLog.getLogsForTag("ActivityLifecycle").toString();
		assertTrue(events, events.contains("Start created") && events.contains("Main resumed"));
	}

	@Test
	public void bannerFillsItsPlaceAndTheDrawingAreaLeavesRoomForIt()
	{
		// The banner is the container's first child and is 150 pixels tall, 50 dp at xxhdpi. The
		// drawing area is 1920 less the banner and another 144 pixels.
		ViewGroup container = main.findViewById(R.id.ad_view_container);
		assertTrue(container.getChildAt(0) instanceof AdView);
		assertEquals(150, Main.bannerHeight);
		assertEquals(150, container.getHeight());
		assertEquals(1920 - 150 - 144, puzzle.canvasHeight);
		assertEquals(puzzle.canvasHeight, puzzle.getHeight());
	}
}
