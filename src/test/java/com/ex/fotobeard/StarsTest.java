/*
 * Drives the editor the way a user reaches it: MainActivity is built, its image request is
 * answered with a generated solid-colour PNG, and the Stars intent it then starts is built and set
 * up. AsyncTasks run inline and click idles the main looper, so each action's work is done before
 * the assertions. Helpers craft multi-pointer MotionEvents and read the ImageView matrix, so touch
 * tests check exact translation and scale numbers.
 */
package com.ex.fotobeard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StarsTest {

	/**
	 * Magenta marks photo pixels so they can be told apart from the overlay's rgb(255, 200, 0) in
	 * the composite.
	 */
	static final int PHOTO = Color.MAGENTA;
	ActivityController<Stars> controller;
	Stars stars;
	String[] seting;

	/** Starts the app from its launcher and answers the image request with the photo; null when nothing opens. */
	static ActivityController<Stars> open(File photo) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		Intent pick = shadow.getNextStartedActivity();
		// A null photo answers RESULT_CANCELED with no data, the case MainActivity skips.
		shadow.receiveResult(pick, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				photo == null ? null : new Intent().setData(Uri.fromFile(photo)));
		assertTrue(main.isFinishing());
		Intent editor = shadow.getNextStartedActivity();
		// No started intent means no editor, and open returns null.
		return editor == null ? null : Robolectric.buildActivity(Stars.class, editor).setup();
	}

	static File photo(int color) throws Exception {
		File file = File.createTempFile("photo", ".png");
		// 120 by 90 pixels, so (60, 45), read by the tests, is the centre.
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Before
	public void setUp() throws Exception {
		// Runs any AsyncTask on the calling thread, so its result exists when the call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = open(photo(PHOTO));
		stars = controller.get();
		// The tests read this array by index: 0 the save dialog title, 1 the saved toast, 3 and 4
		// the move-mode toasts.
		seting = stars.getResources().getStringArray(R.array.seting);
	}

	void click(String word) {
		ArrayList<View> found = new ArrayList<>();
		// Collects every view whose text contains the word and clicks the first; a missing label
		// throws IndexOutOfBoundsException.
		stars.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap shown(Activity activity, int id) {
		// Throws ClassCastException unless the view holds a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * xy holds one x, y pair per pointer, given ids 0 upward, and the event goes through
	 * dispatchTouchEvent so touch listeners see it.
	 */
	static void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static void drag(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		// Moves by (20, 30), so a view that follows shifts its x translation by 20.
		touch(view, MotionEvent.ACTION_MOVE, 30, 40);
	}

	static float value(View view, int index) {
		float[] values = new float[9];
		((ImageView) view).getImageMatrix().getValues(values);
		return values[index];
	}

	@Test
	public void startShowsPickedPhotoUnderDefaultOverlayWithBanner() {
		// The photo fills the centre and the overlay's top-left pixel has the default frame
		// colour; the banner slot's first child is the AdView.
		assertEquals(PHOTO, shown(stars, R.id.SandImageView).getPixel(60, 45));
		assertEquals(Color.rgb(255, 200, 0), shown(stars, R.id.FrameImageView).getPixel(0, 0));
		LinearLayout banner = stars.findViewById(R.id.AdMobADV);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		controller.destroy();
	}

	@Test
	public void cancelledPickOpensNothing() {
		assertNull(open(null));
	}

	@Test
	public void touchDragsAndPinchesPhotoUntilMoveHandsItToFrame() {
		View photo = stars.findViewById(R.id.SandImageView);
		View frame = stars.findViewById(R.id.FrameImageView);
		float x = value(photo, Matrix.MTRANS_X), scale = value(photo, Matrix.MSCALE_X);
		drag(photo);
		assertEquals(x + 20, value(photo, Matrix.MTRANS_X), 0.01);
		touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		// Pointer index 1 goes down, so spacing starts at 40 between x 100 and 140.
		touch(photo, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 140, 100);
		// Spacing grows to 80, so scale is 80 / 40 = 2 about the midpoint at x 120.
		touch(photo, MotionEvent.ACTION_MOVE, 80, 100, 160, 100);
		assertEquals(2 * scale, value(photo, Matrix.MSCALE_X), 0.01);
		x = value(photo, Matrix.MTRANS_X);
		// No index bits means pointer 0 lifts, so last moves to the staying pointer at x 160 and
		// the next move adds 170 - 160 = 10.
		touch(photo, MotionEvent.ACTION_POINTER_UP, 80, 100, 160, 100);
		touch(photo, MotionEvent.ACTION_MOVE, 170, 100);
		assertEquals(x + 10, value(photo, Matrix.MTRANS_X), 0.01);

		// Move toggles which layer takes touch: after it the photo ignores the drag and the frame
		// follows it, with its own toast and button image.
		click("Move");
		assertEquals(seting[4], ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ekran_2, shadowOf(stars.findViewById(R.id.buttonEkran).getBackground()).getCreatedFromResId());
		float photoX = value(photo, Matrix.MTRANS_X), frameX = value(frame, Matrix.MTRANS_X);
		drag(photo);
		drag(frame);
		assertEquals(photoX, value(photo, Matrix.MTRANS_X), 0.01);
		assertEquals(frameX + 20, value(frame, Matrix.MTRANS_X), 0.01);

		// A second Move gives touch back to the photo.
		click("Move");
		assertEquals(seting[3], ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ekran_1, shadowOf(stars.findViewById(R.id.buttonEkran).getBackground()).getCreatedFromResId());
		drag(photo);
		assertEquals(photoX + 20, value(photo, Matrix.MTRANS_X), 0.01);
	}

	@Test
	public void tappedFrameReplacesOverlayAndTakesTouch() {
		click("Frames");
		// Frames starts FrameGridview; building it from that intent and tapping position 1 runs
		// the same click path a user would.
		Intent intent = shadowOf(stars).getNextStartedActivity();
		FrameGridview grid = Robolectric.buildActivity(FrameGridview.class, intent).setup().get();
		((GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
		assertTrue(grid.isFinishing());
		// Position 1 is frame_2, whose top-left pixel the test expects in this green; the new
		// frame then follows drags.
		assertEquals(Color.rgb(30, 170, 60), shown(stars, R.id.FrameImageView).getPixel(0, 0));
		View frame = stars.findViewById(R.id.FrameImageView);
		float x = value(frame, Matrix.MTRANS_X);
		drag(frame);
		assertEquals(x + 20, value(frame, Matrix.MTRANS_X), 0.01);
	}

	@Test
	public void mirrorFlipsFrameLeftToRight() {
		Bitmap frame = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		frame.setPixel(0, 0, Color.RED);
		frame.setPixel(1, 0, Color.BLUE);
		// Replacing the static frameBitmap directly lets Mirror act on a known two-pixel image,
		// red left and blue right.
		Stars.frameBitmap = frame;
		click("Mirror");
		assertEquals(Color.BLUE, shown(stars, R.id.FrameImageView).getPixel(0, 0));
		assertEquals(Color.RED, shown(stars, R.id.FrameImageView).getPixel(1, 0));
	}

	@Test
	public void applyDrawsFrameOverPhoto() {
		View photo = stars.findViewById(R.id.SandImageView);
		// A point in the frame's own pixels, mapped through its matrix to view coordinates; after
		// Apply the photo matrix is identity, so view and composite pixels line up.
		float[] border = { 8, 160 };
		((ImageView) stars.findViewById(R.id.FrameImageView)).getImageMatrix().mapPoints(border);
		drag(photo);
		click("Apply");
		Bitmap composite = shown(stars, R.id.SandImageView);
		assertEquals(photo.getWidth(), composite.getWidth());
		assertTrue(((ImageView) photo).getImageMatrix().isIdentity());
		assertEquals(PHOTO, composite.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
		assertEquals(Color.rgb(255, 200, 0), composite.getPixel((int) border[0], (int) border[1]));
	}

	File saveAs(int row) {
		click("Save");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(seting[0], shadowOf(dialog).getTitle());
		assertEquals("PNG", shadowOf(dialog).getItems()[1]);
		// Row 0 saves JPEG and row 1 PNG, as the name checks in the save test show.
		shadowOf(dialog).clickOnItem(row);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(seting[1], ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the latest broadcast is checked; it must be a media scan of the new file, whose
		// decoded width equals the photo view's.
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File file = new File(scan.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "PicturesFrames"), file.getParentFile());
		assertEquals(stars.findViewById(R.id.SandImageView).getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
		return file;
	}

	@Test
	public void saveWritesJpegOrPngCompositeOrTellsWhyNot() throws Exception {
		// A plain file named PicturesFrames takes the folder's place, so saving must fail: no
		// success toast and no broadcast.
		File blocked = new File(Environment.getExternalStorageDirectory(), "PicturesFrames");
		assertTrue(blocked.createNewFile());
		click("Save");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(seting[1], ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertTrue(blocked.delete());
		assertTrue(saveAs(0).getName().matches("image_\\d+\\.jpg"));
		assertTrue(saveAs(1).getName().matches("image_\\d+\\.png"));
	}

	/**
	 * Share must offer a chooser whose inner send intent carries a content URI with read
	 * permission granted; the image behind it must be as wide as the photo view. Returns the URI's
	 * last path segment for the format check.
	 */
	String share() throws Exception {
		click("Share");
		Intent chooser = shadowOf(stars).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(stars.getString(R.string.otpravit_p), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Bitmap sent = BitmapFactory.decodeStream(stars.getContentResolver().openInputStream(stream));
		assertEquals(stars.findViewById(R.id.SandImageView).getWidth(), sent.getWidth());
		return stream.getLastPathSegment();
	}

	@Test
	public void shareSendsCompositeInLastSavedFormat() throws Exception {
		// Before any save the share uses .jpg; after saving as PNG it uses .png.
		assertTrue(share().endsWith(".jpg"));
		saveAs(1);
		assertTrue(share().endsWith(".png"));
	}

	@Test
	public void appsOpensMarketSearch() {
		click("Apps");
		Intent intent = shadowOf(stars).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The market search URI comes from the activity's url field.
		assertEquals(Uri.parse(stars.url), intent.getData());
	}

	@Test
	public void galleryPicksAnotherPhotoForEditor() throws Exception {
		click("Photos");
		// Photos finishes the editor and starts MainActivity; opening again with a cyan photo must
		// show the new picture.
		assertTrue(stars.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(stars).getNextStartedActivity().getComponent().getClassName());
		Stars again = open(photo(Color.CYAN)).get();
		assertEquals(Color.CYAN, shown(again, R.id.SandImageView).getPixel(60, 45));
	}
}
