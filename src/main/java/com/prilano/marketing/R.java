package com.prilano.marketing;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class styleable {
		/** Base application theme. **/
        public static final int[] AppTheme = {
			0x7f010000
		};
		public static final int AppTheme_progressBarStyle = 0;
		/**
		 * <p>This symbol is the offset where the {@link android.R.attr#horizontalSpacing}
		 * attribute's value can be found in the {@link #CoverGridView} array.
		 * 
		 * @attr name android:horizontalSpacing
		 */
		public static final int CoverGridView_android_horizontalSpacing = 0;
		/**
		 * <p>This symbol is the offset where the {@link android.R.attr#verticalSpacing}
		 * attribute's value can be found in the {@link #CoverGridView} array.
		 * 
		 * @attr name android:verticalSpacing
		 */
		public static final int CoverGridView_android_verticalSpacing = 1;
		public static final int[] CoverGridView = {
			0x01010114, 0x01010115
		};
		/**
		 * The font that is used to draw the cover text.
		 * @attr name com.prilano.marketing:font
		 */
		public static final int CoverTextView_font = 0;
		/**
		 * The base color that is used to draw the cover text.
		 * @attr name com.prilano.marketing:defaultColor
		 */
		public static final int CoverTextView_defaultColor = 1;
		/**
		 * The color that is used to highlight the cover text.
		 * @attr name com.prilano.marketing:highlightColor
		 */
		public static final int CoverTextView_highlightColor = 2;
		/**
		 * The dark color used for the cover text.
		 * @attr name com.prilano.marketing:darkColor
		 */
		public static final int CoverTextView_darkColor = 3;
		public static final int[] CoverTextView = {
			0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005
		};
		/**
		 * The selector to assign to the clickable region.
		 * @attr name com.prilano.marketing:selector
		 */
		public static final int CoverView_selector = 0;
		public static final int[] CoverView = {
			0x7f010001
		};
		
		/**
		 *          Drawable used for the indeterminate mode.
		 */
		public static final int ProgressBar_indeterminateDrawable = 5;
		
    /**
     * This sets the interpolator.
     */
		public static final int ProgressBar_interpolator = 13;
		
		/**
		 *          Drawable used for the progress mode.
		 */
		public static final int ProgressBar_progressDrawable = 6;
		
		  /**
	     * This adds support for right-to-left language interfaces.
	     */
		public static final int ProgressBar_mirrorForRtl = 14;
		
    /**
     * This defines the width of the maximum horizontal display area.
     */
    public static final int ProgressBar_maxWidth = 10;

    /**
     * This defines the width of the minimum horizontal display area.
     */
    public static final int ProgressBar_minWidth = 9;
    /**
     * This defines the height of the minimum vertical display area.
     */
    public static final int ProgressBar_minHeight = 11;
    /**
     * This defines the height of the maximum vertical display area.
     */
    public static final int ProgressBar_maxHeight = 12;
    /**
     * This sets the maximum value.
     */
    public static final int ProgressBar_max = 0;
    /**
     * This sets the current progress value.
     */
    public static final int ProgressBar_progress = 1;
    /**
     * This sets the duration of the spinning.
     */
    public static final int ProgressBar_indeterminateDuration = 7;
    /**
     * This sets the behavior of the ProgressBar when it is animating.
     */
    public static final int ProgressBar_indeterminateBehavior = 8;
    /**
     * This defines the initial state of the spinner. If the value is true then the
     * ProgressBar is animating.
     */
    public static final int ProgressBar_indeterminate = 3;
    /**
     * This sets the secondary progress value.
     */
    public static final int ProgressBar_secondaryProgress = 2;
    /**
     * This defines if the ProgressBar should animate an indeterminate setting.
     */
    public static final int ProgressBar_indeterminateOnly = 4;

    public static final int[] ProgressBar = {
			0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 
			0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 
			0x7f010012, 0x7f010013, 0x7f010014
		};
  }
}
