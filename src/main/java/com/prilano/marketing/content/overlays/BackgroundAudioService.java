/*
 * Keeps a foreground notification for the audio overlay that MediaPlaybackManager has registered
 * for background play. It turns notification button taps and other start intents into play, pause,
 * reset or stop calls on that overlay's play delegate. Every start re-reads the registered
 * playable and rebuilds the notification text and button intents before it handles the action.
 * When no playable is registered, or the playable's state is RESET, the service stops itself.
 */
package com.prilano.marketing.content.overlays;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.content.MediaPlaybackManager;
import com.prilano.marketing.content.delegates.IPlayable;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

import javax.inject.Inject;

public class BackgroundAudioService extends Service {

    /**
     * Together these name the explicit component that the notification button intents target, so
     * taps are delivered back to this service.
     */
    public static final String PACKAGE_NAME = MainApplication.getApplication().getPackageName();
    public static final String CLASS_NAME = BackgroundAudioService.class.getCanonicalName();

    @Inject
    MediaPlaybackManager _mediaPlaybackManager;

    @Inject
    OverlayFactory _overlayFactory;

    private AudioPlayable _playable = null;
    private RemoteViews _remoteView = null;
    private NotificationCompat.Builder _builder = null;

    @Override
    public void onCreate() {
        // Injection must come first, because _overlayFactory and _mediaPlaybackManager stay null
        // until it runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _remoteView = _overlayFactory.getViewForAudioNotification();
        _remoteView.setImageViewResource(R.id.icon, R.drawable.ic_audio);

        _builder = _overlayFactory.getBuilderForAudioNotification(this);
        _builder.setSmallIcon(R.drawable.ic_action_play);
        _builder.setOngoing(true);
        _builder.setContent(_remoteView);

        updatePlayable();
    }

    /**
     * Both button intents carry the overlay URI as a string under playable_uri. The notification
     * is reposted with the current title and subtitle on every call.
     */
    private void updatePlayable() {
        _playable = _mediaPlaybackManager.getBackgroundAudioPlayable();

        if (_playable == null) {
            DpsLog.e(DpsLogCategory.AUDIO, "Failed to retrieve background audio playable for notification. Will not display notification.");
            stopSelf();
        } else {
            String displayTitle = _playable.getDisplayTitle();
            _builder.setTicker(displayTitle);
            _remoteView.setTextViewText(R.id.title, displayTitle);
            _remoteView.setTextViewText(R.id.subtitle, _playable.getDisplaySubtext());

            Intent toggleIntent = new Intent("TOGGLE_BACKGROUND_AUDIO");
            toggleIntent.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
            toggleIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
            // Both PendingIntents use request code 0 but have different actions, so they stay
            // distinct. FLAG_UPDATE_CURRENT replaces an existing intent's extras with the current
            // URI.
            _remoteView.setOnClickPendingIntent(R.id.left_button, PendingIntent.getService(MainApplication.getAppContext(), 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent stopIntent = new Intent("STOP_BACKGROUND_AUDIO");
            stopIntent.putExtra("playable_uri", String.valueOf(_playable.getAudioOverlay().uri));
            stopIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
            _remoteView.setOnClickPendingIntent(R.id.right_button, PendingIntent.getService(MainApplication.getAppContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Id 11 is shared with updatePlayState, so each call replaces the same notification
            // instead of adding another.
            startForeground(11, _builder.build());
        }
    }

    /**
     * This is only reached from the UPDATE action, after updatePlayable has found a non-null
     * playable. The left button shows the action a tap will take: play while paused, pause while
     * playing.
     */
    private void updatePlayState() {
        switch (_playable.getPlayDelegate().getPlayState()) {
            case RESET:
                // Returning here skips startForeground, so a reset overlay does not repost its
                // notification.
                stopSelf();
                return;
            case PAUSED:
                _remoteView.setImageViewResource(R.id.left_button, R.drawable.ic_action_play);
                break;
            case PLAYING:
                _remoteView.setImageViewResource(R.id.left_button, R.drawable.ic_action_pause);
                break;
        }

        startForeground(11, _builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        String action = intent == null ? null : intent.getAction();

        // Refreshing first means each action works on the playable registered right now, which may
        // differ from the one seen in onCreate.
        updatePlayable();

        if (_playable != null) {
            IPlayable playDelegate = _playable.getPlayDelegate();

            // For example, a left-button tap while PLAYING pauses the audio, and the next tap, now
            // in PAUSED, plays it again.
            if ("TOGGLE_BACKGROUND_AUDIO".equals(action)) {
                switch (playDelegate.getPlayState()) {
                    case RESET:
                        stopSelf();
                        break;
                    case PAUSED:
                        playDelegate.play();
                        break;
                    case PLAYING:
                        playDelegate.pause();
                        break;
                }
            } else if ("PLAY_BACKGROUND_AUDIO".equals(action)) {
                playDelegate.play();
            } else if ("PAUSE_BACKGROUND_AUDIO".equals(action)) {
                playDelegate.pause();
            } else if ("UPDATE_BACKGROUND_AUDIO_NOTIFICATION".equals(action)) {
                updatePlayState();
            } else if ("STOP_BACKGROUND_AUDIO".equals(action)) {
                playDelegate.reset();
                // With the registration cleared, a later restart finds no playable and the service
                // stops at once.
                _mediaPlaybackManager.setBackgroundAudioPlayable(null);
                stopSelf();
            }
        }

        // A sticky restart carries no action, so it only refreshes the notification through
        // updatePlayable.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }
}
