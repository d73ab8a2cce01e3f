/*
 * Wraps the system AudioManager to register media-button receivers and lock-screen remote control
 * clients. It also hands out fresh MediaPlayer instances and starts the background audio service.
 * The AudioManager is fetched once from the application context in the constructor and shared by
 * every method.
 */
package com.prilano.marketing.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.content.overlays.AudioPlayable;
import com.prilano.marketing.content.overlays.BackgroundAudioService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaUtils {

    private final AudioManager _audioManager;

    @Inject
    public MediaUtils() {
        _audioManager =
            (AudioManager) MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void registerMediaButtonEventReceiver(BroadcastReceiver receiver) {
        // Only the receiver's runtime class is named, under the app's own package; the receiver
        // instance itself is never registered.
        ComponentName rec =
            new ComponentName(MainApplication.getAppContext().getPackageName(), receiver.getClass()
                .getName());
        _audioManager.registerMediaButtonEventReceiver(rec);
    }

    public RemoteControlClient registerRemoteControlClient(BroadcastReceiver receiver) {
        registerMediaButtonEventReceiver(receiver);
        
        ComponentName rec =
            new ComponentName(MainApplication.getAppContext().getPackageName(), receiver.getClass()
                .getName());
        // The broadcast PendingIntent targets the same component as the media-button registration
        // above. With request code 0 and no flags, repeated calls for one receiver class get an
        // equal PendingIntent.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(rec);
        PendingIntent pMediaButtonIntent =
            PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, mediaButtonIntent, 0);
        RemoteControlClient remoteControlClient = new RemoteControlClient(pMediaButtonIntent);
        _audioManager.registerRemoteControlClient(remoteControlClient);
        // Only play, pause and stop are advertised. The caller owns the returned client and
        // releases it through unregisterRemoteControlClient.
        remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
            | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        return remoteControlClient;
    }

    public void unregisterRemoteControlClient(final RemoteControlClient controlClient) {
        _audioManager.unregisterRemoteControlClient(controlClient);
    }

    public AudioManager getAudioManager() {
        return _audioManager;
    }
    
    /**
     * Returns a new, unprepared player on each call, and the caller owns it.
     */
    public MediaPlayer getMediaPlayer() {
        return new MediaPlayer();
    }

    public void startBackgroundAudioService(AudioPlayable audio, String intent) {
        Intent startIntent = new Intent(intent);
        // The intent string becomes the service action. String.valueOf turns a null overlay uri
        // into the text "null" rather than leaving the extra out.
        startIntent.putExtra("playable_uri", String.valueOf(audio.getAudioOverlay().uri));
        startIntent.setClassName(BackgroundAudioService.PACKAGE_NAME,
            BackgroundAudioService.CLASS_NAME);
        MainApplication.getAppContext().startService(startIntent);
    }
}
