/*
 * Builds one photo page from its arguments: the asset photo goes through Glide, and the title and
 * caption are set from the same arguments. newInstance has to create the page, because onCreate
 * and onCreateView read everything from getArguments(). The caption's visibility lives in
 * captionsVisible, so setCaptionsVisible can be called before the view exists, while it is shown,
 * or after it is gone.
 */
package com.mivorio.dev724619.app833493;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of a photo screen: the asset photo with its title and caption. A long press on the
 * photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

	private static final String ARG_SOURCE = "source";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";
	private static final String ARG_SETTINGS = "settings";

	private boolean captionsVisible;
	private PhotoSettings settings;
	private TextView captionView;

	/**
	 * @param source the photo's path inside the assets
	 */
	public static PhotoViewerFragment newInstance(String source, String title, String caption,
			boolean captionsVisible, PhotoSettings settings) {
		Bundle args = new Bundle();
		args.putString(ARG_SOURCE, source);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
		args.putSerializable(ARG_SETTINGS, settings);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the saved flag wins over the one the page was created with; a missing
		// key counts as visible.
		Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
		captionsVisible = state.getBoolean(ARG_CAPTIONS_VISIBLE, true);
		// The settings are read only from the arguments, since onSaveInstanceState does not store
		// them.
		settings = (PhotoSettings) getArguments().getSerializable(ARG_SETTINGS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_page, container, false);
		view.setBackgroundColor(settings.backgroundColor);

		ImageView photo = view.findViewById(R.id.photo);
		// Through Glide, so that GlideConfiguration's decode format applies.
		Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ARG_SOURCE))).into(photo);
		registerForContextMenu(photo);

		((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
		captionView = view.findViewById(R.id.photo_caption);
		captionView.setText(args.getString(ARG_CAPTION));
		// Applies a choice that setCaptionsVisible stored before this view existed.
		captionView.setVisibility(captionsVisible ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Once this is null, setCaptionsVisible only stores the flag for the next view.
		captionView = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
	}

	/**
	 * Shows or hides the caption, fading it when animate is set. A page without a view yet takes
	 * the state when its view is made.
	 */
	public void setCaptionsVisible(boolean visible, boolean animate) {
		captionsVisible = visible;
		if (captionView == null) {
			return;
		}
		final TextView caption = captionView;
		// Stops any fade still running, so the new state starts from a known alpha.
		caption.animate().cancel();
		if (!animate) {
			// A cancelled fade-out may have left alpha partway, so it is reset before the caption
			// is shown or hidden at once.
			caption.setAlpha(1f);
			caption.setVisibility(visible ? View.VISIBLE : View.GONE);
			return;
		}
		if (visible) {
			// The fade-in starts from fully transparent; with captionFadeMillis at 300, for
			// example, alpha goes from 0 to 1 over 300 ms.
			caption.setAlpha(0f);
			caption.setVisibility(View.VISIBLE);
			caption.animate().alpha(1f).setDuration(settings.captionFadeMillis);
		} else {
			caption.animate().alpha(0f).setDuration(settings.captionFadeMillis).withEndAction(new Runnable() {
				@Override
				public void run() {
					// The caption is hidden only once the fade ends. Alpha then goes back to 1, so
					// a later show without animation is opaque.
					caption.setVisibility(View.GONE);
					caption.setAlpha(1f);
				}
			});
		}
	}
}
