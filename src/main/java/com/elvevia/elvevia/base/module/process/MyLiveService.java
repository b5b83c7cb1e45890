/*
 * Receives posted and removed status-bar notifications from the system and ignores both, and
 * RequiresApi marks it for API 18 (Jelly Bean MR2) and above.
 */
package com.elvevia.elvevia.base.module.process;

import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyLiveService extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
}
