/*
 * Passes posted status-bar notifications to registered handlers and turns them into
 * NotificationInfo records. The system binds the service, onCreate stores it in the static
 * instance, and onListenerConnected sets connected and replays the notifications already showing
 * through onNotificationPosted. That method drops a notification when it has no package name, when
 * its package has no launch intent, when it can't be cleared, or when the service is disconnected;
 * otherwise it offers the notification to the static handler list in order. buildInfo is a static
 * helper that reads title and text from the notification extras on API 19+, or from the
 * RemoteViews action list on older versions.
 */
package com.bridazo.test.module.notificationorganizer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selrotor.booster.AppContext2;
import com.selrotor.booster.Logger3;
import com.selrotor.booster.NotificationInfo;
import com.selrotor.booster.PackageUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationOrganizerService extends NotificationListenerService {

    /**
     * onNotificationPosted tries handlers in registration order, and returning true claims the
     * notification so later handlers never see it.
     */
    public interface NotificationHandler {
        boolean handle(StatusBarNotification statusBarNotification);
    }

    /**
     * Set in onCreate and again on every posted notification; it stays null until the system has
     * created the service, so callers of getInstance must handle null.
     */
    private static NotificationOrganizerService instance;

    /**
     * Static, so handlers can register before the service exists and stay registered across
     * service instances; copy-on-write lets onNotificationPosted iterate a snapshot while
     * addHandler runs on another thread.
     */
    private static CopyOnWriteArrayList<NotificationHandler> handlers = new CopyOnWriteArrayList<>();

    public static NotificationOrganizerService getInstance() {
        return instance;
    }

    public static Uri getVitalNotificationUri() {
        return Uri.parse("content://" + AppContext2.getContext().getPackageName() + ".vital_notification_posted/");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static NotificationInfo buildInfo(StatusBarNotification statusBarNotification) {

        // The constructor receives the posting package, post time and Notification; the
        // assignments below fill further fields from the same StatusBarNotification.
        NotificationInfo info = new NotificationInfo(statusBarNotification.getPackageName(),
                statusBarNotification.getPostTime(), statusBarNotification.getNotification());

        info.contentIntent = statusBarNotification.getNotification().contentIntent;
        // flags carries the notification id, not Notification.flags.
        info.flags = statusBarNotification.getId();
        // info.tag holds the package (the constructor's first argument), which the organizer
        // stores and groups by; the notification's own tag goes in packageName, the second
        // argument of cancelNotification(pkg, tag, id).
        info.packageName = statusBarNotification.getTag();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getKey exists only from API 21, hence the guard; below that, title is not set here.
            info.title = statusBarNotification.getKey(); // Set notification key info into noti title
        }

        // Below API 19 the title and text are read from the RemoteViews instead of the extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The extras are read by reflection, and a null result leaves ticker and text unset.
            Bundle bundle = getExtras(info.notification);
            if (bundle != null) {
                // ticker receives the notification's title, not Notification.tickerText.
                info.ticker = getTitle(bundle);
                info.text = getText(bundle);
            }
        } else {
            fillFromRemoteViews(info);
        }

        return info;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static Bundle getExtras(Notification notification) {
        try {
            Field field = notification.getClass().getField("extras");

            return (Bundle) field.get(notification);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    /**
     * The big-view title wins whenever it is non-empty, then the normal title, then an empty
     * string; e.g. title "Mail" with big title "3 new messages" returns "3 new messages".
     */
    private static String getTitle(Bundle extras) {
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence title1 = extras.getCharSequence(Notification.EXTRA_TITLE_BIG);

        if (!TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(title1)) {
                return String.valueOf(title1);
            }

            return String.valueOf(title);
        }

        if (!TextUtils.isEmpty(title1)) {
            return String.valueOf(title1);
        }

        return "";
    }

    /**
     * Returns the first non-empty value among main text, text lines and sub text, or null when all
     * three are empty.
     */
    private static String getText(Bundle extras) {
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text)) {
            return text.toString();
        }

        CharSequence textLines = extras.getCharSequence(Notification.EXTRA_TEXT_LINES);
        if (!TextUtils.isEmpty(textLines)) {
            return textLines.toString();
        }

        CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        if (!TextUtils.isEmpty(subText)) {
            return subText.toString();
        }

        return null;
    }

    /**
     * Recovers title and text on pre-KitKat devices by scanning the private action list that
     * RemoteViews keeps of the values applied to its views.
     */
    private static void fillFromRemoteViews(NotificationInfo notificationInfo) {
        RemoteViews rv = notificationInfo.notification.contentView;

        // bigContentView exists only from API 16, so below that a missing contentView ends the
        // lookup.
        if (rv == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rv = notificationInfo.notification.bigContentView;
        }

        if (rv == null) {
            return;
        }

        Class<?> secretClass = rv.getClass();
        try {
            Map<Integer, String> text = new HashMap<>();

            // mActions is private and is looked up on the runtime RemoteViews class, so
            // setAccessible is required before reading it.
            Field actionsField = secretClass.getDeclaredField("mActions");
            actionsField.setAccessible(true);

            @SuppressWarnings("unchecked")
            List<Object> actions = (List<Object>) actionsField.get(rv);
            for (Object action : actions) {
                // value and type are looked up only among the action class's own fields, and
                // viewId only on its direct superclass; if any of the three isn't found there, the
                // action is skipped.
                Field innerFields[] = action.getClass().getDeclaredFields();
                Field superFields[] = action.getClass().getSuperclass().getDeclaredFields();

                Object value = null;
                Integer type = null;
                Integer viewId = null;
                for (Field field : innerFields) {
                    field.setAccessible(true);

                    if (field.getName().equals("value")) {
                        value = field.get(action);
                    } else if (field.getName().equals("type")) {
                        type = field.getInt(action);
                    }
                }

                for (Field field : superFields) {
                    field.setAccessible(true);

                    if (field.getName().equals("viewId")) {
                        viewId = field.getInt(action);
                    }
                }

                // An action is kept only when all three fields were found and type is 9 or 10; a
                // later action for the same view id replaces an earlier one in the map.
                if (value != null && type != null && viewId != null) {
                    if (type == 9 || type == 10) {
                        text.put(viewId, value.toString());
                    }
                }
            }

            // A view with no recorded text yields null here, which overwrites any earlier ticker
            // or text.
            notificationInfo.ticker = text.get(android.R.id.title);
            notificationInfo.text = text.get(android.R.id.accessibilityActionPageUp);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Gates both the replay in postActiveNotifications and handler dispatch in
     * onNotificationPosted; only the listener connect and disconnect callbacks change it.
     */
    private boolean connected;

    /**
     * Adding a handler that is already registered (compared by equals) does nothing, so a handler
     * runs at most once per notification.
     */
    public static void addHandler(NotificationHandler handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Must be set before the replay below, because postActiveNotifications and
        // onNotificationPosted both return early while connected is false.
        connected = true;

        // Notifications already in the shade when the listener connects go through the same path
        // as new ones.
        postActiveNotifications();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        connected = false;
    }

    private void postActiveNotifications() {
        StatusBarNotification[] statusBarNotifications;

        // getActiveNotifications can throw while the listener isn't bound; any exception ends the
        // replay silently.
        try {
            statusBarNotifications = getActiveNotifications();
        } catch (Exception e) {
            return;
        }

        // connected is checked again after the fetch, so nothing is replayed once a disconnect has
        // been recorded.
        if (statusBarNotifications == null || !connected) {
            return;
        }

        for (StatusBarNotification statusBarNotification : statusBarNotifications) {
            // A SecurityException on one notification is swallowed so that the remaining ones are
            // still replayed.
            try {
                onNotificationPosted(statusBarNotification);
            } catch (SecurityException ignore) {
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        Logger3.log("NOTIFICATION_ORGANIZER_SERVICE", "onNotificationPosted(), statusBarNotification.getPackageName = " + statusBarNotification.getPackageName());
        instance = this;

        // Each check below returns before any handler runs; notifications that fail a check are
        // only logged, or silently ignored when the service is disconnected.
        if (TextUtils.isEmpty(statusBarNotification.getPackageName())) {
            Logger3.log("NOTIFICATION_ORGANIZER_SERVICE", "onNotificationPosted(), not block, packagename null");
            return;
        }

        if (!PackageUtils.hasLaunchIntent(statusBarNotification.getPackageName())) {
            Logger3.log("NOTIFICATION_ORGANIZER_SERVICE", "onNotificationPosted(), not block, not launch able app");
            return;
        }

        if (!statusBarNotification.isClearable()) {
            Logger3.log("NOTIFICATION_ORGANIZER_SERVICE", "onNotificationPosted(), not block, not clearable");
            return;
        }

        if (!connected) {
            return;
        }

        // With no handlers registered nothing happens; otherwise dispatch stops at the first
        // handler that returns true.
        for (NotificationHandler handler : handlers) {
            if (handler.handle(statusBarNotification)) {
                break;
            }
        }
    }

    /**
     * Removals are not tracked, and nothing reacts when a notification leaves the shade.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
    }
}
