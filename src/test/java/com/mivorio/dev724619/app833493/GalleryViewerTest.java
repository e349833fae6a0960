/*
 * Runs every test once per gallery viewer class, each started by an Intent like the one the first
 * screen sends, optionally with an index_position extra. The helpers find resources and asset
 * paths by the gallery id, take live page views from the pager's adapter, and drive options items
 * through a freshly filled MenuBuilder. The tests cover the starting page, each page's photo and
 * texts, caption toggling across recreation, the context menu, Up, sharing, and the wallpaper path
 * with its permission, MediaStore and fallback branches.
 */
package com.mivorio.dev724619.app833493;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/** The jobs of the three gallery viewers, each started as the first screen starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryViewerTest {

	/**
	 * The name pattern {1} labels each run with the gallery id, the second element of each row.
	 */
	@Parameters(name = "{1}")
	public static Collection<Object[]> viewers() {
		return Arrays.asList(new Object[][] {
				{Gallery172859_Content.class, "172859"},
				{Gallery172860_Content.class, "172860"},
				{Gallery179459_Content.class, "179459"}});
	}

	/**
	 * Set by the runner from one row of viewers(), so each test instance works on a single viewer.
	 */
	private final Class<? extends MivorioActivity> viewer;
	private final String id;

	public GalleryViewerTest(Class<? extends MivorioActivity> viewer, String id) {
		this.viewer = viewer;
		this.id = id;
	}

	/**
	 * On a device each run is a new process; here static state outlives a test. FileProvider
	 * caches its roots in the last test's files directory, and Glide's engine can keep loads whose
	 * main-thread results the last test's end dropped.
	 */
	@Before
	public void startLikeANewProcess() throws Exception {
		// Both are private static fields, so they are reached by reflection. Emptying sCache makes
		// FileProvider rebuild its roots for this test's files directory, and a null glide makes
		// the next Glide.with build a new instance.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		Field glide = Glide.class.getDeclaredField("glide");
		glide.setAccessible(true);
		glide.set(null, null);
	}

	@Test
	public void opensAtTheGivenPhotoOrElseTheFirst() {
		// Index 2 opens the third page; the test checks the pager position and that the page title
		// matches the third entry of the titles array.
		MivorioActivity atThird = start(2).get();
		assertEquals(2, pager(atThird).getCurrentItem());
		assertEquals(array(atThird, "titles")[2], text(page(atThird, 2), R.id.photo_title));
		assertEquals(atThird.getString(resource(atThird, "string", "activity_title")),
				atThird.getSupportActionBar().getTitle());

		// A negative index and a missing extra both land on the first page.
		assertEquals(0, pager(start(-1).get()).getCurrentItem());
		assertEquals(0, pager(start(null).get()).getCurrentItem());
	}

	@Test
	public void everyPageShowsItsPhotoTitleAndCaptionAndSwipingMovesOn() throws Exception {
		MivorioActivity activity = start(null).get();
		// Every asset file is checked in order, with a swipe from the first page onward.
		String[] files = array(activity, "files");
		for (int i = 0; i < files.length; i++) {
			if (i > 0) {
				swipeToNextPage(pager(activity));
			}
			assertEquals(i, pager(activity).getCurrentItem());
			View page = page(activity, i);
			Bitmap shown = loadedPhoto(page.findViewById(R.id.photo));
			// ARGB_8888 shows that the decode format configured for Glide reaches the displayed
			// bitmap.
			assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
			InputStream asset = activity.getAssets().open(assetPath(files[i]));
			Bitmap expected = BitmapFactory.decodeStream(asset);
			asset.close();
			// Only the centre pixels are compared; for a 200 by 100 photo, for example, that is
			// the pixel at (100, 50).
			assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2),
					shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
			assertEquals(array(activity, "titles")[i], text(page, R.id.photo_title));
			assertEquals(array(activity, "captions")[i], text(page, R.id.photo_caption));
		}
	}

	@Test
	public void captionsToggleOnEveryPageAndSurviveRecreation() {
		ActivityController<? extends MivorioActivity> controller = start(null);
		MivorioActivity activity = controller.get();
		// Page 0 is the shown page and page 1 is its neighbour, so one toggle is seen both with
		// and without a fade.
		View shown = page(activity, 0).findViewById(R.id.photo_caption);
		View next = page(activity, 1).findViewById(R.id.photo_caption);

		selectOption(activity, R.id.captions);
		// Page 1 is not the shown page, so its caption goes at once.
		assertEquals(View.GONE, next.getVisibility());
		// The shown page fades its caption out rather than dropping it at once.
		assertEquals(View.VISIBLE, shown.getVisibility());
		// One second of main-looper time lets the fade finish and its end action hide the caption.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, shown.getVisibility());

		// Page 2 was not shown when captions were toggled, yet it opens with captions off, so the
		// choice reaches pages made later.
		pager(activity).setCurrentItem(2, false);
		assertEquals(View.GONE, page(activity, 2).findViewById(R.id.photo_caption).getVisibility());

		// Recreation rebuilds the activity and its pages from saved state; the caption stays
		// hidden, and toggling again brings it back.
		activity = controller.recreate().get();
		assertEquals(View.GONE, page(activity, 2).findViewById(R.id.photo_caption).getVisibility());
		selectOption(activity, R.id.captions);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.photo_caption).getVisibility());
	}

	@Test
	public void longPressOnThePhotoOpensTheContextMenu() {
		MivorioActivity activity = start(1).get();
		page(activity, 1).findViewById(R.id.photo).performLongClick();

		// The context menu shows as an alert dialog here, so the latest dialog holds its title and
		// items.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.photo_context_menu_title),
				((ShadowAlertDialog) shadowOf(menu)).getTitle().toString());
		ListView items = menu.getListView();
		// The order is fixed: wallpaper first, share second.
		assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), items.getAdapter().getItem(0).toString());
		assertEquals(activity.getString(R.string.photo_context_menu_share), items.getAdapter().getItem(1).toString());

		// The wallpaper item reaches onContextItemSelected, which asks for storage first.
		shadowOf(items).performItemClick(0);
		// Request code 2 is the same storage request that the options menu makes in a later test.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void upReturnsToTheFirstScreen() {
		MivorioActivity activity = start(null).get();
		// The home id is what the action bar's Up button sends, so this reaches
		// onSupportNavigateUp.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(Activity000.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareActionAndContextItemShareTheShownPhoto() throws Exception {
		MivorioActivity activity = start(1).get();
		selectOption(activity, R.id.share);
		// Read before the second share, so each started intent is taken in order.
		Intent viaAction = shadowOf(activity).getNextStartedActivity();
		Thread.sleep(5); // the copies are named by the millisecond
		page(activity, 1).findViewById(R.id.photo).performLongClick();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
		Intent viaContextMenu = shadowOf(activity).getNextStartedActivity();

		byte[] photo = read(activity.getAssets().open(assetPath(array(activity, "files")[1])));
		// Both shares must wrap an ACTION_SEND whose stream is a content URI from the app's
		// provider and reads back byte for byte as the asset.
		for (Intent chooser : new Intent[] {viaAction, viaContextMenu}) {
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("content", uri.getScheme());
			assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
			assertArrayEquals(photo, read(activity.getContentResolver().openInputStream(uri)));
		}
		// Two shares leave two copies in the files folder, and the sleep above keeps them from
		// getting one name.
		assertEquals(2, activity.getFilesDir().list().length);
	}

	@Test
	public void aShareWhosePhotoCannotBeCopiedStartsNothing() throws Exception {
		// A file where the files folder should be, so the copy can't be written.
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// File.delete removes a directory only when it is empty, so this also needs the folder to
		// start empty.
		assertTrue(files.delete() && files.createNewFile());
		MivorioActivity activity = start(0).get();
		selectOption(activity, R.id.share);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void settingAWallpaperAsksForStorageThroughTheRationaleAndGoesOnOnlyWhenGranted() {
		// First run: with no rationale flag set, the wallpaper item requests the permission
		// directly.
		MivorioActivity activity = start(null).get();
		selectOption(activity, R.id.set_as_wallpaper);
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

		// Second run: with the rationale flag set, a dialog comes first. Its negative button
		// requests nothing, and its positive button requests with code 2.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		activity = start(null).get();
		selectOption(activity, R.id.set_as_wallpaper);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the dialog's queued click handling before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		selectOption(activity, R.id.set_as_wallpaper);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

		// Clears earlier intents, so only what the permission result starts is seen.
		shadowOf(activity).clearNextStartedActivities();
		String[] asked = {WRITE_EXTERNAL_STORAGE};
		// A denial starts nothing; a grant goes on to the chooser.
		activity.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void grantedWallpaperSavesThePhotoAndOffersItsMediaStoreRowToSetAs() throws Exception {
		// With the permission already held, the wallpaper item skips the request and saves at
		// once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		MivorioActivity activity = start(1).get();
		selectOption(activity, R.id.set_as_wallpaper);
		// Taken before the second save, so this chooser belongs to the first one.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// A second save keeps the first file and writes wallpaper1.jpg beside it; both are checked
		// below.
		selectOption(activity, R.id.set_as_wallpaper);

		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Doodle Wallpaper HD");
		File saved = new File(folder, "wallpaper.jpg");
		byte[] photo = read(activity.getAssets().open(assetPath(array(activity, "files")[1])));
		assertArrayEquals(photo, read(new FileInputStream(saved)));
		assertArrayEquals(photo, read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
		// The first broadcast is the media scan of the first saved file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(saved.getAbsolutePath(), scan.getData().getPath());

		// With no row found for the file, a new images row is inserted with the file's path in
		// DATA, and the ATTACH_DATA intent points at it.
		ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals(saved.getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/*", attach.getType());
		// The new row's id is not fixed, so the trailing slash and digits are stripped before the
		// compare; for example, .../media/7 becomes .../media.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), attach.getData().toString().replaceFirst("/[0-9]+$", ""));
	}

	@Test
	public void aMediaStoreRowForTheSavedFileIsReused() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		MivorioActivity activity = start(0).get();
		// This cursor makes the viewer's lookup in the images table find an existing row.
		shadowOf(activity.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
			// One row, whose _ID is 42.
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String columnName) {
				// Any column but _ID is reported missing with -1.
				return MediaStore.Images.Media._ID.equals(columnName) ? 0 : -1;
			}

			@Override
			public int getInt(int columnIndex) {
				return 42;
			}

			@Override
			public void close() {
			}
		});
		selectOption(activity, R.id.set_as_wallpaper);

		Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The attach intent points at the found row, and nothing is inserted.
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"), attach.getData());
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void withNoSetAsAppTheFallbackOrSetStreamRunsAndOnlyItsOwnChangeToasts() {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// checkActivities(true) makes starting an intent that nothing handles fail as it would on
		// a device. Since no app takes ATTACH_DATA, the viewer sets the bitmap through
		// WallpaperManager.
		shadowOf(application).checkActivities(true);
		MivorioActivity activity = start(0).get();

		// A change broadcast before the viewer has set anything must not toast.
		application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		selectOption(activity, R.id.set_as_wallpaper);
		assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		// Two changes after the set give one toast in all, so only the first change after its own
		// set counts.
		for (int i = 0; i < 2; i++) {
			application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, ShadowToast.shownToastCount());
		}
		assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		// Registering an activity for SET_WALLPAPER makes the fallback setter resolve, so the next
		// choice opens it instead of setting the bitmap.
		ComponentName systemSetter = new ComponentName("com.android.wallpaper", "com.android.wallpaper.Picker");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(application.getPackageManager()).addActivityIfNotPresent(systemSetter);
		shadowOf(application.getPackageManager()).addIntentFilterForActivity(systemSetter, filter);
		selectOption(activity, R.id.set_as_wallpaper);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	// Helpers

	private ActivityController<? extends MivorioActivity> start(Integer indexPosition) {
		// Uses the viewer's class as the first screen's explicit intent would; a null index leaves
		// index_position out.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer);
		if (indexPosition != null) {
			intent.putExtra("index_position", indexPosition.intValue());
		}
		// setup() runs create, start, resume and visible, so the pager is laid out before the test
		// looks at it.
		return Robolectric.buildActivity(viewer, intent).setup();
	}

	static ViewPager pager(MivorioActivity activity) {
		return activity.findViewById(R.id.pager);
	}

	static View page(MivorioActivity activity, int position) {
		ViewPager pager = pager(activity);
		// Idling first lets pending fragment work finish; instantiateItem then gives the page's
		// fragment, whose view must exist.
		shadowOf(Looper.getMainLooper()).idle();
		View view = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
		assertNotNull("page " + position + " is live", view);
		return view;
	}

	static void selectOption(MivorioActivity activity, int itemId) {
		// Filled by onCreateOptionsMenu, so the item with the given id can be passed to
		// onOptionsItemSelected, which must report it handled.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onOptionsItemSelected(menu.findItem(itemId)));
	}

	private String assetPath(String file) {
		// For example, id 172859 and file a.jpg give
		// Gallery172859/gallery_833493_724619_172859/a.jpg.
		return "Gallery" + id + "/gallery_833493_724619_" + id + "/" + file;
	}

	private int resource(MivorioActivity activity, String type, String suffix) {
		// For example, suffix photo_titles in gallery 172860 looks up Gallery172860_photo_titles;
		// getIdentifier returns 0 when there is no such resource.
		return activity.getResources().getIdentifier("Gallery" + id + "_" + suffix, type, activity.getPackageName());
	}

	private String[] array(MivorioActivity activity, String what) {
		return activity.getResources().getStringArray(resource(activity, "array", "photo_" + what));
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			// The finally block closes the stream even when reading fails.
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static String text(View page, int viewId) {
		return ((TextView) page.findViewById(viewId)).getText().toString();
	}

	/** Glide 3 finishes its loads only while real time passes. */
	private static Bitmap loadedPhoto(ImageView photo) throws InterruptedException {
		// Polls at most 500 times, each with 10 ms of real sleep and 10 ms of looper time, so
		// about 5 s in all. If the drawable never arrives, the test fails at the cast below.
		for (int i = 0; i < 500 && !(photo.getDrawable() instanceof GlideBitmapDrawable); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		return ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
	}

	private static void swipeToNextPage(ViewPager pager) {
		long time = SystemClock.uptimeMillis();
		// Drags from 90% to 10% of the width at mid-height. For a 480 px pager that is x 432 to
		// 48, in ten steps of 38.4 px over 100 ms, lifted at 110 ms.
		float y = pager.getHeight() / 2f;
		float from = pager.getWidth() * 0.9f;
		float to = pager.getWidth() * 0.1f;
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int step = 1; step <= 10; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10,
					MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, to, y, 0));
		// One second lets the settle scroll finish, so getCurrentItem reports the new page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
