/*
 * Shows the library's folio covers in a grid and keeps the grid, the progress bar, the info view
 * and the options menu in step with the library model, network, authentication and subscription
 * signals. The constructor fills the @Inject fields from the application graph. onCreate registers
 * the signal handlers and onDestroy removes the same ones. onStart attaches a preview caching
 * strategy to the grid and onStop detaches it. Library updates go through updateLibrary, which may
 * first ask the user about a metered connection. State-changing operations show the progress bar
 * until their work-done signal fires.
 */
package com.prilano.marketing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;
import com.prilano.marketing.analytics.TrackerServiceUtils;
import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.auth.ISignInHandler;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.library.CoverAdapter;
import com.prilano.marketing.library.CoverGridView;
import com.prilano.marketing.library.LibraryInfoView;
import com.prilano.marketing.library.PreviewCachingStrategy;
import com.prilano.marketing.library.PreviewCachingStrategyFactory;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.model.LibraryViewModel;
import com.prilano.marketing.library.operation.LibraryUpdate;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.OperationState;
import com.prilano.marketing.library.operation.SignIn;
import com.prilano.marketing.library.operation.SignOut;
import com.prilano.marketing.library.operation.Subscribe;
import com.prilano.marketing.library.operation.exceptions.DistributionException;
import com.prilano.marketing.library.operation.exceptions.PurchasingException;
import com.prilano.marketing.library.preview.FolioPreviewProvider;
import com.prilano.marketing.library.settings.SettingsActivity;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.placeholder.SdcardBrowserActivity;
import com.prilano.marketing.purchasing.PurchasingService;
import com.prilano.marketing.purchasing.PurchasingServiceFactory;
import com.prilano.marketing.signal.Signal.Handler;
import com.prilano.marketing.utils.AlertUtils;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.PdfUtils;
import com.prilano.marketing.utils.PreferencesService;
import com.prilano.marketing.utils.UriUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * As the ISignInHandler, signIn starts the sign-in on the library model and refreshes the library
 * once that operation completes.
 */
public class NativeLibraryFragment extends Fragment implements ISignInHandler
{

	/**
	 * Assigned in onCreateView; onStart, onStop and informAdapterToProcessFilter all rely on it
	 * being set.
	 */
	private CoverGridView _gridView;
	/**
	 * Exists only between onStart and onStop; it is registered as both the adapter's data set
	 * observer and the grid's scroll listener.
	 */
	private PreviewCachingStrategy _cachingStrategy = null;

	/**
	 * Set to true in each onStart and cleared only when a LibraryUpdate completes; while true, the
	 * network handler retries the update on reconnect.
	 */
	private boolean _libraryUpdateNeeded = true;

	/**
	 * Set once the menu is first built and never reset; until then workaroundMenuPrerendering does
	 * nothing.
	 */
	private boolean _optionsMenuCreated = false;

	private MenuItem _searchItem;
	private SearchView _searchView;

	private LibraryInfoView _libraryInfoView;

	private ProgressBar _progressBar;

	/**
	 * Non-null while the metered-connection dialog is showing; updateLibrary checks it so that a
	 * second dialog is not opened.
	 */
	private AlertDialog _meteredAlertDialog = null;

	/**
	 * Filled by the graph's inject call in the constructor, which assigns each of these fields in
	 * turn.
	 */
	@Inject PreviewCachingStrategyFactory _cachingStrategyFactory;
	@Inject LibraryModel _libraryModel;
	@Inject LibraryViewModel _libraryViewModel;
	@Inject ExternalIntentHandler _externalIntentHandler;
	@Inject DeviceUtils _deviceUtils;
	@Inject SettingsService _settingsService;
	@Inject PurchasingServiceFactory _purchasingServiceFactory;
	@Inject FolioPreviewProvider _previewProvider;
	@Inject AuthenticationProvider _authenticationProvider;
	@Inject BackgroundExecutor _executor;
	@Inject NetworkUtils _networkUtils;
	@Inject BitmapFactory _bitmapFactory;
	@Inject ThreadUtils _threadUtils;
	@Inject PreferencesService _preferencesService;
	@Inject TrackerServiceUtils _trackerServiceUtils;
	@Inject AlertUtils _alertUtils;

