package com.prilano.marketing.placeholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.FolioOpenController;
import com.prilano.marketing.utils.DpsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Browses directories under external storage: choosing one that holds Folio.xml opens it as a
 * folio, and choosing any other navigates into it.
 */
public class SdcardBrowserActivity extends DpsActivity {

  // ***************************************
  // PROPERTIES
  // ***************************************
  private static String _baseDirectory = "/";

  private List<File> _folioDirectories = null;
  /**
   * Guards rebuilding of _folioDirectories; the adapter and click handler read the list without
   * taking this lock.
   */
  private Object _dataHandle = new Object();

  private FolioListView _listView = null;
  private FolioListAdapter _adapter = null;
  private FolioListLayout _view = null;
  private EditText _edit = null;
  private Button _backButton = null;

  @Inject
  TrackerService _trackerService;
  @Inject
  FolioOpenController _folioOpenController;

  // ***************************************
  // CONSTRUCTOR
  // ***************************************
  public SdcardBrowserActivity() {
    // Inject our stuff!
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  // ***************************************
  // LIFECYCLE METHODS
  // ***************************************
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    // Must exist before setBaseDirectory, which calls notifyDataSetChanged on it.
    _adapter = new FolioListAdapter();
    setBaseDirectory(_baseDirectory);

    // Create a list view layout and the view to be displayed in the list layout
    _listView = new FolioListView(this);

    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    _listView.setLayoutParams(params);

    _view = new FolioListLayout(this);
    _listView.setAdapter(_adapter);

    _view.addView(_listView);

    setContentView(_view);

    // _edit is only created inside the FolioListLayout constructor, so this must stay after it; it
    // puts the cursor after the restored path.
    _edit.setSelection(_edit.getText().length());
  }

  public void setBaseDirectory(final String file) {
    // _baseDirectory is static, so the last browsed path carries over into the next instance of
    // this activity.
    _baseDirectory = file;

    buildDirectoryList();

    _adapter.notifyDataSetChanged();
  }

