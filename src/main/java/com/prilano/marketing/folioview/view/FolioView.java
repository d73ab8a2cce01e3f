package com.prilano.marketing.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The reader's main view inside the drawer layout. It holds the folio's scroll view and tells its
 * controller when it gets its size, since the folio can only be laid out from a real size.
 */
public class FolioView extends FrameLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    private OnSizeChangedListener _onSizeChangedListener = null;

    public FolioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        _onSizeChangedListener = listener;
    }

    /**
     * Takes the focus (the layout makes it focusable in touch mode), since the reader's tap handling
     * works on the focused view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (_onSizeChangedListener != null) {
            _onSizeChangedListener.onSizeChanged(w, h);
        }
    }
}
