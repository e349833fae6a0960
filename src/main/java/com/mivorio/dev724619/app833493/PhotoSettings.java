package com.mivorio.dev724619.app833493;

import android.content.Context;
import android.content.res.Resources;

import java.io.Serializable;

/**
 * How photo pages look, read from resources. Serializable, so that it travels in a page's
 * arguments.
 */
public class PhotoSettings implements Serializable {

	/** The colour behind the photo. */
	final int backgroundColor;
	/** How long a caption takes to fade in or out. */
	final int captionFadeMillis;

	private PhotoSettings(int backgroundColor, int captionFadeMillis) {
		this.backgroundColor = backgroundColor;
		this.captionFadeMillis = captionFadeMillis;
	}

	public static PhotoSettings fromContext(Context context) {
		Resources resources = context.getResources();
		return new PhotoSettings(resources.getColor(R.color.photo_background),
				resources.getInteger(R.integer.caption_fade_millis));
	}
}
