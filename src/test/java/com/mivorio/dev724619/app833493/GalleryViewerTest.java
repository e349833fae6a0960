package com.mivorio.dev724619.app833493;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

	@Parameters(name = "{1}")
	public static Collection<Object[]> viewers() {
		return Arrays.asList(new Object[][] {
				{Gallery172859_Content.class, "172859"},
				{Gallery172860_Content.class, "172860"},
				{Gallery179459_Content.class, "179459"}});
	}

	private final Class<? extends MivorioActivity> viewer;
	private final String id;

	public GalleryViewerTest(Class<? extends MivorioActivity> viewer, String id) {
		this.viewer = viewer;
		this.id = id;
	}

	/**
	 * FileProvider keeps each authority's roots in a static cache, which on a device lives as
	 * long as the one files directory; each Robolectric test has its own.
	 */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void opensAtTheGivenPhotoOrElseTheFirst() {
		MivorioActivity atThird = start(2).get();
		assertEquals(2, pager(atThird).getCurrentItem());
		assertEquals(array(atThird, "titles")[2], text(page(atThird, 2), R.id.photo_title));
		assertEquals(atThird.getString(resource(atThird, "string", "activity_title")),
				atThird.getSupportActionBar().getTitle());

		assertEquals(0, pager(start(-1).get()).getCurrentItem());
		assertEquals(0, pager(start(null).get()).getCurrentItem());
	}

	@Test
	public void everyPageShowsItsPhotoTitleAndCaptionAndSwipingMovesOn() throws Exception {
		MivorioActivity activity = start(null).get();
		String[] files = array(activity, "files");
		for (int i = 0; i < files.length; i++) {
			if (i > 0) {
				swipeToNextPage(pager(activity));
			}
			assertEquals(i, pager(activity).getCurrentItem());
			View page = page(activity, i);
			letGlideFinish();
			Bitmap shown = ((GlideBitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap();
			assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
			InputStream asset = activity.getAssets().open(assetPath(files[i]));
			Bitmap expected = BitmapFactory.decodeStream(asset);
			asset.close();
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
		View shown = page(activity, 0).findViewById(R.id.photo_caption);
		View next = page(activity, 1).findViewById(R.id.photo_caption);

		selectOption(activity, R.id.captions);
		assertEquals(View.GONE, next.getVisibility());
		// The shown page fades its caption out rather than dropping it at once.
		assertEquals(View.VISIBLE, shown.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, shown.getVisibility());

		pager(activity).setCurrentItem(2, false);
		assertEquals(View.GONE, page(activity, 2).findViewById(R.id.photo_caption).getVisibility());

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

		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.photo_context_menu_title),
				((ShadowAlertDialog) shadowOf(menu)).getTitle().toString());
		ListView items = menu.getListView();
		assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), items.getAdapter().getItem(0).toString());
		assertEquals(activity.getString(R.string.photo_context_menu_share), items.getAdapter().getItem(1).toString());

		shadowOf(items).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void upReturnsToTheFirstScreen() {
		MivorioActivity activity = start(null).get();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(Activity000.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	// Helpers

	private ActivityController<? extends MivorioActivity> start(Integer indexPosition) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer);
		if (indexPosition != null) {
			intent.putExtra("index_position", indexPosition.intValue());
		}
		return Robolectric.buildActivity(viewer, intent).setup();
	}

	static ViewPager pager(MivorioActivity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	static View page(MivorioActivity activity, int position) {
		ViewPager pager = pager(activity);
		shadowOf(Looper.getMainLooper()).idle();
		View view = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
		assertNotNull("page " + position + " is live", view);
		return view;
	}

	static void selectOption(MivorioActivity activity, int itemId) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onOptionsItemSelected(menu.findItem(itemId)));
	}

	private String assetPath(String file) {
		return "Gallery" + id + "/gallery_833493_724619_" + id + "/" + file;
	}

	private int resource(MivorioActivity activity, String type, String suffix) {
		return activity.getResources().getIdentifier("Gallery" + id + "_" + suffix, type, activity.getPackageName());
	}

	private String[] array(MivorioActivity activity, String what) {
		return activity.getResources().getStringArray(resource(activity, "array", "photo_" + what));
	}

	private static String text(View page, int viewId) {
		return ((TextView) page.findViewById(viewId)).getText().toString();
	}

	/** Glide 3 finishes its loads only while real time passes. */
	private static void letGlideFinish() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private static void swipeToNextPage(ViewPager pager) {
		long time = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		float from = pager.getWidth() * 0.9f;
		float to = pager.getWidth() * 0.1f;
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int step = 1; step <= 10; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10,
					MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, to, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
