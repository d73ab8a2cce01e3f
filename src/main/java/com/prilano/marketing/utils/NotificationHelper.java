/*
 * Wraps the system NotificationManager, looked up once when the singleton is built; callers get a
 * fresh Notification.Builder bound to the app context, then post or cancel by id.
 */
package com.prilano.marketing.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.prilano.marketing.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationHelper
{
    private NotificationManager _notificationManager = null;

    @Inject
    public NotificationHelper()
    {
        _notificationManager = (NotificationManager)MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Notification.Builder getNewBuilder()
    {
        return(
                new Notification.Builder(MainApplication.getAppContext())
        );
    }

    /**
     * Posting with an id that is already shown replaces that notification; managerCancel takes the
     * same id to remove it.
     */
    public void managerNotify(int notificationId, Notification notification)
    {
        _notificationManager.notify(notificationId, notification);
    }

    public void managerCancel(int notificationId)
    {
        _notificationManager.cancel(notificationId);
    }
}
