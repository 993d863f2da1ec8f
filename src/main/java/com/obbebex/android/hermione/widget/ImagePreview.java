/*
 * Builds a five-column GridView from the given context and keeps it in grid.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.widget.GridView;

public class ImagePreview {
	GridView grid;
	public ImagePreview(Context context) {
		grid = new GridView(context);
		grid.setNumColumns(5);
	}
}
