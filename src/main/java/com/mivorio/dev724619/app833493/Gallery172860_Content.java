package com.mivorio.dev724619.app833493;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen photo viewer for one gallery. Each page is a PhotoViewerFragment built from three
 * parallel string arrays (files, titles, captions), with options to toggle captions, share the
 * photo or set it as wallpaper. The launching gallery passes the first page in the
 * "index_position" extra.
 */
public class Gallery172860_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {


	// shared helper used to check the current theme of the app
	private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();

	// reference to the view pager that is used to present all of the photos
	PhotoViewPager pager;
	
	// reference to the adapter that provides the content for the photo view pager
	PhotoPagerAdapter pagerAdapter;
	
	// property used to indicate if the initial page index should be read from the intent bundle
	private boolean useIntentIndex = true;
	int lastPosition = -1; 
	

	// request code for permission to save/set wallpaper
	private int storagePermissionRequestCode;
	
	// property used to indicate if 'set as wallpaper' should be available (actual feature is
	// dependent on device features so that is checked before providing option to user)
	private boolean wallpaperEnabled = !DeviceSupport.isWallpaperDisabled();
	
	// property used to indicate if system 'Share' should be available for photo
	private boolean shareEnabled = true;
		
	// property used to indicate if 'Captions' option is shown in options menu
	private boolean captionsEnabled = true;
	
	// listener used to detect when user sets a wallpaper so we can show toast message
	// confirming completion of setting wallpaper
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before this activity changes the wallpaper and cleared by the receiver or on
	 * failure. Wallpaper changes made elsewhere therefore raise no toast.
	 */
	private boolean wallpaperPending = false;
	
	// property used to track state of captions visibility with handling for
	// per user captions toggle in menu
	// NOTE: this set to enabled status since option menu not yet loaded
	private boolean captionsVisible = captionsEnabled;
	
