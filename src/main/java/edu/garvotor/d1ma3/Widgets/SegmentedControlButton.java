package edu.garvotor.d1ma3.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * A RadioButton drawn as one segment of a segmented control: no radio circle, and the checked
 * segment is highlighted.
 */
public class SegmentedControlButton extends RadioButton {

	public SegmentedControlButton(Context context) {
		super(context);
		setButtonDrawable(null);
		setGravity(Gravity.CENTER);
		int px = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(2 * px, px, 2 * px, px);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(Color.parseColor("#C9E3F2")));
		background.addState(new int[0], new ColorDrawable(Color.parseColor("#F2F2F2")));
		setBackground(background);
		setTextColor(Color.parseColor("#333333"));
	}
}
