/*
 * Shows the gallery's bundled asset photos in a swipeable pager and adds caption, share and
 * set-as-wallpaper actions. The adapter builds one viewer fragment per entry of the photo file
 * array. The activity keeps one caption flag, captionState, and pushes it into pages as they
 * scroll into view, when they are selected and when the menu toggles it; the flag survives
 * recreation through the saved-instance bundle. Sharing copies the current asset into private
 * storage and sends it as a provider URI. Setting the wallpaper first asks for storage write
 * permission, then either streams the asset to WallpaperManager or copies it to public Pictures
 * storage, registers it with MediaStore and offers it through an attach-data chooser.
 */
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

public class Gallery172859_Content extends MivorioActivity
implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so every instance of this activity shares one helper; here it is used only for the
	 * parent-reachability check, with the key passed through unchanged.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper(); 

	int currentIndex = -1;
	/**
	 * Created in onCreate; the page callbacks and menu handlers below rely on onCreate having run
	 * first.
	 */
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	
	/**
	 * Never reassigned, so onCreate always honours the "index_position" extra when one is present.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Read once when the instance is built. When false, neither the menu nor the context menu
	 * offers the wallpaper item, and applyWallpaper returns at once.
	 */
	private boolean canSetWallpaper = !DeviceSupport.isWallpaperDisabled();
	private boolean canShare = true;
	/**
	 * Decides whether the captions menu item stays, and also serves as the starting caption state
	 * on a fresh launch.
	 */
	private boolean captionsEnabled = true;
	/**
	 * Final, so the instance registered in onCreate is the same one unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set true just before an asset stream goes to WallpaperManager and reset on IOException. The
	 * receiver clears it after its toast, so only a change this activity started shows the success
	 * message.
	 */
	private boolean wallpaperPending = false;
	/**
	 * One caption visibility shared by all pages. onCreate and onRestoreInstanceState overwrite it
	 * from the saved bundle, and getItem hands it to each newly created fragment.
	 */
	private boolean captionState = captionsEnabled;
	/**
	 * Built in onCreate before the adapter is attached, because getItem passes it to every new
	 * fragment.
	 */
	private PhotoSettings photoSettings = null;
	/**
	 * setAsWallpaper sets this to 2, which matches the only case onRequestPermissionsResult
	 * handles itself.
	 */
	private int requestCode;
	
	/**
	 * Receives the system wallpaper-changed broadcast. A change made by another app while no set
	 * is pending produces no toast.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, 
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	@Override
	protected boolean isParentReachable() {
		return activityHelper.isParentReachable(this, "material");
	}
	

	@Override
	protected int getDetailOverridesResId() {
		int detailOverridesId = super.getDetailOverridesResId();
		// Swaps each unpinned detail style for its pinned counterpart and returns any other style
		// unchanged. For example, UnpinnedNoImage becomes PinnedNoImage, while a style that is
		// already pinned passes through as is.
		if (detailOverridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			detailOverridesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (detailOverridesId == R.style.DetailOverrides_UnpinnedNoImage) {
			detailOverridesId = R.style.DetailOverrides_PinnedNoImage;
		}
		return detailOverridesId;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery172859_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		 
		setToolbarTitle(R.string.Gallery172859_activity_title);
		
		// The saved flag wins over captionsEnabled; a bundle without the "CaptionState" key falls
		// back to true.
		if (savedInstanceState != null) {
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		} else { 
			captionState = captionsEnabled;
		}
		
		// Must come before setAdapter below, since attaching the adapter can already create
		// fragments through getItem.
		this.photoSettings = PhotoSettings.fromContext(this);
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; without that call the receiver would stay
		// registered after the activity ends.
		registerReceiver(wallpaperReceiver, intentFilter);
		
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16 dp to pixels for the current screen density. At a density of 2.0 this gives
		// a 32-pixel gap between pages.
		int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(gap);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		
		if (useIntentIndex) {
			// -1 means no start page was passed in, so the pager keeps its current item. A passed
			// index is applied without animation so the first frame already shows that photo.
			int pos =  -1;
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				pos = extras.getInt("index_position", -1);
			}
			if (pos != -1) {
				pager.setCurrentItem(pos, false);
			}
		}
		
		// onDelayedAdLoad makes this same call again into the same layout.
		AdBanner.show(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		AdBanner.show(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
	}


	/** 
	 * Creates an <code>Intent</code> for sharing the photo.
	 * 
	 * @param position the current page position
	 * @return a new intent to share the photo, or <code>null</code> if creating one was not possible
	 */
	private Intent createShareIntent(int position) {
		if (!canShare) return null;
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		
		// Returns "" for an out-of-range or blank entry, which skips the copy and ends in the
		// final return null.
		String photo_location = getPhotoPath(position);
		if (!"".equals(photo_location)) {
			// The copy keeps the asset's extension after its last dot and is named after the
			// current millisecond time, so a time of 12345 and "a.jpg" give "12345.jpg" in the
			// app's private files directory.
			String extension = photo_location.substring(photo_location.lastIndexOf("."));
			String destFilename = System.currentTimeMillis()+ extension;
			
			final int CHUNK_SIZE = 1024;
			File file = new File(getFilesDir(), destFilename);
			
	        try { 
	        	InputStream is = this.getAssets().open(photo_location);
		        byte[] buffer = new byte[CHUNK_SIZE];
		        int bytesRead;
		        FileOutputStream outStream = new FileOutputStream(file);
		        // Copies in 1 KB chunks; the loop stops once read returns 0 or -1.
		        while ((bytesRead = is.read(buffer, 0, CHUNK_SIZE)) > 0) {
		            outStream.write(buffer, 0, bytesRead);                                                                  
		        }
		        outStream.close();
		        is.close(); 
		        
		        // The receiving app reads the copy through a content URI from the provider at
		        // "<package>.provider". The read-grant flag lets it open that URI without any
		        // storage permission.
		        Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName()+".provider",file);
		        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		        return shareIntent;
	        } 
	        catch (Exception e) {
	        	return null;
	        }
		}
		return null;
	}
	
	/** 
	 * Creates a chooser <code>Intent</code> for sharing the photo.
	 * 
	 * @param position the current page position
	 * @return a new chooser intent or <code>null</code> if creating one was not possible
	 */
	private Intent createChooserIntent(int position) {
		if (!canShare) return null;
		
		// A null result from createShareIntent passes straight through, so both menu handlers skip
		// startActivity.
		Intent intent = createShareIntent(position);
		if (intent != null) {
			return Intent.createChooser(intent, getString(R.string.share_using));
		}
		return null;
	}
	
	/**
	 * Maps a page position to its asset path; both the position and the entry are checked. For
	 * example, entry "a.jpg" at position 0 gives
	 * "Gallery172859/gallery_833493_724619_172859/a.jpg". Every caller compares the result with ""
	 * before opening an asset.
	 */
	private String getPhotoPath(int pos) {
		final String[] photo_files = getResources().getStringArray(R.array.Gallery172859_photo_files);
		if (pos < 0 || pos >= photo_files.length || "".equals(photo_files[pos])) {
			return "";
		}
		return "Gallery172859/gallery_833493_724619_172859/"+photo_files[pos];
	}
	
	private void updateFragment(int position, boolean captions, boolean animate) {
		// The bounds check matters for onPageScrolled, which also passes position + 1; on the last
		// page that index is past the end and is skipped.
		if (position >= 0 && position < adapter.getCount()) {
			// Goes through the adapter's instantiateItem rather than getItem. That returns the
			// fragment already attached for the position, and the override also records it in the
			// weak-reference map.
			PhotoViewerFragment caption_fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position); 
			if (caption_fragment != null) {
				caption_fragment.setCaptionsVisible(captions, animate);
			}
		}
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 
		// During a drag the page at position and the one to its right are both on screen. Dragging
		// from page 3 towards 4 therefore updates pages 3 and 4, without animation so nothing
		// flickers mid-swipe.
		updateFragment(position, captionState, false);
		updateFragment(position + 1, captionState, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public final void onPageSelected(int position) {
		pager.activePage = null;
		// The newly selected page gets the shared caption state right after the pager's activePage
		// field is reset.
		updateFragment(position, captionState, false);
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		// The share item is added in code rather than inflated, and is pinned to the action bar
		// with its icon.
		if(canShare) {
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// Only the visible page animates the toggle. Every other fragment still held in the
			// adapter's weak map is updated without animation, and cleared or collected references
			// give null and are skipped. Pages created later get the flag through getItem.
			captionState = !captionState;
			final int pos = pager.getCurrentItem();
			updateFragment(pos, captionState, true);
			// Apply the caption state to the other cached fragments
			for (int i = 0; i < adapter.getCount(); i++) {
				Fragment cached = null;
				WeakReference<Fragment> reference = adapter.fragments.get(i);
				if (reference != null) {
					cached = reference.get();
				}
				final PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
				if (i != pos && fragment != null) {
					fragment.setCaptionsVisible(captionState, false);
				}
			}
			return true;
		case R.id.share:
			// If no share intent could be built, nothing starts, but the item still counts as
			// handled.
			Intent intent = createChooserIntent(pager.getCurrentItem());
			if (intent != null)
				startActivity(intent);
			return true;
		case R.id.set_as_wallpaper:
			setAsWallpaper();
			return true; 
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void setAsWallpaper() {
		requestCode = 2;
		final int hasPermission = ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// If the user has denied the permission before, a dialog explains the request first; only
		// the OK button asks the system for the permission, and Cancel does nothing. Otherwise the
		// request is made directly, and an existing grant applies the wallpaper at once.
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				final String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		
					    @Override
					    public final void onClick(DialogInterface dialog, int which) {
				               switch (which){
					            case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(
				                            Gallery172859_Content.this,
				                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                            requestCode);
					                 
					                break;                            
					            default:
					                break;
				            }
		        	   }
		        };
				new AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create()
						.show();
			} else {
				ActivityCompat.requestPermissions(this, 
		                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
		                requestCode);
			}
		} else {
			applyWallpaper(pager.getCurrentItem());
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Applies the wallpaper only if the first result is a grant; a denial or an empty
			// result does nothing. Other request codes go to the superclass.
			case 2: {
				// If the request is cancelled, the result arrays are empty.
		        if (grantResults.length > 0
		            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		        	applyWallpaper(pager.getCurrentItem());
		        }
		        return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// Each item is told apart by its group ID (1 for wallpaper, 3 for share) rather than its
		// item ID, which is 0 for both; onContextItemSelected switches on the same group numbers.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (canSetWallpaper) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper); 
		}
		if (canShare){
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The action always targets the page currently showing, not the view that opened the menu.
		final int pos = pager.getCurrentItem();
		if (pos == -1) {
			return super.onContextItemSelected(item);
		}
		
		switch (item.getGroupId()) {
		case 1:
			if (canSetWallpaper) {
				setAsWallpaper();
			}
			return true;
		case 2:
			return true;
		case 3:
			if (canShare) {
				Intent intent = createChooserIntent(pos);
				if (intent != null)
					startActivity(intent);
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}
	
	/** 
	 * Sets the photo at the given position as the device wallpaper.
	 * 
	 * @param position the current page position
	 */
	private void applyWallpaper(int position) {
		if (!canSetWallpaper) return;
		
		// Below Gingerbread, unless some app takes the "Set as" intent, the asset stream goes
		// straight to WallpaperManager. Otherwise the photo is copied to public storage and offered
		// to other apps through an ACTION_ATTACH_DATA chooser.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAsIntent()) {
			// Setting wallpaperPending before setStream lets the wallpaper-changed broadcast show
			// the success toast. The stream is closed in the finally block even if setStream
			// throws, and an IOException resets the flag and shows the failure toast.
			String photo_location = getPhotoPath(position);
			if (!"".equals(photo_location)) {
		        try {
		        	wallpaperPending = true;
					InputStream inputStream = getResources().getAssets().open(photo_location);
					try {
						WallpaperManager.getInstance(this).setStream(inputStream);
					} finally {
						inputStream.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			if (!canSetWallpaper) return;
			
			String photo_location = getPhotoPath(position);
			if (!"".equals(photo_location)) {
				// Passing canSetWallpaper, which is true here, names the public copy "wallpaper"
				// plus a number if needed, keeping the asset's extension.
				Uri photoFileContentUri = copyImageToPictures(position, canSetWallpaper);
				
				File photoFile = new File(photoFileContentUri.getPath());
				String filePath = photoFile.getAbsolutePath();
				
				Uri imageUri = null;
				
				// Reuses an existing MediaStore row for this path if there is one. For example,
				// _ID 42 gives EXTERNAL_CONTENT_URI/42. Otherwise a new row is inserted if the
				// file exists, and if neither works imageUri stays null and nothing is offered.
				Cursor cursor = getContentResolver().query(
			            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			            new String[] { MediaStore.Images.Media._ID },
			            MediaStore.Images.Media.DATA + "=? ",
			            new String[] { filePath }, null);
			    if (cursor != null && cursor.moveToFirst()) {
			        int id = 
			                cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			        imageUri= Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			    } else if (photoFile.exists()) {
			        ContentValues values = new ContentValues();
			        values.put(MediaStore.Images.Media.DATA, filePath);
			        imageUri = getContentResolver().insert(
			                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			    }
			    if (cursor != null) {
			        cursor.close();
			    }
			    
			 	if (imageUri != null) {
					// The image type is set both as the intent's MIME type and as a "mimeType"
					// extra. Read and write grants let the chosen app open the MediaStore URI.
					final Intent wp = new Intent(Intent.ACTION_ATTACH_DATA);
					wp.setDataAndType(imageUri, "image/*");
					wp.putExtra("mimeType", "image/*");
					wp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					 
					final Intent chooser = Intent.createChooser(wp, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// If no apps can set the wallpaper, WallpaperHelper
						// might be able to.
						if (WallpaperHelper.hasFallbackSetter()) {
							// With no app to take the chooser, the wallpaper helper's fallback
							// setter is tried first. Only if it has none is the asset streamed to
							// WallpaperManager, just as on the pre-Gingerbread path.
							WallpaperHelper.openFallbackSetter(this);
						} else {
							try {
								if (!"".equals(photo_location)) {
									try {
										wallpaperPending = true;
										InputStream inputStream = getResources().getAssets().open(photo_location);
										try {
											WallpaperManager.getInstance(this).setStream(inputStream);
										} finally {
											inputStream.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException e2) { 
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException e2) {
								// ignored
							}
						}
					}
			    }
			} 
		}
	}
	
	/**
	 * Copy an asset into the pictures directory.
	 * 
	 * @param position The asset id containing the photo
	 * @param forWallpaper Name the copy "wallpaper" instead of after the asset
	 * @return The new location of the copied file or <code>null</code> if the 
	 * photo has no path
	 */
	private Uri copyImageToPictures(int position, boolean forWallpaper) {
		Uri newLocation = null;
		final String photo_location = getPhotoPath(position);
		if (!"".equals(photo_location)) {
			// Defaults used when the asset path yields no last segment.
			String filename = "image";
			String extension = ".jpg";
			
			// Parsing the relative asset path only serves to take its last path segment as the
			// original file name.
			Uri photoLocationUri = Uri.parse(photo_location);
			if (photoLocationUri != null) {
				final String originalFilename = photoLocationUri.getLastPathSegment();
				
				if (forWallpaper) {
					// Determine the filename and insert it into the
					// Pictures directory 
					if (originalFilename != null && !"".equals(originalFilename)) {
						// For a wallpaper copy only the extension is kept. For example,
						// "beach.png" gives filename "wallpaper" and extension ".png".
						extension = originalFilename.substring(originalFilename.lastIndexOf("."));
						filename = "wallpaper";
					} else {
						extension = ".jpg";
						filename = "wallpaper";
					}
				} else {
					if (originalFilename != null && !"".equals(originalFilename)) {
						extension = originalFilename.substring(originalFilename.lastIndexOf("."));
						filename = originalFilename;
					} else {
						extension = ".jpg";
						filename = "image";
					}
				}

				File photoFile = null;  
				// Write the file to the Pictures directory 
				File dir;
		        // The target folder lives under the shared Pictures directory. Froyo and later ask
		        // Environment for that directory, and older builds build the path by hand from the
		        // external storage root.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		        	dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Doodle Wallpaper HD");
		        } else {
					String extStorage = Environment.getExternalStorageDirectory() + File.separator + "Pictures";	
					dir = new File(extStorage + File.separator + "Doodle Wallpaper HD");
		        }
		        if (!dir.exists()) {
		        	dir.mkdirs();
		        }
				// Picks a free name in that folder, so repeated copies never overwrite each other.
				String uniqueFileUri = uniqueFilePath(dir.getAbsolutePath(), filename, extension);
				newLocation = Uri.parse(uniqueFileUri);
				photoFile = new File(newLocation.getPath());
				
				try {
					// openFd throws an IOException for assets stored compressed in the package,
					// and that case ends in the catch below like any other copy failure.
					AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(photo_location);
					copyAsset(assetDescriptor, photoFile);
					
					// The scan runs only after a successful copy, so the gallery and MediaStore
					// see the file. newLocation is returned even when the copy failed; a partial copy
					// is deleted, so the caller offers no file.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newLocation));
				} catch (IOException e) {
					e.printStackTrace();
					// Removes whatever part of the copy was written.
					photoFile.delete();
				}
			}
		}
		return newLocation;
	}
	 
	private static String uniqueFilePath(String destDirectoryPath, String targetFilename, String targetExtension) {
		String filename = targetFilename + targetExtension;
		File f = new File(destDirectoryPath, filename);  
		for (int uniqueSuffix = 1; f.exists(); uniqueSuffix++, f = new File(destDirectoryPath, filename)) {
			filename = targetFilename + uniqueSuffix + targetExtension;
		}
		return "file://" + destDirectoryPath + File.separator + filename;
	}
	
	/**
	 * Copies through 8 KB buffers until read returns -1. I/O errors are logged and rethrown, so
	 * copyImageToPictures skips the media scan and deletes the file.
	 */
	private static void copyAsset(AssetFileDescriptor fd, File destination) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			int len;
			in = new BufferedInputStream(fd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} 
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    
	    if (outState != null) {
	    	// Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
	    	// read back.
	    	outState.putBoolean("CaptionState", captionState);
	    }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
	    if (inState != null) {
	    	// Same key and default as in onCreate, so both restore paths agree on the flag.
	    	captionState = inState.getBoolean("CaptionState", true); 
	    }
	    super.onRestoreInstanceState(inState);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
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
	 * Pages the photo arrays with a FragmentStatePagerAdapter and remembers each page's fragment
	 * weakly by position. This lets the caption toggle reach live fragments without keeping
	 * destroyed ones alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by page position. destroyItem only clears entries and never removes them, so a key
		 * can map to an empty reference.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
	    
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/* (non-Javadoc)
	     * @see android.support.v4.view.PagerAdapter#getCount()
	     */
	    @Override
	    public final int getCount() {
	        // Re-reads the array on every call, so the page count is always the length of the
	        // photo file array.
	        return getResources().getStringArray(R.array.Gallery172859_photo_files).length;
	    }

	    /* (non-Javadoc)
	     * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	     */
	    @Override
	    public final Fragment getItem(int position) {  
	    	Fragment fragment = null;
	    	
	    	Resources resources = getResources();
	    	if (resources != null) {
		    	// The title and caption arrays are indexed in parallel with the file array, so
		    	// each must be at least as long, or this throws ArrayIndexOutOfBoundsException.
		    	// The fragment gets the caption state as it is at creation time, so new pages
		    	// match earlier toggles.
		    	String[] photo_files = resources.getStringArray(R.array.Gallery172859_photo_files);
		    	String[] photo_titles = resources.getStringArray(R.array.Gallery172859_photo_titles);
		    	String[] photo_captions = resources.getStringArray(R.array.Gallery172859_photo_captions);
		    	if (photo_files != null && photo_titles != null && photo_captions != null) {
		    		String photo_source = "Gallery172859/gallery_833493_724619_172859/"+photo_files[position];
		    		String photo_title = photo_titles[position];
		    		String photo_caption = photo_captions[position];
			    	fragment = PhotoViewerFragment.newInstance(photo_source, photo_title, photo_caption, captionState, photoSettings);
		    	}
	    	}
	        // Null is returned only when no resources are available.
	        return fragment;
	    }
	    
	    @Override
	    public final void destroyItem(ViewGroup container, int position, Object object) { 
	    	super.destroyItem(container, position, object);
    		// Clearing the reference after the superclass drops the fragment means the caption
    		// loop in onOptionsItemSelected gets null for this position and skips it.
    		WeakReference<Fragment> oldfragment = fragments.get(position);
    		if (oldfragment != null) {
    			oldfragment.clear();
    		}
	    }
	    
	    @Override
	    public final Object instantiateItem(ViewGroup container, int position) {
	        Object object = super.instantiateItem(container, position);
	        if (object != null) {
	        	final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) object;
	        	// Any older reference for this position is cleared and replaced, so the map holds
	        	// at most one live fragment per page.
	        	WeakReference<Fragment> oldfragment = fragments.get(position);
	    		if (oldfragment != null) {
	    			oldfragment.clear();
	    		}
	    		fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
	        }
	        return object;
	    }
	} 
}
