/*
 * Dialog that lists storage locations and records the one the user picks as the selection held by
 * StorageUtils. The constructor injects the four services from the application graph. onCreate
 * subscribes to the storage-changed signal. Both onActivityCreated and every dispatch of that
 * signal call refreshUi, which loads the locations on the background executor, swaps a copy into
 * _locations on the UI thread and then notifies the adapter. The adapter draws each row from
 * _locations and disables rows whose location cannot be written. A click stores the row's volume
 * id and capacity, or null for both when the row is internal, and then closes the dialog.
 */
package com.prilano.marketing.library.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.common.base.Objects;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.PreferencesService;
import com.prilano.marketing.utils.StorageLocation;
import com.prilano.marketing.utils.StorageUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Responsible for displaying available storage locations and providing the
 * ability to select a specific storage location as the target download /
 * storage location for issues.
 */
public class StorageSelectorFragment extends DialogFragment implements AdapterView.OnItemClickListener {

  @Inject
  BackgroundExecutor _executor;

  @Inject
  StorageUtils _storageUtils;

  @Inject
  FileUtils _fileUtils;

  @Inject
  PreferencesService _preferencesService;

  /**
   * Null until the first refresh finishes, and getCount reports 0 in that case; it is assigned
   * only on the UI thread.
   */
  private List<StorageLocation> _locations;

  /**
   * Kept in a field so that the same handler instance is the one added to the signal.
   */
  private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {
    @Override
    public void onDispatch(Void param) {
      refreshUi();
    }
  };

  BaseAdapter _storageAdapter = new BaseAdapter() {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      // New rows are inflated once and keep their ViewHolder as the view tag, so recycled rows
      // skip the findViewById lookups.
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        convertView = inflater.inflate(R.layout.storage_selector_item, parent, false);

        viewHolder = new ViewHolder();
        viewHolder.titleView = (TextView) convertView.findViewById(R.id.storageSelectorItemTitle);
        viewHolder.sizeView = (TextView) convertView.findViewById(R.id.storageSelectorItemSize);
        viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.storageSelectorItemRadioButton);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      StorageLocation location = (StorageLocation) getItem(position);
      // Internal storage shows a fixed label; removable storage shows its total size, with the two
      // parts of the pair returned by getReadableFileSize filling the format's two arguments.
      if (location.isInternal()) {
        viewHolder.titleView.setText(R.string.storage_internal);
      } else {
        viewHolder.titleView.setText(
            String.format(
                getResources().getString(R.string.storage_removable_format),
                _fileUtils.getReadableFileSize(location.getTotalBytes()).first,
                _fileUtils.getReadableFileSize(location.getTotalBytes()).second));
      }

      if (location.canWrite()) {
        viewHolder.sizeView.setText(
            String.format(
                getResources().getString(R.string.storage_available_space_format),
                _fileUtils.getReadableFileSize(location.getFreeBytes()).first,
                _fileUtils.getReadableFileSize(location.getFreeBytes()).second));
        // Both branches set alpha because a recycled row may still carry the 0.4 dimming left by
        // an unwritable location.
        convertView.setAlpha(1.0f);
      } else {
        viewHolder.sizeView.setText(getResources().getString(R.string.storage_unavailable));
        convertView.setAlpha(0.4f);
      }

      // Objects.equal treats two nulls as equal, so a null selected volume id matches any location
      // whose volume id is also null.
      if (Objects.equal(location.getVolumeId(), _storageUtils.getSelectedLocationVolumeId())) {
        viewHolder.radioButton.setChecked(true);
      } else {
        viewHolder.radioButton.setChecked(false);
      }

      return convertView;
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id, so an id names a different location once a refresh
      // reorders the list.
      return position;
    }

    @Override
    public Object getItem(int position) {
      return _locations.get(position);
    }

    @Override
    public int getCount() {
      return _locations == null ? 0 : _locations.size();
    }

    @Override
    public boolean isEnabled(int position) {
      // Rows for unwritable locations are disabled, and a ListView does not dispatch clicks to
      // disabled items, so onItemClick only receives writable locations.
      return ((StorageLocation) getItem(position)).canWrite();
    }
  };

  public StorageSelectorFragment() {
    // Injection runs in the constructor, so all four fields are set before onCreate; it relies on
    // the application graph already existing.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Any later storage change reloads the list through _storageChangedHandler.
    _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The first load waits for this callback because refreshUi needs getActivity() to post its
    // result.
    refreshUi();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    // The list is inflated without a parent because the AlertDialog supplies the container through
    // setView.
    ListView view = (ListView) inflater.inflate(R.layout.storage_selector, null);
    view.setAdapter(_storageAdapter);
    view.setOnItemClickListener(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.select_storage_location);
    builder.setView(view);

    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    StorageLocation location = (StorageLocation) _storageAdapter.getItem(position);
    // Internal storage is recorded as null for both values, while a removable location stores its
    // volume id and total byte count.
    if (location.isInternal()) {
      _storageUtils.setSelectedLocationVolumeId(null);
      _storageUtils.setSelectedLocationCapacity(null);
    } else {
      _storageUtils.setSelectedLocationVolumeId(location.getVolumeId());
      _storageUtils.setSelectedLocationCapacity(location.getTotalBytes());
    }
    // The dialog closes on every accepted click; rows redraw from the new selection the next time
    // they are drawn.
    dismiss();
  }

  private void refreshUi() {
    // getLocations runs on the background executor. StorageUtils refills that list in place, so the
    // adapter takes a copy of it on the UI thread, together with the notification.
    _executor.execute(new Runnable() {
      @Override
      public void run() {
        // refresh the data source
        final List<StorageLocation> locations = _storageUtils.getLocations();
        // The fragment may have been detached during the load, which makes getActivity() null. The
        // new list is then dropped and no redraw is posted.
        if (isAdded()) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              _locations = new ArrayList<StorageLocation>(locations);
              _storageAdapter.notifyDataSetChanged();
            }
          });
        }
      }
    });
  }

  /**
   * Holds the three child views of one row and is stored as that row view's tag.
   */
  class ViewHolder {
    TextView titleView;

    TextView sizeView;

    RadioButton radioButton;
  }
}