	// photo settings loaded in onCreate and passed to each created fragment
	private PhotoSettings viewerSettings = null;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. It only reacts when this activity
	 * started the wallpaper change.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (wallpaperPending) {
	            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	            wallpaperPending = false;
	        }
	      }
	}
	
	

	
	
	@Override
	protected boolean isParentReachable() {
		// The parent is only reachable under the "material" theme; every other theme returns
		// false.
		return themeHelper.isParentReachable(this, "material");
	}
	
	@Override
	protected boolean isDetailActivity() {
		// detail activity so return 'true' to let parent activity handle features appropriately
		return true;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected int getDetailOverridesResId() {
		int overrideResId = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned counterparts. Any other style id is
		// returned unchanged.
		if (overrideResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overrideResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (overrideResId == R.style.DetailOverrides_UnpinnedNoImage) {
			overrideResId = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return overrideResId;
	}


	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		// return string that identifies type of activity for analytics tracking
		return "Photo";
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		// return string that identifies activity title for analytics tracking
		return getString(R.string.Gallery172860_activity_title);
	}
	
	
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// add current detail title to toolbar
		setToolbarTitle(R.string.Gallery172860_activity_title);

		// load last saved state of captions visibility if relevant
		if (savedInstanceState != null) {
			// Defaults to shown when the saved bundle has no "CaptionState" key.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			// ensure option menu starts in same state as when activity created
			captionsVisible = captionsEnabled;
		}

		// load the photo settings that are passed to each photo fragment
		viewerSettings = PhotoSettings.fromContext(this);
		
		
	    // register the broadcast receiver so that we can detect that the wallpaper
	    // was changed and show the toast to notify the user when a set is pending
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperReceiver, filter);
		
		// create the adapter that provides the photo pages
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// get the view reference and assign the adapter to the photo pager, using a 16dp page margin
		pager = findViewById(R.id.pager);
		// Converts 16dp to pixels for the current density and truncates the result. For example,
		// density 2.0 gives 32px and density 1.5 gives 24px.
		final int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMarginPx);
		pager.setAdapter(pagerAdapter);

		// register this instance to be notified for pager events
		pager.setOnPageChangeListener(this);


		// the gallery activity that launched this activity will have set the
		// initial page index in the input intent
		if (useIntentIndex) {
			// get the initial position from the intent bundle using -1 as an invalid
			// placeholder for safe checking if no value is provided
			final Bundle extras = getIntent().getExtras();
			// -1 means no index was supplied, and the pager then keeps its default first page. Any
			// other value goes to setCurrentItem as it is.
			int initialPosition = -1;
			if (null != extras) {
				initialPosition = extras.getInt("index_position", -1);
			}
			if (initialPosition != -1) {
				// set the current item page without smooth scrolling
				pager.setCurrentItem(initialPosition, false);
			}
		}

		
		// add the ad banner to the content ad layout
		AdBanner.show(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);

    
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		// add the ad banner to the content ad layout
		AdBanner.show(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
	}
	
	/**
	 * Clean up resources that are directly tied to this activity (listeners,
	 * observers, etc). NOTE: call only when activity is being destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(wallpaperReceiver);

	}
	
	/**
	 * Build a share intent for given photo from current app (if supported).
	 * @param photoIndex Index of one of the photos in the app.
	 * @return Intent with data for system 'Share' (or null if not applicable so
	 * only callers that can handle null results should use this method).
	 */
	private Intent buildShareIntent(final int photoIndex) {
		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String assetPath = getPhotoAssetPath(photoIndex);
			if (!"".equals(assetPath)) {			
		    	// retrieve the extension from the filename for proper handling
				String fileSuffix = assetPath.substring(assetPath.lastIndexOf("."));
				// A time-based name gives each share its own file in the files directory. For
				// example, the current millis value plus ".jpg".
				String shareFilename = System.currentTimeMillis() + fileSuffix;
		    	// copy the asset from bundled apk into the app's files directory so it can be shared from there
				File sendFile = new File(getFilesDir(), shareFilename);
				try {
					// open the file in the assets directory for this index
					InputStream in = getAssets().open(assetPath);
			        // copy contents into buffer
			        byte[] buffer = new byte[1024];
			        int read;
			        OutputStream out = new FileOutputStream(sendFile);
			        while ((read = in.read(buffer, 0, buffer.length)) > 0) {
			            out.write(buffer, 0, read);
			        }
			        // close the streams that copied the data
			        out.close();
			        in.close();
		    
			        // set the content Uri of the copied file as the shared stream
					final String shareAuthority = getPackageName() + ".provider";
					Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), shareAuthority, sendFile);
					// Lets the receiving app read the content Uri without any storage permission.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
				} catch (Exception e) {
					shareIntent = null;
				}
			}
			else {
				shareIntent = null;
			}
		}
		

		
		return shareIntent;
	}

	
	/**
	 * Create a share chooser intent for a photo in the app (if supported).
	 * @return Intent for system 'Share' options (or null if not applicable so only callers
	 * that can handle null results should use this method).
	 */
	private Intent createShareChooser(final int photoIndex) {
		Intent chooser = null;
		if (shareEnabled) {
			Intent shareIntent = buildShareIntent(photoIndex);
			if (shareIntent != null) {
				chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		

		
		return chooser;
	}
	
	/**
	 * Get the asset path for the specified index position.
	 * @param index Zero-based page index of the photo.
	 * @return Asset file name for the specified photo index, including any subdirectories
	 * relative to the assets (empty string if the index is invalid or has no file).
	 */
	private String getPhotoAssetPath(final int index) {
		String photoFile = "";
		String[] photoFileList = getResources().getStringArray(R.array.Gallery172860_photo_files);

		
		if (index >= 0) {
			//  extract the photo filename at the specified page index position (if valid)
			if (index < photoFileList.length) {
				if (!"".equals(photoFileList[index])) {
					// Asset paths are relative to the gallery folder. For example, the entry
					// "photo.jpg" becomes "Gallery172860/gallery_833493_724619_172860/photo.jpg".
					// A negative or out-of-range index returns "".
					photoFile = "Gallery172860/gallery_833493_724619_172860/" + photoFileList[index];
				}
			}
		}
		
		return photoFile;
	}
	
	/**
	 * Apply the photo fragment state using given parameters.
	 * @param fragmentIndex Zero-based page position for the fragment that should be updated.
	 * @param captionsVisible True if captions should be shown in the fragment, or false if
	 * they should be hidden.
	 * @param animate True if the captions should animate visibility change or false if
	 * they should be displayed immediately.
	 */
	private void applyFragmentState(final int fragmentIndex, final boolean captionsVisible, final boolean animate) {
		// The bounds check lets callers pass position + 1 on the last page without a separate
		// test.
		if (fragmentIndex >= 0 && fragmentIndex < pagerAdapter.getCount()) {
			// Going through the adapter returns the existing fragment or creates one, and records
			// it in fragmentRefs either way.
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, fragmentIndex);
			if (fragment != null) {
				fragment.setCaptionsVisible(captionsVisible, animate);
			}
		}
	}

	// called while the pager scrolls between pages
	@Override
	public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		// During a drag both the page at position and the one after it can be on screen. Both are
		// updated so the incoming page already matches the caption state.
		applyFragmentState(position, captionsVisible, false);
		applyFragmentState(position + 1, captionsVisible, false);
	}
	
	// scroll state changes are not used
	@Override
	public final void onPageScrollStateChanged(int state) { }
	
	// called when a page is selected
	@Override
	public final void onPageSelected(int page) {
		pager.activePage = null;

		applyFragmentState(page, captionsVisible, false);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// remove 'captions' and 'set as wallpaper' options when they are not enabled
		if (menu != null) {
			if (!captionsEnabled) {
				// remove captions from options menu completely since it is disabled for this app
				menu.removeItem(R.id.captions);
			}
			
			if (!wallpaperEnabled) {
				// remove wallpaper items from options menu completely since it is disabled for this app
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		

		if (shareEnabled) {
	        
	        // add a way for the user to share the current photo using installed share apps
	        MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
	        if (shareItem != null) {
	        	shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        	shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			// set the current photo being displayed as system wallpaper
			requestWallpaperSet();
			return true;
		case R.id.captions:
			// alternate state of the captions being visible
			captionsVisible = !captionsVisible;

			// apply change to the current fragment view being shown (animated)
			int position = pager.getCurrentItem();
			// Only the visible page animates its caption change.
			applyFragmentState(position, captionsVisible, true);
			
			// set the state of captions in all other fragments that are still referenced
			// by the adapter (no animation since these are not currently shown)
			for (int i = 0; i < pagerAdapter.getCount(); ++i) {
				Fragment referencedFragment = null;
				WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
				if (fragmentRef != null) {
					referencedFragment = fragmentRef.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment)referencedFragment;

				if (i != position) {
					if (fragment != null) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
			}
			return true;
		case R.id.share:
			Intent shareChooser = createShareChooser(pager.getCurrentItem());
			if (shareChooser != null) {
				startActivity(shareChooser);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Request set of current photo being viewed by the user as the system wallpaper.
	 * Requests the storage write permission first if it is not granted.
	 */
	private void requestWallpaperSet() {
		// Request code 2 must match the case in onRequestPermissionsResult.
		storagePermissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String requestReason = getString(R.string.file_save_permission_request);
				// Only the positive button asks for the permission. Any other button closes the
				// rationale without a request.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery172860_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
						default:
							break;
						}
					}
				};
				new AlertDialog.Builder(this).setMessage(requestReason).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				// directly request the required permission
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
			}
		}
		else {
			// The permission is already granted, so the wallpaper is applied straight away.
			applyWallpaper(pager.getCurrentItem());
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2: {
			// grantResults is empty when the permission request was interrupted, so a length check
			// comes first.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyWallpaper(pager.getCurrentItem());
			}
			break;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Create a context menu for images with creation callback for certain views
	 * 
	 * @param menu Pointer to context menu that is being constructed.
	 * @param v Pointer to view that requested creation of menu.
	 * @param menuInfo Pointer to any extra menu info needed.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Context actions are identified by group id (1 = wallpaper, 3 = share). Every item id
			// is 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int position = pager.getCurrentItem();
		// With no current page, the default handling applies.
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
		case 1:
			// set current image as wallpaper
			if (wallpaperEnabled) {
				requestWallpaperSet();
			}
			break;
		case 2:
			break;
		case 3:
			if (shareEnabled) {
				Intent shareChooser = createShareChooser(position);
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	
	
	
	private void applyWallpaper(int position) {
		if (wallpaperEnabled) {
			// This branch sets the asset stream directly, without exporting it or going through
			// another app.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAsIntent()) {
				String photoFile = getPhotoAssetPath(position);
				if (!"".equals(photoFile)) {
					try {
						// The flag is set before setStream, so the resulting
						// ACTION_WALLPAPER_CHANGED broadcast shows the confirmation toast.
						wallpaperPending = true;
						InputStream in = getResources().getAssets().open(photoFile);
						try {
							WallpaperManager.getInstance(this).setStream(in);
						} finally {
							in.close();
						}

						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled) {
				String photoFile = getPhotoAssetPath(position);
				if (!"".equals(photoFile)) {
					// Save a copy of the photo to external storage and use
					// media store to get the identifier needed to handle the system
					// intent that sets the wallpaper
					Uri exportedUri = exportPhotoToStorage(position, wallpaperEnabled);
					File exportedFile = new File(exportedUri.getPath());
					String absolutePath = exportedFile.getAbsolutePath();
					String[] projection = {MediaStore.Images.Media._ID};

					// create the 'where' statement to match the file
					String selection = MediaStore.Images.Media.DATA + "=? ";
					String[] selectionArgs = new String[]{absolutePath};

	                 // make the query to get row id for matching photo
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, selection, selectionArgs, null);

					Uri photoUri = null;
					if (cursor != null && cursor.moveToFirst()) {
						int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
						// The row id is appended to the images content Uri. For example, id 42
						// gives ".../images/media/42".
						int mediaId = cursor.getInt(idIndex);
						// build resource identifier from id part added to provider uri
						photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
					} else {
						// create a media store entry for the file so we can use its content uri
						if (exportedFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					if (photoUri != null) {
						// send the intent to set the image using an app chosen by the user
						Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaperIntent.setDataAndType(photoUri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						// The grants let the chosen app open the MediaStore Uri.
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent setAsIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
						// NEW_TASK starts the chooser in its own task.
						setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();
						try {
							startActivity(setAsIntent);
						} catch (ActivityNotFoundException e) {
							// no app handles the intent so try a fallback
							if (WallpaperHelper.hasFallbackSetter()) {
								WallpaperHelper.openFallbackSetter(this);
							} else {
								try {
									// try to set the wallpaper directly without user defined scale/position
									if (!"".equals(photoFile)) {
										wallpaperPending = true;
										InputStream in = getResources().getAssets().open(photoFile);
										try {
											WallpaperManager.getInstance(this).setStream(in);
										} finally {
											in.close();
										}

										getActivityTitleForAnalytics();
									}
								} catch (IOException ioException) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								} catch (NullPointerException nullPointerException) {
								}
							}
						}
					}
				}
			}
		}
	}

	
	

	
	private Uri exportPhotoToStorage(final int index, final boolean forWallpaper) {
		Uri uri = null;
		
		String assetPath = getPhotoAssetPath(index);
		if (!"".equals(assetPath)) {
			// extract the desired parts for individual assets
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				// Takes the file name from the asset path. For example, ".../photo.jpg" gives
				// "photo.jpg".
				String assetFilename = assetUri.getLastPathSegment();
		    	// retrieve the extension from the filename for proper usage
				String fileSuffix = assetFilename.substring(assetFilename.lastIndexOf("."));

				// get a valid imageName for the exported file
				String imageName = assetFilename;
				// Wallpaper exports are always named "wallpaper". Other exports keep the asset's
				// own file name.
				if (forWallpaper) {
					if (assetFilename != null && !"".equals(assetFilename)) {
						fileSuffix = assetFilename.substring(assetFilename.lastIndexOf("."));
						imageName = "wallpaper";
					} else {
						imageName = "wallpaper";
						fileSuffix = ".jpg";
					}
				} else if (assetFilename == null || "".equals(assetFilename)) {
					imageName = "image";
					fileSuffix = ".jpg";
				}

				// For Android 2.2 and later use getExternalStoragePublicDirectory
				// to get the /Pictures folder, otherwise build the path on external storage
				File file = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Doodle Wallpaper HD");
				} else {
					String picturesFolder = File.separator + "Pictures" + File.separator + "Doodle Wallpaper HD";
					file = new File(Environment.getExternalStorageDirectory() + picturesFolder);
				}


				// Creates the export folder under Pictures on first use.
				if (!file.exists()) {
					file.mkdirs();
				}
				// build a file path in the export directory that does not exist yet
				String directoryPath = file.getAbsolutePath();
				String exportPath = null;
				if (directoryPath != null) {
					// Never overwrites: a free name is chosen in the export folder.
					exportPath = uniqueFilePath(directoryPath, imageName, fileSuffix);
				}

				File outputFile = null;
				if (exportPath != null) {
					uri = Uri.parse(exportPath);
					if (uri != null) {
						outputFile = new File(uri.getPath());
					}
				}

				// copy the asset file for specified index from apk bundle to external storage location so
				// it can be used by other apps, not just our app
				if (outputFile != null) {
					try {
						// open the asset file descriptor and copy contents to our file on external storage
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
				        
					    copyAsset(assetFd, outputFile);

						// trigger media scanner for the exported image so that other apps can access it
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(scanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// a partial copy is removed so that it is not offered as the wallpaper
						outputFile.delete();
					}
				}
			}
		}

		return uri;
	}
	
	
	private static String uniqueFilePath(String directoryPath, String filename, String suffix) {
		int increment = 0;
		String uniqueFilename = filename + suffix;
		File file = new File(directoryPath, uniqueFilename);
		while (file.exists()) {
		    increment++;
		    uniqueFilename = filename + increment + suffix;
			file = new File(directoryPath, uniqueFilename);
		}
		return "file://" + directoryPath + File.separator + uniqueFilename;
	}
	
	/**
	 * Copies in 8 KB chunks. IOExceptions are printed and rethrown to the caller, and both streams
	 * are closed in finally.
	 */
	private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	      in = new BufferedInputStream(src.createInputStream());
	      out = new BufferedOutputStream(new FileOutputStream(dst));

	      // Transfer bytes from in to out
	      byte[] buf = new byte[8192];
	      int len;
	      while ((len = in.read(buf)) != -1) {
	        out.write(buf, 0, len);
	      }
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	throw e;
	    } finally {
	      try {
	        if (in != null) {
	          in.close();
	        }
	        // Closing the buffered output stream flushes its last buffered bytes to the file.
	        if (out != null) {
	          out.close();
	        }
	      } catch (IOException e) {
	    	  e.printStackTrace();
	    	  throw e;
	      }
	    }
	  }
	
	
	/**
	 * Save the current state of the activity state info so that it can be
	 * restored when the activity is loaded again.
	 * 
	 * @param outState Pointer to bundle to store data.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// track current state of captions visibility
		if (outState != null) {
			// The key must match the "CaptionState" reads in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// load saved state or whether captions should be shown
		if (savedInstanceState != null) {
			// Restored before the super call, using the same default (shown) as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Pager adapter that creates a photo fragment for each photo and keeps weak
	 * references to the created fragments by position.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
	 
		// map of position keys to fragment references
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		
		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		
	    @Override
	    public int getCount() {
	        // return number of pages in collection
	    	String[] photoFiles = getResources().getStringArray(R.array.Gallery172860_photo_files);
	        // The page count equals the number of photo file entries.
	        return photoFiles.length;
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	
	    	Fragment fragment = null;
	    	Resources resources = getResources();
	    	if (resources != null) {
	    		String[] pages = resources.getStringArray(R.array.Gallery172860_photo_files);
	    		String[] titles = resources.getStringArray(R.array.Gallery172860_photo_titles);
	    		String[] captions = resources.getStringArray(R.array.Gallery172860_photo_captions);
	    		if (pages != null && titles != null && captions != null) {
	    			// titles and captions are indexed by the same position, so both arrays need at
	    			// least as many entries as the photo files. New fragments take the current
	    			// caption state.
	    			fragment = PhotoViewerFragment.newInstance("Gallery172860/gallery_833493_724619_172860/" + pages[position], titles[position], captions[position], captionsVisible, viewerSettings);
	    		}
	    	}
	    	
	    	return fragment;
	    }
	    
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			
			// clear any previous reference to this fragment
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null) {
				fragmentRef.clear();
			}
		}
		
		@Override
	    public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			
			// always add reference to this fragment by position key
			if (fragment != null) {
				PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
				
				// clear any previous reference to this fragment
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null) {
					fragmentRef.clear();
				}


				// update the reference for the fragment
				fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
			}
			
			return fragment;
		}
	    
	}
}
