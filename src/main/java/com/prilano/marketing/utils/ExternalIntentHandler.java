/*
 * Opens URIs and intents in other apps through the current foreground activity from
 * MainApplication. handleUriWithAnalytics records HTTP link clicks with the tracker, then falls
 * through to handleUri. handleUri builds a VIEW intent and passes it to handleIntent, which
 * resolves the intent against the package manager before starting it. canHandleUri runs the same
 * resolution check without launching anything. When no activity is current, nothing is tracked or
 * launched and every method returns false.
 */
package com.prilano.marketing.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.analytics.UrlDestination;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.parser.OverlayType;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class handles taking a Uri and making it perform the appropriate function. HTTP URLs will be
 * passed to the default browser, emails will be handled by the default email app, etc.
 */
@Singleton
public class ExternalIntentHandler {
	@Inject
	TrackerService _trackerService;

	/**
	 * Pulls _trackerService from the application graph, so that graph must already be built when
	 * this class is first instantiated.
	 */
	public ExternalIntentHandler() {
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	public boolean handleUriWithAnalytics(Uri uri, String overlayIdentifier, OverlayType overlayType) {
		// Do a simple filter to ensure only HTTP URIs are tracked as opposed to all URIs
		if (UriUtils.isHttpUri(uri)) {
			// Track URL
			if (MainApplication.getCurrentActivity() != null){
				// Tracking needs both an HTTP URI and a live activity. The URI is opened below
				// whether or not it was tracked, and the return value reflects only the launch.
				_trackerService.trackURLClicks(uri.toString(), UrlDestination.IN_DEVICE_BROWSER, overlayIdentifier, overlayType);
			}
		}
		else {
			DpsLog.d(DpsLogCategory.ANALYTICS, "Not tracking non-HTTP URI of: %s", uri);
		}


		return handleUri(uri);
	}
	
	// Simply pass URI onto the native activity handling the scheme of the URI.
	public boolean handleUri(Uri uri) {
		boolean didHandle = false;
		String mimeType = UriUtils.getMimeType(uri);
		
		// If it is a file URI, try specifying some known browsers 
		if (UriUtils.isFileUri(uri) && mimeType != null && mimeType.toLowerCase(Locale.ENGLISH).contains("html")) {
            // Local HTML files are sent to two named browser activities in turn. Because of the
            // short-circuit `||` below, the stock browser is tried only when the Chrome intent
            // finds no matching activity.
            Intent specifiedBrowseIntentTry = new Intent(Intent.ACTION_VIEW);
            specifiedBrowseIntentTry.setDataAndType(uri, mimeType);
            specifiedBrowseIntentTry.setClassName("com.android.chrome", "com.android.chrome.Main");
            
            Intent secondAttempt = new Intent(Intent.ACTION_VIEW);
            secondAttempt.setDataAndType(uri, mimeType);
            secondAttempt.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            
            if (handleIntent(specifiedBrowseIntentTry) || handleIntent(secondAttempt)) {
            	didHandle = true;
            }
		}
		else {
			// Every other URI gets a plain VIEW intent. The MIME type may be null, which leaves
			// matching to the URI alone.
			Intent urlIntent = new Intent();
	        urlIntent.setAction(android.content.Intent.ACTION_VIEW);
	        urlIntent.setDataAndType(uri, mimeType);
	        
	        if (handleIntent(urlIntent)) {
	        	didHandle = true;
	        }
		}

        if (!didHandle) {
                DpsLog
                    .e(DpsLogCategory.WEBVIEW, "No available activity for %s",
                    uri);
        }
        return didHandle;
	}

    /**
     * Runs the same resolution check as the private handleIntent, but on a VIEW intent holding
     * only the URI, with no MIME type and no launch. Returns false for a null URI or when no
     * activity is current.
     */
    public boolean canHandleUri(Uri uri) {
        boolean ret = false;

        if (uri != null) {
            Context context = MainApplication.getCurrentActivity();
            if (context != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                List<ResolveInfo> resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, 0);
                if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                    ret = true;
                }
            }
        }
        return ret;
    }
	
	/**
	 * Resolves against the current activity rather than the application context. It returns false
	 * and logs when no activity is showing.
	 */
	public boolean handleIntent(Intent intent) {
		Activity activity = MainApplication.getCurrentActivity();
		boolean didHandle = false;
		
		if (activity == null) { 
			DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No context available for the external intent: " + intent.getDataString());
		}
		else {
			didHandle = handleIntent(intent, activity);
		}
		
		return didHandle;
	}
	
	/**
	 * Returns true as soon as at least one activity matches, even if startActivity then throws
	 * ActivityNotFoundException, which is only logged. A null or empty match list returns false
	 * without any launch attempt.
	 */
	private boolean handleIntent(Intent intent, Context context) {
		boolean didHandle = false;
		
		List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
		
		if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e);
			}
			
			didHandle = true;
		}
		else {
			DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activities available that can perform intent: " + intent.getDataString());
		}
		
		return didHandle;
	}
}
