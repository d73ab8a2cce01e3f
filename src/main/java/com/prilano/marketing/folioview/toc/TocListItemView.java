package com.prilano.marketing.folioview.toc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.signal.Signal;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

/**
 * Implementation of ToC view that is returned per article by {@link TocListAdapter}.
 * 
 * @see LinearLayout
 * @see Checkable
 */
public class TocListItemView extends LinearLayout implements Checkable
{
    /**
     * This is read once when the class loads, so the application and its resources must exist by
     * then.
     */
    private static final int CHECKED_ITEM_COLOR = MainApplication.getApplication().getResources().getColor(R.color.TocPressedItemColor);

    /**
     * Article of the current view.
     */
    private Article _article = null;
    /**
     * Status on whether view is currently "checked" and should display the color designate for that state.
     */
    private boolean _isChecked = false;
    /**
     * Injected in the constructor. syncWithArticle uses it whenever an article has a ToC
     * thumbnail.
     */
    @Inject
    BitmapFactory _bitmapFactory;

    /**
     * Basic constructor.
     * 
     * @param context Current context.
     * @param attrs Attributes given when inflated.
     */
    public TocListItemView(Context context, AttributeSet attrs)
    {
        // Layout inflation calls this two-argument constructor.
        super(context, attrs);

        // Inject dependencies
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
    }

    /**
     * Sets the article whose data this view is expected to display.
     * 
     * @param article Article expected to be displayed.
     */
    public void setArticle(Article article)
    {
        if (article == null)
        {
            throw new IllegalArgumentException("Expected non-null article!");
        }

        // Rows are recycled. The old article's handler must be removed, or this row would resync
        // on changes to an article it no longer shows.
        if (_article != null)
        {
            _article.getChangedSignal().remove(_propertyChangedHandler);
        }
        _article = article;

        _article.getChangedSignal().add(_propertyChangedHandler);
        // Syncs right away, so a recycled row never shows the previous article.
        syncWithArticle();
    }

    /**
     * Gets the article whose data this view is expected to display.
     * 
     * @return Article whose data this view is expected to display.
     */
    public Article getArticle()
    {
        return _article;
    }

    /**
     * This class is static and holds only a weak reference, so a pending post does not keep a
     * discarded view alive.
     */
    static class UpdateRunnable implements Runnable
    {
        final WeakReference<TocListItemView> _view;

        public UpdateRunnable(TocListItemView view)
        {
            _view = new WeakReference<TocListItemView>(view);
        }

        @Override
        public void run()
        {
            TocListItemView view = _view.get();
            if (view != null)
            {
                view.syncWithArticle();
            }
        }
    }

    /**
     * Property changed event handler for article updates.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _propertyChangedHandler = new Signal.Handler<List<PropertyChange<Article>>>()
            {

                @Override
                public void onDispatch(List<PropertyChange<Article>> propertyChanges)
                {
                    // Each change batch posts one sync onto this view's message queue, so the sync
                    // runs on the UI thread.
                    post(new UpdateRunnable(TocListItemView.this));
                }
            };

    /**
     * Sync the values of this view based on the current article.
     */
    private void syncWithArticle()
    {
        // These defaults blank the row when there is no article, no thumbnail, or the decode
        // returns null.
        String kickerText = "";
        String titleText = "";
        Bitmap bitmap = null;

        if (_article != null)
        {
            Uri tocThumbnail = _article.getTocThumbnail();
            if (tocThumbnail != null)
            {
                RefCountedBitmap refCountedBitmap;
                refCountedBitmap = _bitmapFactory.decodeFile(tocThumbnail.getPath());
                if (refCountedBitmap != null)
                {
                    bitmap = refCountedBitmap.getBitmap();
                }
            }
            kickerText = _article.getKicker();
            titleText = _article.getTitle();
        }

        ImageView imageView = (ImageView) findViewById(R.id.toc_list_item_img);
        imageView.setImageBitmap(bitmap);

        TextView kicker = (TextView) findViewById(R.id.toc_list_item_kicker);
        kicker.setText(kickerText);
        // The content description mirrors the visible text for accessibility.
        kicker.setContentDescription(kickerText);

        TextView title = (TextView) findViewById(R.id.toc_list_item_title);
        title.setText(titleText);
        title.setContentDescription(titleText);
    }

    @Override
    public void setChecked(boolean isChecked)
    {
        // Our list item is responsible for displaying the currently selected item. Just toggle
        // the color based on whether the status is in checked state.
        setBackgroundColor(isChecked ? CHECKED_ITEM_COLOR : Color.TRANSPARENT);
        // ListView single-choice mode calls setChecked on rows, and that is how the focused
        // article gets highlighted.
        _isChecked = isChecked;
    }

    @Override
    public boolean isChecked()
    {
        return _isChecked;
    }

    @Override
    public void toggle()
    {
        setChecked(!_isChecked);
    }

}