  private void buildDirectoryList() {
    synchronized (_dataHandle) {
      // The path is appended to the external storage root after a slash, so "DCIM" and "/DCIM"
      // name the same directory.
      File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + _baseDirectory);

      if (directory != null) {
        if (directory.exists()) {
          if (directory.isDirectory()) {
            // OK, we're good to go
            File[] children = directory.listFiles();

            // listFiles gives null when the directory can't be read; the previous list is kept
            // then, as it is when the path is missing or not a directory.
            if (children != null) {
              _folioDirectories = new ArrayList<File>();

              for (File file : children) {
                if (file != null) {
                  if (file.isDirectory()) {
                    _folioDirectories.add(file);
                  }
                }
              }

              // Files compare by path name, so rows appear in path order.
              Collections.sort(_folioDirectories);
            }
          } else {
            DpsLog.e(DpsLogCategory.TEMPORARY, "Path is not a directory: %s", directory);
          }
        } else {
          DpsLog.e(DpsLogCategory.TEMPORARY, "Directory does not exist: %s", directory);
        }
      }
    }
  }

  public void onFileSelected(final File file) {

    boolean isFolioFile = false;

    File[] children = file.listFiles();

    if (children != null) {
      for (File child : children) {
        if (child != null) {
          // The match here ignores case, while the list highlight needs the exact name Folio.xml.
          if ("Folio.xml".compareToIgnoreCase(child.getName()) == 0) {
            isFolioFile = true;
          }
        }
      }
    }

    if (isFolioFile) {
      // We have selected the base of a Folio so load it
      _folioOpenController.openFolio(file);
    } else {
      // We want to set the location
      _edit.setText(file.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), ""));
    }
  }

  public class FolioListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return _folioDirectories == null ? 0 : _folioDirectories.size();
    }

    @Override
    public File getItem(final int index) {
      return _folioDirectories == null || index < 0 || index >= _folioDirectories.size() ? null : _folioDirectories.get(index);
    }

    @Override
    public long getItemId(final int index) {
      // Every row has id 0; clicks are handled by index, never by id.
      return 0;
    }

    @Override
    public View getView(final int index, final View convertView, final ViewGroup parent) {
      View view = null;

      // An index outside the list gives a null view.
      if (_folioDirectories == null || index < 0 || index >= _folioDirectories.size()) {

      } else {
        TextView text = new TextView(parent.getContext());
        text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        File file = getItem(index);

        if (file != null) {
          text.setText(file.getName());

          // Rows are green only when the directory holds a regular file named exactly Folio.xml.
          File folioFile = new File(file.getAbsoluteFile() + "/Folio.xml");

          if (folioFile != null && folioFile.isFile()) {
            // This is a Folio Directory
            text.setBackgroundColor(Color.GREEN);
          }
        }

        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        text.setPadding(0, 20, 0, 20);
        view = text;
      }

      return view;
    }

  }

  // A list view that opens or navigates into the clicked directory.
  public class FolioListView extends ListView {

    public FolioListView(final Context context) {
      super(context);

      init();
    }

    private void init() {
      // Set an item click handler for the list view...
      setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapter, final View item, final int index, final long id) {
          // NOTE:
          // "item" might be null. Don't rely on it.
          if (_folioDirectories == null || index < 0 || index >= _folioDirectories.size()) {

          } else {
            onFileSelected(_folioDirectories.get(index));
          }
        }

      });

    }

  }

  // This just wraps the given view in a layout that fills
  // the size of the list view.
  public class FolioListLayout extends LinearLayout {

    public FolioListLayout(final Context context) {
      super(context);

      init();
    }

    private void init() {
      setOrientation(VERTICAL);

      setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      LinearLayout layout = new LinearLayout(getContext());
      layout.setOrientation(HORIZONTAL);
      layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      layout.setPadding(0, 20, 0, 20);

      _edit = new EditText(getContext());
      _edit.setBackgroundColor(Color.LTGRAY);
      // The watcher is added after this, so the initial text does not rebuild the list.
      _edit.setText(_baseDirectory);
      _edit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      _edit.addTextChangedListener(new TextWatcher() {

        @Override
        public void afterTextChanged(final Editable arg0) {
          if (arg0 != null) {
            // Each keystroke rebuilds the list for the partial path; a path that doesn't exist
            // logs an error and leaves the previous list shown.
            setBaseDirectory(arg0.toString());

            // Put the cursor at the end
            _edit.setSelection(_edit.getText().length());
          }

        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

      });

      _backButton = new Button(getContext());
      _backButton.setText("BACK");
      _backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      _backButton.setPadding(0, 20, 0, 20);
      _backButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(final View arg0) {
          // User wants to go up a directory
          if (_baseDirectory == null) {
            // Nothing we can do
          } else {
            // NOTE: There should never be a situation where there are multiple slashes in a row
            // NOTE: We should never hit this case because whenever we choose a new directory it
            // NOTE: should have a slash at the end.
            // NOTE: However, just in case, I'm putting it in here
            int pos = _baseDirectory.lastIndexOf('/');

            if (pos > 0) {
              String value = null;

              if (pos >= (_baseDirectory.length() - 1)) {
                // We have a '/' at the end, keep trimming and try to find a new '/'
                value = _baseDirectory.substring(0, pos);

                int previous = value.lastIndexOf('/');
                value = previous >= 0 ? value.substring(0, previous) : "/";
              } else {
                // Trim the last path segment
                value = _baseDirectory.substring(0, pos);
              }

              // Changing the text fires the watcher, which reloads the list for the new path.
              _edit.setText(value);
            } else {
              // We are already at the base, do something?
              _edit.setText("/");
            }
          }
        }

      });

      layout.addView(_backButton);
      layout.addView(_edit);

      addView(layout);
    }

  }

}
