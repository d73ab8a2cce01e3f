package com.adobe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.prilano.marketing.R;

/**
 * The app's progress bar: a horizontal bar that reads its settings from the app's own
 * ProgressBar attributes (max, progress, indeterminate), falling back to the platform's
 * horizontal style for drawing.
 */
public class ProgressBar extends android.widget.ProgressBar
{
	public ProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
		setMax(a.getInt(R.styleable.ProgressBar_max, getMax()));
		setProgress(a.getInt(R.styleable.ProgressBar_progress, getProgress()));
		setIndeterminate(a.getBoolean(R.styleable.ProgressBar_indeterminate, isIndeterminate()));
		a.recycle();
	}
}