	/**
	 * Final and assigned false in the constructor, so onCreateOptionsMenu always takes the branch
	 * that removes the search item.
	 */
	private final boolean _folioFilterOn;

	public NativeLibraryFragment()
	{
		// Injection has to come first, because the lifecycle methods use the injected fields. A
		// retained instance survives activity re-creation, so onCreate and onDestroy are not
		// re-run, while onCreateView and onDestroyView are.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		setRetainInstance(true);

		_folioFilterOn = false; 
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Each handler added here is removed in onDestroy. Both library handlers react to
		// isCurrentlySubscribed, so one change can request a menu refresh twice.
		_libraryModel.getChangedSignal().add(_libraryChangeHandler);
		_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
		_authenticationProvider.getAuthenticationChangedSignal().add(_authChangeHandler);
		_libraryModel.getChangedSignal().add(_subscribedChangeHandler);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		_libraryModel.getChangedSignal().remove(_libraryChangeHandler);
		_networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
		_authenticationProvider.getAuthenticationChangedSignal().remove(_authChangeHandler);
		_libraryModel.getChangedSignal().remove(_subscribedChangeHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View v = inflater.inflate(R.layout.native_library_fragment, container, false);
		_progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		// Hidden by default in effect until the library change handler makes it visible; the
		// operation-done handler hides it again.
		_progressBar.setIndeterminate(true);

		_gridView = (CoverGridView) v.findViewById(R.id.gridView);

		// The info view only exists under this setting, and setupLibraryInfoView repeats the same
		// check before it touches _libraryInfoView.
		if(_settingsService.isAdobeContentViewer())
		{
			FrameLayout headView = (FrameLayout) v.findViewById(R.id.header_view);
			inflater.inflate(R.layout.library_info_view, headView);
			_libraryInfoView = (LibraryInfoView) v.findViewById(R.id.library_info);
			_libraryInfoView.setOnLinkClickListener(_onLinkClickListener);
			setupLibraryInfoView();
		}

		// The adapter is built over the view model's displayable-folio list; the next call asks
		// the view model to refresh that list.
		CoverAdapter adapter = new CoverAdapter(getActivity(),
				_libraryViewModel,
				_previewProvider,
				_libraryViewModel.getDisplayableFolios());

		
		_libraryViewModel.updateDisplayableFoliosAsync();
		
		_gridView.setAdapter(adapter);
		
		return v;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Resetting the flag on each start means that a reconnect after a restart triggers an
		// update until one completes.
		_libraryUpdateNeeded = true;
		// A new strategy is created for every start and bound to the current grid view.
		_cachingStrategy = _cachingStrategyFactory.create(_gridView);
		_gridView.getAdapter().registerDataSetObserver(_cachingStrategy);
		_gridView.setOnScrollListener(_cachingStrategy);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		//Show one-time opt-in dialog
		Boolean showOptInDialog = _settingsService.getBoolean("Analytics/ShowOptInDialog");

		if (showOptInDialog != null && showOptInDialog)
		{
			Boolean agreement = _preferencesService.getBoolean(R.string.pref_analytics_user_agreement);

			if (agreement == null)
			{
				_trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
			}
		}

		// Runs on every resume, so it also shows the metered dialog again after onDestroyView has
		// dismissed it.
		updateLibrary();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Detaching mirrors the order used in onStart; the strategy is dropped afterwards, and
		// preview and bitmap memory is released while the fragment is not visible.
		_gridView.getAdapter().unregisterDataSetObserver(_cachingStrategy);
		_gridView.setOnScrollListener(null);
		_cachingStrategy = null;

		_previewProvider.stopCachingAndClearMemoryCache();
		_bitmapFactory.releaseResources(false);
	}

	@Override
	public void onDestroyView()
	{
		// The dialog belongs to the old activity's window, so it is closed here. onResume calls
		// updateLibrary, which shows it again when still needed.
		if (_meteredAlertDialog != null)
		{
			_meteredAlertDialog.dismiss();
			_meteredAlertDialog = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.native_library_fragment_menu, menu);

		// Certain items are removed when the corresponding settings are missing
		if (Strings.isNullOrEmpty(_settingsService.getString("IntegratorId")) && !Strings.isNullOrEmpty(_settingsService.getString("AccountId")))
		{
			menu.removeItem(R.id.action_sign_in_out);
		}

		// Without a configured default subscription product there is nothing to buy, so the
		// subscribe item is removed.
		if (Strings.isNullOrEmpty(_settingsService.getString("Marketplace/Amazon/DefaultSubscription")))
		{
			menu.removeItem(R.id.action_subscribe);
		}

		String url = _settingsService.getString("PrivacyPolicyUrl");
		// Only a valid URI that is not a file URI keeps the privacy policy item.
		if (!UriUtils.isUriValid(url) || UriUtils.isFileUriValid(url))
		{
			menu.removeItem(R.id.action_privacy_policy);
		}

		// These four items are removed unconditionally.
		menu.removeItem(R.id.action_store);
		menu.removeItem(R.id.action_refresh);
		menu.removeItem(R.id.action_rendered_duration);
		menu.removeItem(R.id.action_mupdf);

		// The filter flag is final and false, so only the else branch runs here.
		if (_folioFilterOn)
		{
			_searchItem = menu.findItem(R.id.action_library_filter_search);
			setupSearchView();
		}
		else
		{
			menu.removeItem(R.id.action_library_filter_search);
		}

		// From now on, workaroundMenuPrerendering may invalidate the menu.
		_optionsMenuCreated = true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);

		// findItem returns null for items that onCreateOptionsMenu removed, hence the null checks.
		MenuItem signInItem = menu.findItem(R.id.action_sign_in_out);
		if (signInItem != null)
		{
			if (_libraryModel.isSignedIn())
			{
				signInItem.setTitle(getResources().getString(R.string.action_sign_out));
			}
			else
			{
				signInItem.setTitle(getResources().getString(R.string.action_sign_in));
			}
		}

		// If a valid/active subscription exists, DO NOT show the subscribe button
		MenuItem subscribeItem = menu.findItem(R.id.action_subscribe);
		// Visibility is recomputed on every prepare pass; the subscription handlers trigger that
		// pass through invalidateOptionsMenu.
		if (subscribeItem != null)
		{
			if (_libraryModel.isCurrentlySubscribed())
			{
				subscribeItem.setVisible(false);
			}
			else
			{
				subscribeItem.setVisible(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The same item toggles: it signs out directly through the model, and signing in goes
		// through the host activity.
		if (item.getItemId() == R.id.action_sign_in_out)
		{
			if (_libraryModel.isSignedIn())
			{
				_libraryModel.signOut();
			}
			else
			{
				showAuthentication();
			}
		}
		else if (item.getItemId() == R.id.action_subscribe)
		{
			showSubscription();
		}
		else if (item.getItemId() == R.id.action_privacy_policy)
		{
			Uri privacyPolicyUri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
			_externalIntentHandler.handleUriWithAnalytics(privacyPolicyUri, null, OverlayType.APPLICATION);
		}
		else if (item.getItemId() == R.id.action_about)
		{
			showAboutDialog();
		}
		else if (item.getItemId() == R.id.action_store)
		{
			startActivityForResult(new Intent(getActivity(), SdcardBrowserActivity.class), 0);
		}
		else if (item.getItemId() == R.id.action_refresh)
		{
			updateLibrary();
		}
		else if (item.getItemId() == R.id.action_rendered_duration)
		{
			// These flip static flags in PdfUtils, so the change applies process-wide and not only
			// to this fragment.
			PdfUtils.engraveRenderedDuration = !PdfUtils.engraveRenderedDuration;
		}
		else if (item.getItemId() == R.id.action_mupdf)
		{
			PdfUtils.enableMuPDF = !PdfUtils.enableMuPDF;
		}
		else if (item.getItemId() == R.id.action_settings)
		{
			Intent i = new Intent(getActivity(), SettingsActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, 0);
		}

		// Always delegates to super and returns its result, even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	public void showAuthentication()
	{
		// Does nothing unless the fragment is hosted by a LibraryActivity.
		if (getActivity() instanceof LibraryActivity)
		{
			((LibraryActivity) getActivity()).showAuthentication();
		}
	}

	public void showSubscription()
	{
		// The activity is read on the calling thread, before the purchase runs on the background
		// executor.
		final LibraryActivity activity = (LibraryActivity) getActivity();
		_executor.execute(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					String productId = _settingsService.getString("Marketplace/Amazon/DefaultSubscription");
					// An ERROR response is logged. Any other response is treated as a successful
					// purchase and handed to subscribe.
					PurchasingService.PurchaseResponse response = _purchasingServiceFactory.getPurchasingService().purchase(activity, productId, "");
					if (response.response == PurchasingService.Response.ERROR)
					{
						// cancelled purchase, purchase failed, etc.
						DpsLog.i(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
					}
					else
					{
						// purchase success
						subscribe(productId, response);
					}
				}
				catch (Exception e)
				{
					// The exception is caught and logged so that it does not escape the executor's
					// task.
					DpsLog.i(DpsLogCategory.PURCHASING, e, "[%s] Something went wrong while purchasing a subscription %s", _settingsService.getString("Marketplace/Amazon/DefaultSubscription"));
				}
			}
		});
	}

	private void showAboutDialog()
	{
		// With a client version of "2.1" and no marketing version, the result is the about text, a
		// blank line, then "\n(2.1)". An empty client version gives "(v" plus the compact viewer
		// version instead.
		String msg = getResources().getString(R.string.msg_about_dialog);

		msg += "\n\n";

		String marketingVersion = _deviceUtils.getMarketingVersion();

		if(!Strings.isNullOrEmpty(marketingVersion))
		{
			msg += marketingVersion;
		}

		String clientVersion = _deviceUtils.getClientVersion();

		if (!clientVersion.isEmpty())
		{
			msg += "\n(" + clientVersion + ")";
		}
		else
		{
			msg += "\n(v" + MainApplication.VIEWER_VERSION.toCompactString() + ")";
		}

		if (_settingsService.isAdobeContentViewer())
		{
			msg += "\n\n";
			msg += getResources().getString(R.string.msg_edt_about_dialog);
		}

		// Uses the application's current activity rather than getActivity, and logs an error when
		// there is none.
		Activity activity = MainApplication.getCurrentActivity();
		if(null != activity)
		{
			new AlertDialog.Builder(activity)
			.setMessage(msg)
			.setPositiveButton(R.string.ok, null)
			.show();
		}
		else
		{
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
		}
	}

	/**
	 * Show an error dialog to the user on the UI thread.
	 * @param messageId The string resource of the error message; nothing is shown if it is 0.
	 */
	private void alert(final int messageId)
	{
		// The activity is captured on the calling thread, because the handlers may call this
		// method from other threads.
		final Activity activity = getActivity();
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A zero messageId shows nothing.
				if (messageId != 0)
				{
					new AlertDialog.Builder(activity)
							.setMessage(messageId)
							.setPositiveButton(R.string.ok,
									null).show();
				}
			}
		});
	}

	// Invalidates the options menu once it has been created, so it reflects the current state
	private void workaroundMenuPrerendering()
	{
		// Before the menu exists there is nothing to invalidate; its first build already reads the
		// current state.
		if(_optionsMenuCreated)
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// The fragment may be detached by the time the posted runnable executes.
					if(getActivity() != null)
					{
						getActivity().invalidateOptionsMenu();
					}
				}
			});
		}
	}

	/**
	 * Reacts to a new current operation. For an update, sign-out or subscribe, it hooks the done
	 * handler once and shows the progress bar; a Subscribe also gets the exception handler. A
	 * SignIn does not show the bar.
	 */
	private final Handler<List<PropertyChange<LibraryModel>>> _libraryChangeHandler = new Handler<
			List<PropertyChange<LibraryModel>>>() {
		@Override
		public void onDispatch(List<PropertyChange<LibraryModel>> changes)
		{
			for(PropertyChange<LibraryModel> change : changes)
			{
				if(change.getPropertyName().equals("currentStateChangingOperation")) {
					Operation currentOperation = _libraryModel.getCurrentStateChangingOperation();

					if(currentOperation instanceof LibraryUpdate
							|| currentOperation instanceof SignOut
							|| currentOperation instanceof Subscribe)
					{
						// addOnce removes the handler after one dispatch, so repeated operations
						// do not pile up handlers.
						currentOperation.getWorkDoneSignal().addOnce(_libraryOperationDoneHandler);
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								_progressBar.setVisibility(View.VISIBLE);
							}
						});
					}

					if(currentOperation instanceof Subscribe)
					{
						((Subscribe)currentOperation).getWorkDoneSignal().addOnce(_subscribeExceptionHandler);

					}

				}

				if(change.getPropertyName().equals("isCurrentlySubscribed"))
				{
					workaroundMenuPrerendering();
				}
			}
		}
	};

	/**
	 * Only a PurchasingException produces an alert, using the message id that the exception
	 * carries; other failures are ignored here.
	 */
	private final Handler<Operation<Void>> _subscribeExceptionHandler = new Handler<Operation<Void>>()
	{

		@Override
		public void onDispatch(Operation<Void> operation)
		{
			Throwable error = operation.getThrowable();
			if(error instanceof PurchasingException)
			{
				NativeLibraryFragment.this.alert(((PurchasingException) error).getAlertMessageId());
			}
		}
	};

	/**
	 * Starts an update only while one is still needed, the network is connected and no
	 * state-changing operation is running, so updates never overlap another operation.
	 */
	private final Handler<NetworkInfo> _networkChangeHandler = new Handler<NetworkInfo>() {
		@Override
		public void onDispatch(NetworkInfo info)
		{
			if(_libraryUpdateNeeded)
			{
				if (info != null && info.isConnected() && _libraryModel.getCurrentStateChangingOperation() == null)
				{
					updateLibrary();
				}
			}
		}
	};

	/**
	 * A completed LibraryUpdate clears _libraryUpdateNeeded. A failed one whose
	 * DistributionException has the INVALID_TICKET code signs the user out. Every operation then
	 * hides the bar and refreshes the info view on the UI thread.
	 */
	private final Handler<Operation<Void>> _libraryOperationDoneHandler = new Handler<Operation<Void>>() {
		@Override
		public void onDispatch(Operation<Void> operation)
		{
			if (operation instanceof LibraryUpdate)
			{
				if (operation.getState() == OperationState.COMPLETED)
				{
					_libraryUpdateNeeded = false;
				}
				else
				{
					Throwable throwable = operation.getThrowable();
					if (throwable instanceof DistributionException)
					{
						DistributionException error = (DistributionException) throwable;
						if (error.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
						{
							_libraryModel.signOut();
						}
					}
				}
			}

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					_progressBar.setVisibility(View.INVISIBLE);
					setupLibraryInfoView();
				}
			});
		}
	};

	/**
	 * An authentication change both refreshes the menu and re-evaluates whether the info view is
	 * shown.
	 */
	private Handler<Boolean> _authChangeHandler = new Handler<Boolean>()
	{
		@Override
		public void onDispatch(Boolean authenticated)
		{
			workaroundMenuPrerendering();
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					setupLibraryInfoView();
				}
			});
		}
	};

	/**
	 * Refreshes the menu whenever the subscription state changes, so that the subscribe item's
	 * visibility is updated.
	 */
	private Handler<List<PropertyChange<LibraryModel>>> _subscribedChangeHandler = new Handler<List<PropertyChange<LibraryModel>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<LibraryModel>> changes)
		{
			for (PropertyChange<LibraryModel> change : changes)
			{
				if (change.getPropertyName().equals("isCurrentlySubscribed"))
				{
					workaroundMenuPrerendering();
				}
			}
		}
	};

	private LibraryInfoView.OnLinkClickListener _onLinkClickListener = new LibraryInfoView.OnLinkClickListener()
	{
		@Override
		public void onClick(String targetUri)
		{
			// The "acv:signIn" target opens authentication; any other target is opened with an
			// ACTION_VIEW intent.
			if (targetUri.equals("acv:signIn"))
			{
				showAuthentication();
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUri));
				startActivity(intent);
			}
		}
	};

	/**
	 * Log the user in with the supplied user name and password.
	 * Note: Calling this will only INITIATE the log-in process. The process will continue asynchronously so
	 * this will return immediately. For more immediate view of the actual status of the login, attach
	 * a {@link Handler} on the return value
	 * @return The {@link Operation} tracking the progress of the login
	 */
	@Override
	public SignIn signIn(final String userName, final String password) {
		// Returns whatever the model returns, which may be null. The finished handler is attached
		// only to a real operation and runs once, when the operation is removed.
		SignIn op = _libraryModel.signIn(userName, password);
		if(op != null)
		{
			op.getRemovedSignal().addOnce(_signInFinishedHandler);
		}
		else
		{
			op = null;
		}
		return op;
	}

	/**
	 * Refreshes the library only when the sign-in operation ended COMPLETED.
	 */
	private Handler<Operation<Void>> _signInFinishedHandler = new Handler<Operation<Void>>() {
		@Override
		public void onDispatch(Operation<Void> operation) {
			if(OperationState.COMPLETED.equals(operation.getState())) {
				updateLibrary();
			}
		}
	};

	/**
	 * Asynchronous purchase request. Requires a valid product received from the {@link PurchasingService}.
	 * If another state changing operation is running, the request is retried once it has been removed.
	 * @return The {@link Operation} tracking the progress of the subscription
	 */
	private Subscribe subscribe(final String productId, final PurchasingService.PurchaseResponse response)
	{
		// When the model returns null, the same request is retried once the current state-changing
		// operation is removed; a retry can defer again the same way.
		Subscribe op = _libraryModel.subscribe(productId, response);
		if(op != null)
		{
			op.getRemovedSignal().addOnce(_subscribeFinishedHandler);
		}
		else
		{
			_libraryModel.getCurrentStateChangingOperation().getRemovedSignal().addOnce(new Handler()
			{

				@Override
				public void onDispatch(Object t)
				{
					subscribe(productId, response);
				}
			});
			op = null;
		}
		return op;
	}

	/**
	 * As with sign-in, only a COMPLETED subscription triggers a library refresh.
	 */
	private Handler<Operation<Void>> _subscribeFinishedHandler = new Handler<Operation<Void>>() {
		@Override
		public void onDispatch(Operation<Void> operation) {
			if(OperationState.COMPLETED.equals(operation.getState())) {
				updateLibrary();
			}
		}
	};

	/**
	 * Shown only to an unauthenticated user with no folios; otherwise made INVISIBLE, which keeps
	 * its layout space.
	 */
	private void setupLibraryInfoView()
	{
		if(_settingsService.isAdobeContentViewer())
		{
			if(_authenticationProvider.isAuthenticated() || !_libraryModel.getFolios().isEmpty())
			{
				_libraryInfoView.setVisibility(View.INVISIBLE);
			}
			else
			{
				_libraryInfoView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Every UI change from signal handlers goes through here, because handlers may be dispatched
	 * off the UI thread.
	 */
	private void runOnUiThread(Runnable runnable)
	{
		_threadUtils.runOnUiThread(runnable);
	}

	private void updateLibrary()
	{
		// A missing preference counts as not allowed.
		boolean allowMeteredConnection = false;
		Boolean pref = _preferencesService.getBoolean(R.string.pref_metered_allow_once_per_session);
		if (pref != null)
		{
			allowMeteredConnection = pref;
		}

		// Example: with zero folios, a metered network and no stored permission, the dialog is
		// shown; with any folio, or any unmetered network, the update starts directly.
		if (_libraryModel.getFolios().size() == 0 && _networkUtils.isNetworkMetered() && !allowMeteredConnection)
		{
			if (_meteredAlertDialog == null)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						AlertDialog.Builder dialog = new AlertDialog.Builder(NativeLibraryFragment.this.getActivity());
						dialog.setTitle(R.string.metered_connection_title);
						dialog.setMessage(R.string.metered_connection_message);
						// Not cancelable, so only a button or onDestroyView closes it. Each clears
						// _meteredAlertDialog; if it stayed set, later prompts would be blocked.
						dialog.setCancelable(false);
						// "Allow once" updates without storing anything, so the next empty-library
						// call on a metered network asks again.
						dialog.setPositiveButton(R.string.metered_connection_bt_allow_once, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								_libraryModel.update();
								_meteredAlertDialog = null;
								dialog.dismiss();
							}
						});
						dialog.setNeutralButton(R.string.metered_connection_bt_allow_always, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Storing true makes later calls skip the dialog.
								_preferencesService.setBoolean(R.string.pref_metered_allow_once_per_session, true);
								_libraryModel.update();
								_meteredAlertDialog = null;
								dialog.dismiss();
							}
						});
						// Declining starts no update; the dialog is offered again on the next
						// updateLibrary call.
						dialog.setNegativeButton(R.string.metered_connection_bt_not_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								_meteredAlertDialog = null;
								dialog.dismiss();
							}
						});

						// show returns the dialog, and keeping it lets onDestroyView dismiss it.
						_meteredAlertDialog = dialog.show();
					}
				});
			}
		}
		else
		{
			_libraryModel.update();
		}
	}

	private void setupSearchView()
	{
		// The action view may be absent, in which case no listeners are set.
		_searchView = (SearchView) _searchItem.getActionView();
		if (_searchView != null)
		{
			_searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus with an empty query collapses the search item and clears the
					// text.
					if (!hasFocus && ((_searchView.getQuery() == null) || (_searchView.getQuery().length() == 0))) {
						_searchItem.collapseActionView();
						_searchView.setQuery("", false);
					}
				}
			});

			_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String newText) 
				{
					// Filtering runs on every keystroke; submitting filters again and hides the
					// soft keyboard.
					informAdapterToProcessFilter(newText);
					return true;
				}
				@Override
				public boolean onQueryTextSubmit(String query)
				{
					informAdapterToProcessFilter(query);
					InputMethodManager imm = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);
					return true;
				}
			});
		}
	}

	private void informAdapterToProcessFilter(String constraint)
	{
		_libraryViewModel.setFilterConstraint(constraint);

		// The grid's adapter may be wrapped in a HeaderViewListAdapter, so it is unwrapped to
		// reach the CoverAdapter's filter.
		ListAdapter adapter = _gridView.getAdapter();
		if(adapter instanceof HeaderViewListAdapter)
		{
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof CoverAdapter)
		{
			((CoverAdapter) adapter).getFilter().filter(constraint);
		}
	}
}
