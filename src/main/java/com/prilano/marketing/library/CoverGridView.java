/*
 * Shows the library as a ListView whose rows are CoverGroups supplied by a CoverAdapter. Each
 * constructor injects the view, reads spacing from XML attributes, adds header rows (an optional
 * entitlement banner and a spacer), and subscribes to LibraryModel changes. On each measure pass
 * it converts the width to dp and picks a column count for the adapter based on orientation. When
 * the signed-in state changes, the banner is shown or hidden on the UI thread according to the
 * settings and sign-in rules.
 */
package com.prilano.marketing.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.AssetUtils;
import com.prilano.marketing.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

public class CoverGridView extends ListView
{
    /**
     * Held only once setAdapter() accepts a CoverAdapter; until then onMeasure() leaves the column
     * count alone.
     */
    private CoverAdapter _adapter;
    private int _horizontalSpacing, _verticalSpacing;
    private Context _context;
    private AttributeSet _attrs;
    private float _dpiMultiplier;
    private EntitlementBannerView _entitlementBanner;
    private boolean _bannerAvailable;

    @Inject
    SettingsService _settingsService;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    AssetUtils _assetUtils;
    @Inject
    DeviceUtils _deviceUtils;

    public CoverGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        _verticalSpacing = 0;
        _horizontalSpacing = 0;
        _bannerAvailable = false;
        _context = context;
        _attrs = attrs;
        // processAttributes() reads the injected services and _context/_attrs, so it must follow
        // inject(this) and those assignments.
        processAttributes();
        // xdpi / 160 gives pixels per dp along the horizontal axis; for example, xdpi 320 gives
        // 2.0, so a 1080 px width is treated as 540 dp.
        _dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160.0f;
        // Field initializers run before the constructor body, so _changeHandler is already
        // assigned when it is added here.
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    /**
     * This constructor repeats the same setup steps as the one above, and the order constraints
     * described there apply here as well.
     */
    public CoverGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        _verticalSpacing = 0;
        _horizontalSpacing = 0;
        _bannerAvailable = false;
        _context = context;
        _attrs = attrs;
        processAttributes();
        _dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160.0f;
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    /**
     * A null value, meaning the setting is absent or unset, is treated by
     * canShowEntitlementBanner() as not auto-hiding.
     */
    private Boolean _bannerAutoHide;

    private void processAttributes()
    {
        // Read before addHeaders(), because the banner visibility decision made there depends on
        // this value.
        _bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");

        // If the library is configured for entitled content, then the entitlement banner & margin should be added
        _bannerAvailable = _assetUtils.evaluateBannerAvailability();

        TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
        // Indices 0 and 1 are positions in the R.styleable.CoverGridView array, and each falls
        // back to 0 px when the attribute is not set.
        _horizontalSpacing = a.getDimensionPixelOffset(0, 0);
        _verticalSpacing = a.getDimensionPixelOffset(1, 0);
        // Headers are added during construction, so they are in place before any adapter is set;
        // the spacer uses _verticalSpacing, which is why the spacing is read first.
        addHeaders();
        a.recycle();
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Any adapter that is not a CoverAdapter is dropped silently and never reaches ListView.
        if (adapter instanceof CoverAdapter)
        {
            ((CoverAdapter)adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
            // Spacing is pushed to the adapter before it is attached, so the first CoverGroups it
            // builds already use these values.
            super.setAdapter(adapter);
            _adapter = (CoverAdapter)adapter;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, a 1080 px width with a multiplier of 2.0 gives 540 dp, which means 3
        // columns in portrait (512 ≤ 540 < 1024) and 4 in landscape (500 ≤ 540 < 700).
        float screenWidthInDP = getMeasuredWidth() / _dpiMultiplier;
        if (_adapter != null)
        {
            // makes sure columns are according to proper sizes
            if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT)
            {
                if (screenWidthInDP < 300)
                {
                    _adapter.setNumColumns(1);
                }
                else if (screenWidthInDP < 512)
                {
                    _adapter.setNumColumns(2);
                }
                else if (screenWidthInDP < 1024)
                {
                    _adapter.setNumColumns(3);
                }
                else
                {
                    _adapter.setNumColumns(4);
                }
            }
            else
            {
                if (screenWidthInDP < 400)
                {
                    _adapter.setNumColumns(2);
                }
                else if (screenWidthInDP < 500)
                {
                    _adapter.setNumColumns(3);
                }
                else if (screenWidthInDP < 700)
                {
                    _adapter.setNumColumns(4);
                }
                else if (screenWidthInDP < 1024)
                {
                    _adapter.setNumColumns(5);
                }
                else
                {
                    _adapter.setNumColumns(6);
                }
            }
        }
    }

    private void addHeaders()
    {
        addEntitlementBanner();

        // Add a spacer above the first row of covers
        View leftBorder = new View(getContext());
        // A full-width header row whose height equals the vertical spacing, giving the first row
        // of covers the same top gap as the gap between rows.
        leftBorder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _verticalSpacing));
        addHeaderView(leftBorder);
    }

    private void addEntitlementBanner()
    {
        if (entitlementBannerConfigured())
        {
            LayoutInflater inflater =
                    (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The banner is inflated without a parent and added as a header; it starts GONE and is
            // made visible only if the current state allows it.
            View banner = inflater.inflate(R.layout.state_entitlement_banner, null);
            _entitlementBanner = (EntitlementBannerView)banner.findViewById(R.id.entitlement_banner);
            _entitlementBanner.setVisibility(View.GONE);
            addHeaderView(banner);
            if (canShowEntitlementBanner())
            {
                _entitlementBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean canShowEntitlementBanner()
    {
        // Shows the banner when it is configured and either the user is signed out or auto-hide is
        // off or unset; the only configured case that hides it is signed in with auto-hide true.
        return entitlementBannerConfigured() && (!_libraryModel.isSignedIn() || _bannerAutoHide == null || !_bannerAutoHide);
    }

    private boolean entitlementBannerConfigured()
    {
        // False when the library has no entitled content or when the settings report a
        // content-viewer build; no banner is inflated in either case.
        return _bannerAvailable && !_settingsService.isAdobeContentViewer();
    }

    private boolean isShowingEntitlementBanner()
    {
        // The && evaluates _entitlementBanner only when the banner is configured, which is also
        // the only case in which addEntitlementBanner() creates it.
        return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != View.GONE;
    }

    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler =
            new Signal.Handler<List<PropertyChange<LibraryModel>>>()
            {
                @Override
                public void onDispatch(List<PropertyChange<LibraryModel>> event)
                {
                    for (final PropertyChange<LibraryModel> change : event)
                    {
                        // Property changes other than "isSignedIn" are ignored, because only
                        // sign-in affects the banner.
                        if (change.getPropertyName().equals("isSignedIn"))
                        {
                            // Nothing is posted when the banner already matches the desired state,
                            // so repeated sign-in events do not queue redundant work.
                            if (canShowEntitlementBanner() != isShowingEntitlementBanner())
                            {
                                // post() runs the visibility change on the view's UI thread,
                                // because the signal may dispatch from another thread.
                                post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Recomputes from the current sign-in state when it runs,
                                        // so later changes before this runs are also reflected.
                                        if (!canShowEntitlementBanner())
                                        {
                                            _entitlementBanner.setVisibility(View.GONE);
                                        }
                                        else
                                        {
                                            _entitlementBanner.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            };
}
