package com.valvavo.hp.proliant;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Drops what a view tree holds (drawable callbacks, image drawables, listeners and the children of
 * plain ViewGroups), so that the views of a dismissed dialog can be collected.
 */
public class ViewUnbindHelper {

	public static void unbindReferences(View view) {
		if (view == null) {
			return;
		}

		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}

		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			imageView.setImageDrawable(null);
		}

		view.setOnTouchListener(null);
		view.setOnLongClickListener(null);

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				unbindReferences(viewGroup.getChildAt(i));
			}
		}

		// An AdapterView takes neither a click listener nor removeAllViews.
		if (!(view instanceof AdapterView)) {
			view.setOnClickListener(null);
			if (view instanceof ViewGroup) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}
}
