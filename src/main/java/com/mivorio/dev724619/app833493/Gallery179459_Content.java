/*
 * Shows a swipeable pager of photos kept as app assets, with titles and captions from parallel
 * string-array resources, and lets the user share the current photo or set it as wallpaper. The
 * adapter builds one PhotoViewerFragment per index and keeps weak references to them, so the
 * caption toggle can reach pages that are still alive. Caption visibility lives in captionsShown;
 * it is saved and restored through the instance-state bundle and pushed onto pages as they scroll
 * or are selected. Sharing copies the asset into internal storage and hands it out through a file
 * provider. Setting a wallpaper first asks for storage permission, then copies the asset into a
 * public pictures folder, registers it with the media store and offers an attach-data chooser,
 * with direct setters as a fallback; a receiver reports success while wallpaperPending is set.
 */
package com.mivorio.dev724619.app833493;

import android.Manifest;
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
import android.content.res.AssetManager;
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

public class Gallery179459_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one helper; here it only answers
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 before each permission request; onRequestPermissionsResult matches the literal 2,
     * so the two values must stay equal.
     */
    private int storagePermissionRequestCode;

    int lastPosition = -1;
    /**
     * While true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean restorePositionFromIntent = true;

    /**
     * Computed once when the activity is constructed; when false, the wallpaper menu entries are
     * removed and applyWallpaper does nothing.
     */
    private boolean wallpaperSupported = !DeviceSupport.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Raised just before a WallpaperManager write and lowered by the receiver or on IOException,
     * so only wallpaper changes this screen started show the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Only a field default; onCreate always overwrites it, from the saved bundle or from
     * captionsEnabled.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Null until onCreate loads it; the adapter is attached after that load, so every fragment it
     * creates gets the loaded settings.
     */
    private PhotoSettings viewSettings = null;

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references keep this map from holding fragments that FragmentStatePagerAdapter has
         * destroyed. Keys are never removed, only their referents cleared, so readers must
         * null-check get().
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        /**
         * The page count is the length of the files array, read fresh on each call. The titles and
         * captions arrays need at least as many entries, because getItem indexes all three with
         * the same position.
         */
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery179459_photo_files).length;
        }

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Called by the base adapter only when no fragment exists for the position. The new page
         * takes the current captionsShown value, so pages created after a caption toggle already
         * match it. Null is returned only when resources or one of the arrays is null.
         */
        public final Fragment getItem(int position) {
            Resources res = getResources();

            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery179459_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery179459_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery179459_photo_captions);

                if ((files != null) && (titles != null) && (captions != null)) {
                    return PhotoViewerFragment.newInstance("Gallery179459/gallery_833493_724619_179459/" + files[position], titles[position], captions[position], captionsShown, viewSettings);
                }
            }

            return null;
        }

        /**
         * Clears the cached referent but keeps the map entry; the next instantiateItem for this
         * position replaces it.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fragment = fragmentCache.get(position);
            if (fragment != null)
                fragment.clear();
        }

        /**
         * The base class returns the fragment it already holds for this position, or creates one
         * through getItem. Either way the cache is pointed at the returned instance, so the
         * caption toggle sees the fragment that is actually on screen.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);

            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                // Clear existing reference
                WeakReference<Fragment> existingFragment = fragmentCache.get(position);
                if (existingFragment != null)
                    existingFragment.clear();

                // Set the new fragment
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }

    protected boolean isParentReachable() {
        // Delegates to the shared helper with the fixed key "material".
        return helper.isParentReachable(this, "material");
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, with and without a background
     * image; any other style id passes through unchanged.
     */
    protected int getDetailOverridesResId() {

        int result = super.getDetailOverridesResId();

        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (result == R.style.DetailOverrides_UnpinnedNoImage)
            result = R.style.DetailOverrides_PinnedNoImage;

        return result;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery179459_activity_title);

    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.photo_main);
    }

    protected boolean getHandleCustomWindowColor() {

        return false;
    }

    /**
     * Order matters: captionsShown and viewSettings are settled before the adapter is attached,
     * because the first pages are built from both during setAdapter. The receiver registered here
     * is unregistered in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery179459_activity_title);

        if (savedInstanceState != null) {
            // A bundle without the key falls back to showing captions.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }

        viewSettings = PhotoSettings.fromContext(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels; at a display density of 2.0 this gives 32
        // px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // A missing extras bundle or a missing key both leave position at -1, which keeps the
        // pager on page 0; the jump is made without animation.
        if (restorePositionFromIntent) {
            int position = -1;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
                position = bundle.getInt("index_position", -1);

            if (position != -1)
                pager.setCurrentItem(position, false);
        }

        // onDelayedAdLoad makes the same call again, so the banner can be filled once ads become
        // ready later.
        AdBanner.show(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    public void onDestroy() {

        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdBanner.show(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    /**
     * Returns null when sharing is off, the index has no photo, or any step of the copy fails. The
     * asset is copied into the private files directory under a millisecond-timestamp name that
     * keeps the original extension; for example, "beach.jpg" at time 12345 becomes "12345.jpg".
     */
    private Intent createShareIntent(int item) {

        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String filePath = getPhotoPath(item);
            if (!"".equals(filePath)) {
                // The extension keeps its dot: "beach.jpg" yields ".jpg".
                String extension = filePath.substring(filePath.lastIndexOf("."));
                String newFileName = String.valueOf(System.currentTimeMillis()) + extension;
                File savePath = new File(getFilesDir(), newFileName);
                try {
                    InputStream photoStream = getAssets().open(filePath);
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;

                    FileOutputStream outputStream = new FileOutputStream(savePath);
                    // Reads up to 1024 bytes per pass and stops once read returns -1 at the end of
                    // the asset.
                    while ((bytesRead = photoStream.read(buffer, 0, 1024)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    outputStream.close();
                    photoStream.close();

                    // The authority is the package name plus ".provider", so it must match a
                    // provider declared for this app.
                    Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", savePath);

                    // Without this grant, the receiving app could not open the provider Uri.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    return shareIntent;
                } catch (Exception ex) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled share_using; a null share intent gives a
     * null result, and callers then skip startActivity.
     */
    private Intent createShareChooserIntent(int item) {
        if (shareEnabled) {
            Intent result = createShareIntent(item);

            if (result != null) {
                return Intent.createChooser(result, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Returns "" rather than null for an index outside the array or an empty entry, so callers
     * test against "".
     */
    private String getPhotoPath(int index) {
        String[] files = getResources().getStringArray(R.array.Gallery179459_photo_files);
        if (index >= 0 && index < files.length && !"".equals(files[index])) {
            return "Gallery179459/gallery_833493_724619_179459/" + files[index];
        }

        return "";
    }

    /**
     * The range check absorbs position + 1 past the last page, which onPageScrolled passes while
     * the final page is showing. instantiateItem returns the existing fragment, or creates one if
     * none exists yet.
     */
    private void applyCaptionState(int position, boolean captionsVisible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);

            if (fragment != null)
                fragment.setCaptionsVisible(captionsVisible, animate);
        }
    }

    public final void onPageScrollStateChanged(int state) {
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // During a swipe both the current page and the next one are visible, so both get the
        // caption state, without animation.
        applyCaptionState(position, captionsShown, false);
        applyCaptionState(position + 1, captionsShown, false);
    }

    public final void onPageSelected(int position) {

        pager.activePage = null;

        applyCaptionState(position, captionsShown, false);
    }


    /**
     * Entries from the XML menu are removed according to the feature flags. Share is added in code
     * with its own icon and always shown in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);

            if (!wallpaperSupported)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The selected page switches with animation; the other live pages are reached
                // through the weak cache and switch instantly. Pages not yet created take the new
                // value later, from getItem.
                captionsShown = !captionsShown;
                int selectedPosition = pager.getCurrentItem();
                applyCaptionState(selectedPosition, captionsShown, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);
                    if (reference != null)
                        fragment = (PhotoViewerFragment) reference.get();

                    if ((i != selectedPosition) && (fragment != null))
                        fragment.setCaptionsVisible(captionsShown, false);
                }

                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                Intent shareIntent = createShareChooserIntent(pager.getCurrentItem());
                if (shareIntent != null)
                    startActivity(shareIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When permission is already granted, the wallpaper is applied at once. Otherwise the request,
     * with a rationale dialog first if the system asks for one, is answered in
     * onRequestPermissionsResult. The cancel button shares the listener and, being negative,
     * requests nothing.
     */
    private void setWallpaperWithPermission() {
        storagePermissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery179459_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    storagePermissionRequestCode);
                        }
                    }
                };

                AlertDialog alert = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create();
                alert.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storagePermissionRequestCode);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty grantResults, as when the request is interrupted, sets no wallpaper.
                // The page used is the one current when the result arrives.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Items are told apart by group id (1 for wallpaper, 3 for share); each item id is 0, so
     * onContextItemSelected switches on the group.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperSupported)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position = pager.getCurrentItem();

        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperSupported)
                        setWallpaperWithPermission();
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooserIntent(position);

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * On GINGERBREAD and later, or where WallpaperHelper supports set-as, the photo is copied into
     * public storage, given a media-store Uri and offered through an ACTION_ATTACH_DATA chooser.
     * Otherwise the asset is written straight to WallpaperManager.
     */
    private void applyWallpaper(int position) {

        if (wallpaperSupported) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsIntent()) {
                if (wallpaperSupported) {
                    String filePath = getPhotoPath(position);
                    if (!"".equals(filePath)) {
                        Uri contentUri = saveImageAndGetUri(position, wallpaperSupported);
                        File contentFile = new File(contentUri.getPath());
                        String contentFilePath = contentFile.getAbsolutePath();
                        Uri fileUri = null;
                        // Looks for an existing media-store row whose _data column equals the
                        // copied file's absolute path, so repeated copies reuse a row when one
                        // exists.
                        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{contentFilePath}, null);
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (contentFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, contentFilePath);
                            fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (imageCursor != null)
                            imageCursor.close();

                        if (fileUri != null) {
                            Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setWallpaperIntent.setDataAndType(fileUri, "image/*");
                            setWallpaperIntent.putExtra("mimeType", "image/*");
                            // The target app needs access to the media-store Uri to read, and
                            // possibly crop, the image.
                            setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            final Intent chooserIntent = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            boolean wallpaperAttached = true;
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException ignored) {
                                wallpaperAttached = false;
                            }

                            // Both fallbacks run only when no activity could take the chooser:
                            // first the helper's own setter if it has one, otherwise a direct
                            // write of the asset stream.
                            if (WallpaperHelper.hasFallbackSetter() && !wallpaperAttached) {
                                WallpaperHelper.openFallbackSetter(this);
                            } else if (!wallpaperAttached) {
                                try {
                                    if (!"".equals(filePath)) {
                                        try {
                                            // Raised before setStream, so the
                                            // ACTION_WALLPAPER_CHANGED broadcast caused by this
                                            // write finds it set and shows the success toast.
                                            wallpaperPending = true;
                                            InputStream resourceImg = getResources().getAssets().open(filePath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(resourceImg);
                                            } finally {
                                                resourceImg.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            // Lowered on failure so that a later, unrelated
                                            // wallpaper change does not report success.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {

                                }
                            }
                        }
                    }
                }
            } else {
                String filePath = getPhotoPath(position);
                if (!"".equals(filePath)) {
                    try {
                        // Same direct write as the fallback above, with the same pending-flag
                        // handling.
                        wallpaperPending = true;
                        InputStream resourceImg = getResources().getAssets().open(filePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(resourceImg);
                        } finally {
                            resourceImg.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies photo to Picture directory, returns file Uri
     * @return file Uri
     */
    private Uri saveImageAndGetUri(int position, boolean forWallpaper) {
        // The returned Uri is built before the copy, so it is returned even when the copy throws
        // and the file is deleted.
        Uri result = null;
        String photoPath = getPhotoPath(position);

        if (!"".equals(photoPath)) {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String filename = photoUri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));

                String title = filename;

                // For wallpaper the base name becomes "wallpaper" and keeps the asset's extension:
                // "beach.png" is saved as "wallpaper.png", or as "wallpaper1.png" if that name is
                // taken.
                if (forWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        title = "wallpaper";
                    } else {
                        title = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    title = "image";
                    extension = ".jpg";
                }

                File dir;

                // FROYO and later ask the system for the public Pictures directory; older releases
                // build the same place from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Doodle Wallpaper HD");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Doodle Wallpaper HD");
                }

                // mkdirs also creates missing parent folders; its result is not checked before
                // writing.
                if (!dir.exists())
                    dir.mkdirs();

                String uriString = dir.getAbsolutePath();
                if (uriString != null)
                    uriString = buildUniqueFileUri(uriString, title, extension);
                File contentFile = null;
                if (uriString != null) {
                    result = Uri.parse(uriString);
                    if (result != null)
                        contentFile = new File(result.getPath());
                }

                if (contentFile != null) {
                    try {
                        AssetManager am = getResources().getAssets();
                        AssetFileDescriptor afd = am.openFd(photoPath);
                        copyAssetToFile(afd, contentFile);

                        // Asks the media scanner to index the new file, so gallery apps can see
                        // it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        contentFile.delete();
                    }
                }
            }
        }

        return result;
    }

    private static String buildUniqueFileUri(String directoryPath, String title, String extension) {
        String wallpaperName = title + extension;
        File targetFile = new File(directoryPath, wallpaperName);
        int i = 0;
        while (targetFile.exists()) {
            i++;
            wallpaperName = title + i + extension;
            targetFile = new File(directoryPath, wallpaperName);
        }

        return "file://" + directoryPath + File.separator + wallpaperName;
    }

    /**
     * Copies through 8 KB buffered streams. Any IOException is printed and rethrown, so
     * saveImageAndGetUri can delete the partial file; the finally block closes both streams.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            byte[] buffer = new byte[8192];

            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    protected boolean isToolbarEnabled() {
        return true;

    }

    /**
     * Stores captionsShown under "CaptionState", the key that onCreate and onRestoreInstanceState
     * read back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    /**
     * Reads the same key as onCreate with the same default, so the value onCreate already set is
     * confirmed before the base class restores view state.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    public void onBackPressed(){
        super.onBackPressed();
    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Ignores wallpaper changes while nothing is pending, and clears the flag after toasting, so
     * each write this screen makes is reported at most once.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
