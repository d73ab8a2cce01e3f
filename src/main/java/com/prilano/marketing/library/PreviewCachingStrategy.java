package com.prilano.marketing.library;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.preview.FolioPreviewProvider;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;

import java.util.ArrayList;
import java.util.List;

public class PreviewCachingStrategy extends DataSetObserver implements View.OnLayoutChangeListener, AbsListView.OnScrollListener {
    // These values define the size of the in-memory cache window in terms of Folios.
    private static final int FOLIOS_BEFORE = 8;
    private static final int FOLIOS_AFTER = 8;
    // These values define the size of the on-disk cache window in terms of Folios.
    private static final int DISK_FOLIOS_BEFORE = 500;
    private static final int DISK_FOLIOS_AFTER = 500;

    // defines how many Folios must be scrolled past before the disk cache window is adjusted.
    private static final int DISK_FOLIOS_ADJUST_STEP = 250;

    private final FolioPreviewProvider _previewProvider;
    private final CoverGridView _view;

    // tracks the position that the cache windows were last set around, -1 if they have to be set again.
    private int _lastMemoryUpdatePosition = -1;
    private int _lastDiskUpdatePosition = -1;

    public PreviewCachingStrategy(CoverGridView view, FolioPreviewProvider previewProvider) {
        _previewProvider = previewProvider;
        _previewProvider.setHighPriorityPrefetchingOrientation(Orientation.PORTRAIT);
        _view = view;

        _view.addOnLayoutChangeListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        updateCachingWindows(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @SuppressWarnings("unchecked")
    private void updateCachingWindows(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount > 0 && totalItemCount > 0) {
            if (_lastMemoryUpdatePosition != firstVisibleItem) {
                // Try to keep a minimal number of folios in memory.
                int firstFolioToCache = Math.max(0, firstVisibleItem - FOLIOS_BEFORE);
                int lastFolioToCache = Math.max(0, Math.min(totalItemCount - 1, firstVisibleItem + (visibleItemCount - 1) + FOLIOS_AFTER));

                // FIXME: it's wasteful to recopy the entire list every time.
                List<Folio> viewData = new ArrayList<Folio>(lastFolioToCache - firstFolioToCache + 1);
                for (int position = firstFolioToCache; position <= lastFolioToCache; position++) {
                    List<Folio> rowData = (List<Folio>) _view.getItemAtPosition(position);
                    if (rowData != null) {
                        viewData.addAll(rowData);
                    }
                }
                _previewProvider.setFoliosToCacheInMemory(viewData);

                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "In-memory cache adjusted to window: (%d, %d)",
                        firstFolioToCache, lastFolioToCache);

                _lastMemoryUpdatePosition = firstVisibleItem;
            }
            if (_lastDiskUpdatePosition == -1 || Math.abs(_lastDiskUpdatePosition - firstVisibleItem) >= DISK_FOLIOS_ADJUST_STEP) {
                // Try to keep a minimal number of folios on disk.
                int firstFolioToCache = Math.max(0, firstVisibleItem - DISK_FOLIOS_BEFORE);
                int lastFolioToCache = Math.max(0, Math.min(totalItemCount - 1, firstVisibleItem + (visibleItemCount - 1) + DISK_FOLIOS_AFTER));

                // FIXME: it's wasteful to recopy the entire list every time.
                List<Folio> viewData = new ArrayList<Folio>(lastFolioToCache - firstFolioToCache + 1);
                for (int position = firstFolioToCache; position <= lastFolioToCache; position++) {
                    List<Folio> rowData = (List<Folio>) _view.getItemAtPosition(position);
                    if (rowData != null) {
                        viewData.addAll(rowData);
                    }
                }
                _previewProvider.setFoliosToCacheOnDisk(viewData);

                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "On-disk cache adjusted to window: (%d, %d)",
                        firstFolioToCache, lastFolioToCache);

                _lastDiskUpdatePosition = firstVisibleItem;
            }
        }
    }

    private void invalidateCurrentCachingWindow() {
        _lastDiskUpdatePosition = -1;
        _lastMemoryUpdatePosition = -1;
    }

    @Override
    // When the layout or orientation changes, we want to invalidate the caches and pull the viewable area
    // back into memory.
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int size = _view.getLastVisiblePosition() - _view.getFirstVisiblePosition() + 1;
        if (size > 0) {
            invalidateCurrentCachingWindow();
            updateCachingWindows(_view.getFirstVisiblePosition(), size, _view.getAdapter().getCount());
        }
    }
}
