package com.mivorio.dev724619.app833493;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Gives content URIs for the app's files through the manifest's FileProvider.
 */
public class FileProviderWrapper {

	public static Uri getUriForFile(Context context, String authority, File file) {
		return FileProvider.getUriForFile(context, authority, file);
	}
}
