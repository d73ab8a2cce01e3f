/*
 * Shows and hides the heads-up display, meaning the action bar plus the system bars, for a reading
 * activity, and hides it again three seconds after it is shown. The activity is held through a
 * WeakReference, and showHud and hideHud skip the window work once it has been collected. showHud
 * starts the timer, the timer task calls hideHud, and hideHud stops the timer, so at most one hide
 * is pending.
 */
package com.prilano.marketing.folioview.controller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.library.model.Marketplace;
import com.prilano.marketing.model.Folio;

import java.lang.ref.WeakReference;

public class HudViewController {
  
  /**
   * The single pending hide task, or null when none is posted; it is read and written only inside
   * the synchronized timer methods.
   */
  private Runnable _hudTimerTask = null;
  private final WeakReference<Activity> _activity;
  private final SettingsService _settingsService;

  /**
   * Throws NullPointerException for a null activity and keeps only a weak reference to it.
   */
  HudViewController(Activity activity, SettingsService settingsService) {
    if (activity == null) throw new NullPointerException("Expected a non-null activity!");
    _activity = new WeakReference<Activity>(activity);
    _settingsService = settingsService;
  }
  
  /**
   * Android accepts requestWindowFeature only before the content view is set, so this must be
   * called early in the activity's creation. Up navigation is enabled unless the settings report
   * one particular marketplace, and the title and subtitle come from the folio.
   */
  public void initWithFolio(Folio folio) {
    Activity activity = _activity.get();
    if (activity != null) {
      activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
      ActionBar actionBar = activity.getActionBar();
      if (_settingsService.getMarketplace() != Marketplace.SAMSUNG) {
        actionBar.setDisplayHomeAsUpEnabled(true);
      }

      actionBar.setTitle(folio.getMagazineTitle());
      actionBar.setSubtitle(folio.getFolioNumber());
    }
  }

  /**
   * Cancels any pending task before posting a new one, so repeated calls restart the three-second
   * countdown instead of stacking hides. postDelayed runs the task on the content view's UI
   * thread.
   */
  public synchronized void startHudTimer() {
    stopHudTimer();
    _hudTimerTask = new HudTimerTask(this);
    getContentView().postDelayed(_hudTimerTask, 3000);
  }
  
  public synchronized void stopHudTimer() {
    if (_hudTimerTask != null) {
      getContentView().removeCallbacks(_hudTimerTask);
      _hudTimerTask = null;
    }
  }
  
  static final class HudTimerTask implements Runnable{

    private final HudViewController _controller;

    HudTimerTask(HudViewController controller) {
      _controller = controller;
    }

    @Override
    public void run() {
      _controller.hideHud();
    }

  }

  /**
   * On KitKat and later, immersive flags also hide the navigation bar. From Jelly Bean up to
   * KitKat only the status bar is hidden, and older releases only hide the action bar. The LAYOUT
   * flags keep content laid out as if the bars were hidden, so it does not resize when they
   * toggle.
   */
  @SuppressLint("InlinedApi")
  public void hideHud() {
    Activity activity = _activity.get();
    if (activity != null) {
      activity.getActionBar().hide();
    }
    View content = getContentView();
    if (content != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        content.setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LOW_PROFILE
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_IMMERSIVE); // required to hold the UI Visibility ...

        if (activity.hasWindowFocus()) {
          // setting the system ui visibility does not set the window flag as well
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

      } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (activity.hasWindowFocus()) {
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // same as above here ...
        }
      }
      // Clears the pending task, whether the hide came from the timer or from a direct call.
      this.stopHudTimer();
    }
  }

  /**
   * Clears the fullscreen window flag and drops the hiding flags but keeps the layout flags, so
   * the bars reappear over unchanged content. It then starts the auto-hide countdown.
   */
  @SuppressLint("InlinedApi")
  public void showHud() {

    Activity activity = _activity.get();

    if(activity != null){
      activity.getActionBar().show();
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }

    View content = getContentView();
    if (content != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        content.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
        content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      }
      this.startHudTimer();
    }
  }

  /**
   * Reports only whether the action bar is showing, and false once the activity is gone.
   */
  public boolean hudIsVisible() {
    Activity activity = _activity.get();
    return activity != null ? activity.getActionBar().isShowing() : false;
  }

  private View getContentView() {
    Activity activity = _activity.get();
    // The activity's root content view, or null once the activity has been collected.
    return activity == null ? null : activity.findViewById(android.R.id.content);
  }

}
