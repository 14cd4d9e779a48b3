/*
 * A MediaController that also drives an optional ActionBar and a list of extra views. show also
 * shows the action bar, and hide hides the action bar and sets every view in viewsToHide to GONE.
 * The list is emptied after each hide, so views must be added again before the next one.
 */
package com.valnevan.mac.jzpx.Widget.Video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import androidx.appcompat.app.ActionBar;

import com.base.app.core.video.media.IMediaController;

import java.util.ArrayList;

public class AndroidMediaController extends MediaController implements IMediaController {

	public ArrayList<View> viewsToHide = new ArrayList<View>();
	public ActionBar actionBar;

	public AndroidMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AndroidMediaController(Context context) {
		super(context);
		init(context);
	}

	public final void init(Context context) {

	}

	@Override
	public void hide() {
		super.hide();
		if (actionBar != null) {
			actionBar.hide();
		}
		for(View view:viewsToHide) {
			view.setVisibility(GONE);
		}
		viewsToHide.clear();
	}

	/**
	 * Matches the new action bar to the controller's current visibility; actionBar must not be
	 * null here, unlike in show and hide.
	 */
	public void setSupportActionBar(ActionBar actionBar) {
		this.actionBar = actionBar; 
		if (isShowing()) {
			actionBar.show();
		} else {
			actionBar.hide();
		}
	}

	@Override
	public void show() {
		super.show();
		if (actionBar != null) {
			actionBar.show();
		}
	}
}
