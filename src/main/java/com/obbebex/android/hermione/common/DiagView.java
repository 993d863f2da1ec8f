package com.obbebex.android.hermione.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The view the scan, player and snapshot screens put into diag_ly. Every screen keeps it
 * invisible and shows the diagnostic info through DiagInfoObject instead, so it draws nothing of
 * its own.
 */
public class DiagView extends View {
	LinearLayout ly;

	public DiagView(Context context, LinearLayout ly) {
		super(context);
		this.ly = ly;
	}
}
