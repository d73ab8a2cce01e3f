/*
 * Configures a text view from layout attributes. Both constructors run processAttributes, which
 * loads a typeface from the assets folder and resolves three colours. The three public setters
 * then switch the text colour among those stored values without reading the attributes again.
 */
package com.prilano.marketing.library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilano.marketing.R;

/**
 * A TextView that loads its font from the assets and can be switched between a default colour, a
 * highlight colour and a dark colour.
 */
public class CoverTextView extends TextView {
    /**
     * These hold resolved colour values, not resource ids. They are filled once in
     * processAttributes, so the colour setters are only meaningful after construction.
     */
    private int _defaultColor;
    private int _highlightColor;
    private int _darkColor;

    @SuppressWarnings("UnusedDeclaration")
    public CoverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        processAttributes(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public CoverTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        processAttributes(context, attrs);
    }

    private void processAttributes(Context context, AttributeSet attrs) {
        Resources resources = context.getResources();
        // Reads the attributes declared under the CoverTextView styleable. The array is recycled
        // at the end of this method, so every read must happen before that.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverTextView);

        String fontFamily = a.getString(R.styleable.CoverTextView_android_fontFamily);
        // With no fontFamily attribute the font falls back to Roboto-Regular, so the asset path
        // becomes fonts/Roboto-Regular.ttf.
        if (fontFamily == null)
            fontFamily = "Roboto-Regular";
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFamily + ".ttf");
        if (typeface != null) {
            setTypeface(typeface);
        }


        // Each colour attribute is read as a resource id with a fallback id and then resolved to a
        // colour value. For example, leaving out highlight_color yields the platform
        // holo_blue_bright colour.
        _defaultColor = resources.getColor(a.getResourceId(R.styleable.CoverTextView_default_color, R.color.default_cover_text_color));
        _highlightColor = resources.getColor(a.getResourceId(R.styleable.CoverTextView_highlight_color, android.R.color.holo_blue_bright));
        _darkColor = resources.getColor(a.getResourceId(R.styleable.CoverTextView_dark_color, R.color.default_cover_highlight_text_color));

        // Applies the default colour so the view starts in that state.
        setDefaultColor();

        a.recycle();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setDefaultColor() {
        this.setTextColor(_defaultColor);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setHighlightColor() {
        this.setTextColor(_highlightColor);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setDarkColor() {
        this.setTextColor(_darkColor);
    }
}
