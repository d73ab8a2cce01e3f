/*
 * Turns the application's activity lifecycle callbacks into signals. The constructor registers an
 * inner listener with MainApplication and creates one signal per callback from the SignalFactory.
 * Each callback then dispatches its activity. For the created and save-instance-state callbacks,
 * the payload is instead an ActivityBundle holding the activity and its Bundle.
 */
package com.prilano.marketing.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService
{
    /**
     * Pairs an activity with the Bundle passed to onActivityCreated or
     * onActivitySaveInstanceState, so those signals carry both in one payload.
     */
    public static class ActivityBundle
    {
        public final Activity activity;
        public final Bundle bundle;

        public ActivityBundle(Activity activity, Bundle bundle)
        {
            this.activity = activity;
            this.bundle = bundle;
        }
    }

    /**
     * The created and save-instance-state signals carry an ActivityBundle; every other signal
     * carries the Activity alone.
     */
    private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
    private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
    private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;

    @Inject
    public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory)
    {
        // The listener is an inner class, so each callback reaches this instance's signal fields
        // directly.
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());

        _activityCreatedSignal = signalFactory.createSignal();
        _activityStartedSignal = signalFactory.createSignal();
        _activityResumedSignal = signalFactory.createSignal();
        _activityPostResumedSignal = signalFactory.createSignal();
        _activityPausedSignal = signalFactory.createSignal();
        _activityStoppedSignal = signalFactory.createSignal();
        _activitySaveInstanceStateSignal = signalFactory.createSignal();
        _activityDestroyedSignal = signalFactory.createSignal();
    }

    public Signal<Activity> getActivityResumedSignal()
    {
        return _activityResumedSignal;
    }

    public Signal<Activity> getActivityPostResumedSignal()
    {
        return _activityPostResumedSignal;
    }

    public Signal<Activity> getActivityPausedSignal()
    {
        return _activityPausedSignal;
    }

    public Signal<Activity> getActivityDestroyedSignal()
    {
        return _activityDestroyedSignal;
    }

    private class ActivityLifecycleCallbackListener
        implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            // savedInstanceState is null when the activity is created fresh rather than restored,
            // so listeners on this signal must allow a null bundle.
            _activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            _activityStartedSignal.dispatch(activity);
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            // Resumed is dispatched first, then post-resumed for the same activity, giving
            // listeners a second stage that follows the resumed dispatch.
            _activityResumedSignal.dispatch(activity);
            _activityPostResumedSignal.dispatch(activity);
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            _activityPausedSignal.dispatch(activity);
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            _activityStoppedSignal.dispatch(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
            // outState is the Bundle Android is about to save, so listeners can write into it
            // through the ActivityBundle.
            _activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            _activityDestroyedSignal.dispatch(activity);
        }
    }
}
