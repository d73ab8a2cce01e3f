/*
 * Feeds a list view in which each row is a CoverGroup showing _numColumns folios side by side. Row
 * positions map onto the flat folio list as position * columns + column. The list is replaced only
 * through the view model's changed signal, which calls setFolioList() on the UI thread and
 * notifies observers when the content differs. The filter does not filter anything itself: it asks
 * the view model to recompute its displayable folios, and any resulting change arrives through
 * that same signal.
 */
package com.prilano.marketing.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.prilano.marketing.library.model.LibraryViewModel;
import com.prilano.marketing.library.preview.FolioPreviewProvider;
import com.prilano.marketing.library.preview.PreviewLoadPriority;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.signal.Signal;

import java.util.List;

public class CoverAdapter extends BaseAdapter implements Filterable
{
    /**
     * A single generator with reason IN_VIEW is shared by every CoverGroup this adapter creates,
     * and through them by every CoverView.
     */
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
    FolioPreviewProvider _previewProvider = null;

    private final Activity _activity;
    private List<Folio> _folioList = null;
    private LibraryViewModel _libraryViewModel;
    private int _horizontalSpacing, _verticalSpacing;
    /**
     * Starting at 1 keeps the division in getCount() and the row arithmetic valid before
     * setNumColumns() is ever called.
     */
    private int _numColumns = 1;
    private CoverFilter _coverFilter = null;
    private final Signal.Handler<Void> _changeHandler;


    public CoverAdapter(
            final Activity activity,
            final LibraryViewModel libraryViewModel,
            FolioPreviewProvider previewProvider,
            List<Folio> folioList)
    {
        _previewProvider = previewProvider;
        _activity = activity;
        _folioList = folioList;
        _libraryViewModel = libraryViewModel;

        _changeHandler = new Signal.Handler<Void>()
        {
            @Override
            public void onDispatch(Void event)
            {
                // The dispatch thread is not known here, so setFolioList() moves the actual swap
                // onto the UI thread.
                setFolioList(libraryViewModel.getDisplayableFolios());
            }
        };

        // The handler stays registered with the view model for as long as the signal holds it,
        // which keeps this adapter reachable from the view model.
        _libraryViewModel.getChangedSignal().add(_changeHandler);

        _loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(
                PreviewLoadPriority.LoadReason.IN_VIEW);
    }

    public void setNumColumns(int numColumns)
    {
        // Zero, negative and unchanged counts are ignored, so a caller can call this on every
        // measure pass without triggering extra refreshes.
        if (numColumns > 0 && _numColumns != numColumns)
        {
            _numColumns = numColumns;
            notifyDataSetChanged();
        }
    }

    public void setSpacing(int horizontal, int vertical)
    {
        // No notify happens here; getView() reuses groups by column count only, so existing groups
        // keep the spacing they were built with.
        _verticalSpacing = vertical;
        _horizontalSpacing = horizontal;
    }

    @Override
    public int getCount()
    {
        // Should probably cache this calculation
        return (int) (_folioList == null ? 0.0 : Math.ceil(((double) _folioList.size()) / ((double) _numColumns)));
    }

    @Override
    public int getViewTypeCount()
    {
        return 1; // No separator cover type
    }

    @Override
    public Object getItem(int position)
    {
        // Gives the folios of one row; for example, row 2 with 3 columns and 7 folios has start 6
        // and end min(9, 7) = 7, a one-element sublist.
        int start = position * _numColumns;
        int end = Math.min(start + _numColumns, _folioList.size());
        return _folioList == null ? null : _folioList.subList(start, end);
    }

    @Override
    public long getItemId(int position)
    {
        // The row index is used as the id, so ids are not stable when the folio list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CoverGroup coverGroup;

        // Reuse the view if possible, or allocate a new one if necessary.
        // Check number of columns as it can change with rotation or layout
        if (convertView instanceof CoverGroup
                && ((CoverGroup)convertView).getNumColumns() == _numColumns)
        {
            coverGroup = (CoverGroup)convertView;
        }
        else
        {
            coverGroup =
                    new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing,
                            _loadPriorityGenerator, _previewProvider);
        }

        // The loop runs over the columns of the row; slots past the end of the list get a null
        // folio. For example, with 7 folios and 3 columns, row 2 maps i = 6, 7 and 8, so only i =
        // 6 shows a folio and the two recycled slots are cleared.
        for (int row = 0; row < _numColumns; row++)
        {
            int i = position * _numColumns + row;
            CoverView coverView = coverGroup.getCoverView(row);
            if (i < _folioList.size())
            {
                coverView.setFolio(_folioList == null ? null : _folioList.get(i));
            }
            else
            {
                coverView.setFolio(null);
            }
        }

        return coverGroup;
    }

    private void setFolioList(final List<Folio> newFolioList)
    {
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A null list is ignored, and List.equals compares element by element, so
                // republishing an equal list causes no redraw.
                if (newFolioList != null && !newFolioList.equals(_folioList))
                {
                    _folioList = newFolioList;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public Filter getFilter()
    {
        if (_coverFilter == null)
        {
            // Created lazily on first request, and the same instance is then returned on every
            // later call.
            _coverFilter = new CoverFilter();
        }
        return _coverFilter;
    }

    private class CoverFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Filtering only asks the view model to refresh its displayable folios
            _libraryViewModel.updateDisplayableFolios();
            // The null result is unused because publishResults is empty; the visible list only
            // changes when the view model's changed signal reaches setFolioList().
            return null;
        }

        // This isn't needed
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
        }
    }
}
