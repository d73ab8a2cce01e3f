/*
 * Video controls that also set the system UI flags on the controlled video view when they are
 * shown or hidden, but only if the device reports immersive mode enabled. Shown controls keep a
 * stable layout with the bars visible; hidden controls hide the status and navigation bars in
 * immersive mode.
 */
package com.prilano.marketing.content.overlays;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.prilano.marketing.utils.DeviceUtils;

import javax.inject.Inject;

/** {@link CustomVideoControls} that switch the immersive
 * system UI flags together with their visibility
 */
public class FullscreenCustomVideoControls extends CustomVideoControls {

    @Inject DeviceUtils _deviceUtils;
    /**
     * Read once at construction, so later changes to the device setting are not picked up.
     */
    private final boolean _immersiveModeEnabled;

    public FullscreenCustomVideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        _immersiveModeEnabled = _deviceUtils.isImmersiveModeEnabled();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (_immersiveModeEnabled && _videoView != null) {
            if (visibility == VISIBLE) {
                _videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                _videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        }
    }
}
