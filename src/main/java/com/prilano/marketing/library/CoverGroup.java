/*
 * Lays out one row of the cover grid: a fixed number of CoverViews, created when the row is built,
 * that share one load-priority generator. onMeasure() splits the available width into equal cover
 * widths after subtracting inner gaps and equal side padding, and tells the preview provider that
 * width. It then measures every cover at that exact width and makes the row as tall as the tallest
 * cover plus the vertical spacing. onLayout() places the covers left to right, aligned to the
 * bottom just above that spacing.
 */
package com.prilano.marketing.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prilano.marketing.R;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.library.preview.FolioPreviewProvider;
import com.prilano.marketing.library.preview.PreviewLoadPriority;

import java.util.ArrayList;
import java.util.List;

public class CoverGroup extends ViewGroup
{
    private List<CoverView> _coverViews;
    private FolioPreviewProvider _previewProvider;
    private int _numColumns;
    private Dimension _coverDimension = new Dimension(0, 0);
    private int _coverWidth = 0;
    private final int _verticalSpacing, _horizontalSpacing;
    /**
     * Side padding equals the horizontal spacing, so the outer margins match the gaps between
     * covers.
     */
    private final int _paddingLeft, _paddingRight;

    public CoverGroup(Context context, int numColumns, int horizontalSpacing, int verticalSpacing,
            PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator, FolioPreviewProvider previewProvider)
    {
        super(context);

        _numColumns = numColumns;
        // The column count is fixed for the life of the group; CoverAdapter builds a new group
        // rather than reuse one when its count no longer matches.
        _coverViews = new ArrayList<CoverView>(_numColumns);
        _previewProvider = previewProvider;
        _horizontalSpacing = horizontalSpacing;
        _verticalSpacing = verticalSpacing;
        _paddingLeft = horizontalSpacing;
        _paddingRight = horizontalSpacing;
        for (int i = 0; i < numColumns; ++i)
        {
            LayoutInflater inflater =
                    (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each column gets its own inflated CoverView, and all of them share the adapter's
            // load-priority generator.
            CoverView coverView = (CoverView)inflater.inflate(R.layout.cover_view, null);
            coverView.setLoadPriorityGenerator(loadPriorityGenerator);
            _coverViews.add(coverView);
            addView(coverView);
        }
    }

    public CoverView getCoverView(int position)
    {
        // Valid positions are 0 to numColumns - 1; any other index throws from the list.
        return _coverViews.get(position);
    }

    public int getNumColumns()
    {
        return _numColumns;
    }

    public int getCoverWidth()
    {
        return _coverWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int left = _paddingLeft;
        for (int i = 0; i < _numColumns; ++i)
        {
            CoverView coverView = getCoverView(i);
            // Each cover's bottom sits _verticalSpacing above the row's bottom, so covers shorter
            // than the tallest one line up on their bottom edges.
            coverView.layout(left, getMeasuredHeight() - coverView.getMeasuredHeight() - _verticalSpacing,
                    coverView.getMeasuredWidth() + left, getMeasuredHeight() - _verticalSpacing);
            // Positions advance by the computed cover width, not the child's measured width,
            // keeping columns on a regular grid.
            left += (_coverWidth + _horizontalSpacing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 1000 with 3 columns and spacing 20 gives (1000 - 40 - 20 - 20) /
        // 3 = 306; integer division leaves the 2 px remainder unused on the right.
        _coverWidth =
                (totalWidth - _horizontalSpacing * (_numColumns - 1) - _paddingLeft - _paddingRight)
                        / _numColumns;

        if (_coverDimension.width != _coverWidth)
        {
            _previewProvider.setPortraitWidthToCache(_coverWidth);
        }

        int heightToMeasure = 0;
        for (int i = 0; i < _numColumns; ++i)
        {
            CoverView coverView = getCoverView(i);
            coverView.setCoverWidth(_coverWidth);
            // forceLayout() stops measure() from skipping the cover's onMeasure when the spec is
            // unchanged, so the new cover width set just above is applied.
            coverView.forceLayout();
            // Width is forced to exactly the cover width, while an unspecified height lets each
            // cover choose its own height from its content.
            coverView.measure(MeasureSpec.makeMeasureSpec(_coverWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (coverView.getMeasuredHeight() > heightToMeasure)
            {
                heightToMeasure = coverView.getMeasuredHeight();
            }
        }
        // The row keeps the full given width, and its height is the tallest cover plus one
        // vertical spacing, which onLayout() leaves below the covers.
        setMeasuredDimension(totalWidth, _verticalSpacing + heightToMeasure);
    }
}
