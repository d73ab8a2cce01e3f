package com.prilano.marketing.content.overlays;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

/**
 * Cross-fades one StateView in and another out over the same duration; either view may be null,
 * but not both. Shuts down once, through cancel() or the end of the animation, under the shared
 * synchronizer.
 */
public class SlideshowAnimator implements Animator.AnimatorListener
{
    @Inject
    AnimatorSetFactory _animatorSetFactory;
    private final AnimatorSet _animatorSet;
    private final MultiStateOverlayView _msoView;
    private final StateView _fadeInView;
    private final StateView _fadeOutView;
    private final boolean _needsSoftwareRendering;
    private final Object _synchronizer;
    private Signal.Handler<StateView> _handler;
    private boolean _isCanceled = false;
    private boolean _isTerminated = false;

    public SlideshowAnimator(MultiStateOverlayView msoView, final StateView fadeInView, final StateView fadeOutView, int duration, SignalFactory signalFactory, Object synchronizer)
    {
        // Must run before _animatorSetFactory is used below, or that field is still null.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // With both views null the set would have no animators to play.
        if (fadeInView == null && fadeOutView == null)
            throw new InvalidParameterException("Cannot create a crossfade animation without at least one view object.");

        _msoView = msoView;
        _fadeInView = fadeInView;
        _fadeOutView = fadeOutView;
        _synchronizer = synchronizer;

        _animatorSet = _animatorSetFactory.createAnimatorSet();

        Collection<Animator> animators = new ArrayList<Animator>();

        if (fadeInView != null)
        {
            Animator animator = ObjectAnimator.ofFloat(_fadeInView, "alpha", 0, 1);
            animator.setDuration(duration);
            animators.add(animator);
        }

        if (fadeOutView != null)
        {
            Animator animator = ObjectAnimator.ofFloat(_fadeOutView, "alpha", 1, 0);
            animator.setDuration(duration);
            animators.add(animator);
        }

        // The listener is attached before start(), so a natural end reaches terminate(true).
        _animatorSet.addListener(this);
        _animatorSet.playTogether(animators);

        // Software layers are only used on API level 15; on other levels layer types are never
        // touched here.
        _needsSoftwareRendering = Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public void setAnimationsCompleteHandler(Signal.Handler<StateView> handler)
    {
        _handler = handler;
    }

    public void start()
    {
        synchronized (_synchronizer)
        {
            // Already terminated before we got started; nothing to do.
            if (_isTerminated)
                return;

            if (_fadeInView != null)
            {
                if (_needsSoftwareRendering)
                    _fadeInView.setLayerType(View.LAYER_TYPE_SOFTWARE);

                // The fade-in view starts at alpha 0, so its visibility blocker is lifted here for
                // the fade to be seen.
                _fadeInView.getLifecycleDelegate().removeVisibilityBlocker(_msoView);
            }

            if (_fadeOutView != null)
            {
                if (_needsSoftwareRendering)
                    _fadeOutView.setLayerType(View.LAYER_TYPE_SOFTWARE);
            }

            _animatorSet.start();
        }
    }

    public void cancel()
    {
        terminate(false);
    }

    public boolean isCanceled()
    {
        return _isCanceled;
    }

    private void terminate(boolean completed)
    {
        synchronized (_synchronizer)
        {
            // If we have already been terminated, do nothing.
            if (_isTerminated)
                return;

            // Set terminated flag to true, so that if anyone else tries to
            // start us, they will not be successful.
            _isTerminated = true;

            // We are canceled, if we are cancelled before we've been able to complete!
            if (!completed)
            {
                // end() calls onAnimationEnd on this thread; the nested terminate(true) returns at
                // the _isTerminated check, so a cancel never dispatches the handler.
                _isCanceled = true;

                // If this animation is currently running, end it!
                if (_animatorSet.isRunning())
                    _animatorSet.end();

                // If software rendering was used for the animation, switch the views to hardware layers.
                if (_fadeInView != null && _needsSoftwareRendering)
                    _fadeInView.setLayerType(View.LAYER_TYPE_HARDWARE);

                // Hardware layers are restored only on the cancel path; after completion the views
                // keep the layer type set in start().
                if (_fadeOutView != null && _needsSoftwareRendering)
                    _fadeOutView.setLayerType(View.LAYER_TYPE_HARDWARE);
            }

            // Block the visibility of the faded out view, since it is no longer shown.
            if (_fadeOutView != null)
                _fadeOutView.getLifecycleDelegate().addVisibilityBlocker(_msoView);

            // Dispatch the handler, if we've gotten here through a completion.
            if (completed && _handler != null)
                _handler.onDispatch(_fadeInView);
        }
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        terminate(true);
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
    }
}
