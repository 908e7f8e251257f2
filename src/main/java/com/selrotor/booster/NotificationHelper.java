/*
 * Builds and posts, or cancels, one ongoing notification under id 17111 that sums up junk
 * notifications and private messages read from JunkDataRepository. updateNotification decides
 * whether to cancel or show. When showing, it works on a pooled thread and picks one of three
 * RemoteViews builders by which counts are present. It then wraps that view in buildNotification,
 * whose PendingIntent opens HomeActivity carrying the chosen function name. Each builder uses
 * notificationIconIds the same way: hide all slots, fill the first slots with app icons in list
 * order, and swap the last slot for an overflow image when there are more packages than slots.
 */
package com.selrotor.booster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * notification bar helper
 * <p>
 * 此 helper 还用来显示隐私通知的功能
 */
class NotificationHelper {

    /**
     * These six icon slots are shared by every layout built here. The array length caps how many
     * app icons a notification shows, and its last index is reused for the overflow image.
     */
    private static final int[] notificationIconIds = new int[]{
            R.id.ata,
            R.id.atb,
            R.id.atc,
            R.id.atd,
            R.id.ate,
            R.id.atf
    };

    /**
     * Show notification bar.
     * <p>
     * Display type:
     * <li>Junk notifications
     * <li>Private notifications
     * <li>Combination of the above two</p>
     */
    void updateNotification() {
        // When the organizer is off, any posted notification is removed. On Android O and above, a
        // channel whose id is the package name is registered first, which matches the channel id
        // that buildNotification sets.
        if (!NotificationUtils.isOrganizerOn()) {
            NotificationManager notificationManager = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            String CHANNEL_NAME = AppContextHolder.getContext().getString(R.string.app_name);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel;
                notificationChannel = new NotificationChannel(AppContextHolder.getContext().getPackageName(), CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            if (notificationManager != null) {
                // This uses the same id 17111 as the notify call below, so it removes the
                // notification posted by the other branch.
                notificationManager.cancel(17111);
            }
        } else {
            // Repository reads, icon lookups and bitmap conversion all run on the shared executor
            // rather than on the caller's thread.
            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // 垃圾通知数量
                    int junkCount = JunkDataRepository.getJunkNotificationCount(false);
                    // The private list is read once and handed to the builders, so its count and
                    // its icons in one notification come from the same snapshot.
                    List<NotificationInfo> privateNotificationInfoList = JunkDataRepository.getPrivateMessages();
                    final NotificationManager nm = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    String functionName;
                    // When the junk count is zero or below and there is no private message, there
                    // is nothing to show, so the notification is cancelled rather than posted
                    // empty.
                    if (junkCount <= 0 && privateNotificationInfoList.isEmpty()) {
                        // 垃圾通知和隐私通知都为空，不显示
                        if (nm != null) {
                            nm.cancel(17111);
                        }
                    } else {
                        List<String> packageNameList = JunkDataRepository.getJunkPackageNames(false);
                        RemoteViews rv;
                        // Case choice: junk only when the count is non-zero and the private list
                        // is empty; private only when the count is exactly zero and the list is
                        // non-empty. Every other pair, for example 3 junk and 2 private, falls to
                        // the combined view. The function name travels in the tap intent.
                        if (junkCount != 0 && privateNotificationInfoList.isEmpty()) {
                            // 仅仅显示 垃圾通知
                            functionName = "EXTRA_VALUE_NOTIFICATION_CENTER_JUNK_NOTIFICATION";
                            rv = buildJunkView(junkCount, packageNameList);
                        } else if (junkCount == 0 && !privateNotificationInfoList.isEmpty()) {
                            // 仅仅显示 隐私通知
                            functionName = "EXTRA_VALUE_NOTIFICATION_CENTER_PRIVATE_MESSAGE";
                            rv = buildPrivateView(privateNotificationInfoList);
                        } else {
                            // 显示 垃圾通知和隐私通知
                            functionName = "EXTRA_VALUE_NOTIFICATION_CENTER_DEFAULT";
                            rv = buildCombinedView(junkCount, packageNameList, privateNotificationInfoList);
                        }
                        try {
                            // Only building and posting sit inside the try. An exception is logged
                            // and notify is skipped, which leaves any earlier notification with
                            // the same id unchanged.
                            Notification notification = buildNotification(rv, functionName);
                            if (notification != null) {
                                // ensure notification is created
                                if (nm != null) {
                                    nm.notify(17111, notification);
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the view used when both kinds exist. The title and badge use the sum of both counts;
     * for example, 4 junk plus 2 private messages gives quantity 6 for the plural string.
     */
    private RemoteViews buildCombinedView(int junkCount, List<String> packageNameList, List<NotificationInfo> privateNotificationInfoList) {
        final int totalCount = junkCount + privateNotificationInfoList.size();
        String title = AppContextHolder.getContext().getResources().getQuantityString(R.plurals.x, totalCount, totalCount);
        // Hang two lists together
        List<String> combinedPackageNameList = new ArrayList<>();
        // Private tags come first, each package once. Junk package names are then appended without
        // a repeat check, so a package found in both lists can take two slots.
        for (NotificationInfo notificationInfo : privateNotificationInfoList) {
            if (!combinedPackageNameList.contains(notificationInfo.tag)) {
                combinedPackageNameList.add(notificationInfo.tag);
            }
        }
        combinedPackageNameList.addAll(packageNameList);
        RemoteViews rv = new RemoteViews(AppContextHolder.getContext().getPackageName(), R.layout.o8);
        rv.setImageViewBitmap(R.id.aht, ResourceUtils.vectorResToBitmap2(AppContextHolder.getContext(), R.drawable.le));
        rv.setTextViewText(R.id.ahq, title);
        rv.setViewVisibility(R.id.ahi, totalCount > 0 ? View.VISIBLE : View.GONE);
        rv.setTextViewText(R.id.ahi, NotificationUtils.formatBadgeCount(totalCount));
        // Every slot starts hidden, so slots beyond the number of icons stay gone; only the filled
        // slots are made visible below.
        for (int id : notificationIconIds) {
            rv.setViewVisibility(id, View.GONE);
        }
        List<Drawable> iconList = new ArrayList<>();
        // At most six icons are gathered, one per name in order. A missing app icon falls back to
        // a vector drawable, with a separate fallback for the private-message guide entry, so
        // every index still yields an entry.
        for (int i = 0; (i < combinedPackageNameList.size()) && (i < notificationIconIds.length); ++i) {
            Drawable icon = NotificationUtils.getAppIcon(combinedPackageNameList.get(i));
            if (icon == null) {
                // 兜底
                if (TextUtils.equals(combinedPackageNameList.get(i), "GUIDE_ITEM_PACKAGE_NAME_PRIVATE_MSG")) {
                    iconList.add(VectorDrawableCompat.create(AppContextHolder.getContext().getResources(), R.drawable.m3, null));
                } else {
                    iconList.add(VectorDrawableCompat.create(AppContextHolder.getContext().getResources(), R.drawable.lj, null));
                }
            } else {
                iconList.add(icon);
            }
        }
        for (int i = 0; i < iconList.size(); ++i) {
            rv.setViewVisibility(notificationIconIds[i], View.VISIBLE);
            rv.setImageViewBitmap(notificationIconIds[i], ResourceUtils.drawableToBitmap2(iconList.get(i)));
        }
        // Overflow example: with 9 names, slots 0 to 5 receive the first six icons, and then slot
        // 5 is overwritten with the overflow image, so five app icons stay visible.
        if (combinedPackageNameList.size() > notificationIconIds.length
                && iconList.size() == notificationIconIds.length) {
            rv.setImageViewBitmap(notificationIconIds[notificationIconIds.length - 1], ResourceUtils.vectorResToBitmap2(AppContextHolder.getContext(), R.drawable.lk));
        }
        iconList.clear();
        return rv;
    }

    /**
     * Wraps a RemoteViews in an ongoing notification on the package-name channel. Tapping it opens
     * HomeActivity with the function name and an origin extra.
     */
    private Notification buildNotification(RemoteViews rv, String functionName) {
        Intent intent = new Intent(AppContextHolder.getContext(), HomeActivity.class);
        intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", functionName);
        intent.putExtra("EXTRA_ORIGIN_NAME",
                "NotificationCenterToggle");
        // NEW_TASK is needed to start from a non-Activity context. CLEAR_TOP with SINGLE_TOP
        // reuses an existing HomeActivity instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 17111 with FLAG_UPDATE_CURRENT keeps a single PendingIntent and replaces
        // its extras each time, so the tap target follows the newest function name.
        PendingIntent contentIntent = PendingIntent.getActivity(AppContextHolder.getContext(), 17111, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContextHolder.getContext())
                .setChannelId(AppContextHolder.getContext().getPackageName());
        builder.setContentIntent(contentIntent);
        // Ongoing keeps the notification from being swiped away. setWhen(0) fixes the timestamp,
        // so repeated updates do not carry a changing time.
        builder.setOngoing(true)
                .setSmallIcon(R.mipmap.b)
                .setContent(rv)
                .setWhen(0L);
        // Priority is raised on Jelly Bean and above. Any exception from setting it is logged, and
        // the notification is still built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                builder.setPriority(Notification.PRIORITY_MAX);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return builder.build();
    }

    /**
     * Builds the junk-only view. The list argument holds package names, as passed in from
     * getJunkPackageNames, and each name is looked up for one icon. The fallback icon is the same
     * drawable used as the header image.
     */
    private RemoteViews buildJunkView(int junkCount, List<String> privateNotificationInfoList) {

        String title = AppContextHolder.getContext().getResources().getQuantityString(R.plurals.w, junkCount, junkCount);
        // The count's digits are located inside the localized title and styled; for example,
        // junkCount 12 spans the two characters where "12" appears. If the digits are absent,
        // start is -1 and the title stays plain.
        int start = title.indexOf(String.valueOf(junkCount));
        SpannableString valueSpannableString = new SpannableString(title);
        if (start >= 0) {
            valueSpannableString.setSpan(new TypefaceSpan("sans-serif"),
                    start, start + String.valueOf(junkCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            valueSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F44336")),
                    start, start + String.valueOf(junkCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        RemoteViews rv = new RemoteViews(AppContextHolder.getContext().getPackageName(), R.layout.lc);
        rv.setImageViewBitmap(R.id.asb, ResourceUtils.vectorResToBitmap2(AppContextHolder.getContext(), R.drawable.lj));
        // The visibility pairs switch on the count. With a positive count the count views and
        // badge show and the fallback text hides; with zero or less, only the fallback text and
        // the action label show.
        rv.setViewVisibility(R.id.ko, junkCount > 0 ? View.VISIBLE : View.GONE);
        rv.setTextViewText(R.id.kn, AppContextHolder.getContext().getString(R.string.ex));
        rv.setViewVisibility(R.id.kn, junkCount <= 0 ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.ajp, View.VISIBLE);
        rv.setViewVisibility(R.id.ajq, junkCount > 0 ? View.VISIBLE : View.GONE);
        // The action label text depends on the count. For English it is upper-cased with the
        // English locale, so the result does not vary with the device's default locale.
        String snooze = AppContextHolder.getContext().getString(junkCount > 0 ? R.string.a59 : R.string.yg);
        rv.setTextViewText(R.id.ajp, TextUtils.equals(LanguageUtils.getLanguageCode(), "en") ? snooze.toUpperCase(Locale.ENGLISH) : snooze);
        // Title, badge and icons are set only for a positive count; otherwise those views keep the
        // layout's own content.
        if (junkCount > 0) {
            rv.setTextViewText(R.id.ajq, NotificationUtils.formatBadgeCount(junkCount));
            rv.setTextViewText(R.id.kq, valueSpannableString);
            for (int id : notificationIconIds) {
                rv.setViewVisibility(id, View.GONE);
            }
            List<Drawable> iconList = new ArrayList<>();
            // Fills slots the same way as buildCombinedView, using one fallback drawable for any
            // package whose icon is missing, and placing the overflow image in the sixth slot when
            // there are more than six names.
            for (int i = 0; (i < privateNotificationInfoList.size()) && (i < notificationIconIds.length); ++i) {
                Drawable icon = NotificationUtils.getAppIcon(privateNotificationInfoList.get(i));
                if (icon == null) {
                    iconList.add(VectorDrawableCompat.create(AppContextHolder.getContext().getResources(), R.drawable.lj, null));
                } else {
                    iconList.add(icon);
                }
            }
            for (int i = 0; i < iconList.size(); ++i) {
                rv.setViewVisibility(notificationIconIds[i], View.VISIBLE);
                rv.setImageViewBitmap(notificationIconIds[i], ResourceUtils.drawableToBitmap2(iconList.get(i)));
            }
            if (privateNotificationInfoList.size() > notificationIconIds.length
                    && iconList.size() == notificationIconIds.length) {
                rv.setImageViewBitmap(notificationIconIds[notificationIconIds.length - 1], ResourceUtils.vectorResToBitmap2(AppContextHolder.getContext(), R.drawable.lk));
            }
            iconList.clear();
        }
        return rv;
    }

    /**
     * Builds the private-message view; with an empty list, the layout is returned with no content
     * set. The count is the number of messages, not packages, so 5 messages from 2 apps give
     * quantity 5 but only two icons.
     */
    private RemoteViews buildPrivateView(List<NotificationInfo> privateNotificationInfoList) {
        RemoteViews rv = new RemoteViews(AppContextHolder.getContext().getPackageName(), R.layout.p6);
        if (!privateNotificationInfoList.isEmpty()) {
            int privateMsgCount = privateNotificationInfoList.size();
            String msg = AppContextHolder.getContext().getResources().getQuantityString(R.plurals.y, privateMsgCount, privateMsgCount);
            // Applies the same digit styling as buildJunkView, here to the message count.
            int start = msg.indexOf(String.valueOf(privateMsgCount));
            SpannableString valueSpannableString = new SpannableString(msg);
            if (start >= 0) {
                valueSpannableString.setSpan(new TypefaceSpan("sans-serif"),
                        start, start + String.valueOf(privateMsgCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                valueSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F44336")),
                        start, start + String.valueOf(privateMsgCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // 去重后的包名列表
            List<String> privateNotificationsPackageNameList = new ArrayList<>();
            // First-seen order decides which package takes which slot.
            for (NotificationInfo info : privateNotificationInfoList) {
                if (!privateNotificationsPackageNameList.contains(info.tag)) {
                    privateNotificationsPackageNameList.add(info.tag);
                }
            }
            rv.setImageViewBitmap(R.id.aht, ResourceUtils.vectorResToBitmap2(AppContextHolder.getContext(), R.drawable.m8));
            rv.setTextViewText(R.id.ahq, valueSpannableString);
            rv.setViewVisibility(R.id.ahi, privateMsgCount > 0 ? View.VISIBLE : View.GONE);
            rv.setTextViewText(R.id.ahi, NotificationUtils.formatBadgeCount(privateMsgCount));
            for (int id : notificationIconIds) {
                rv.setViewVisibility(id, View.GONE);
            }
            List<Drawable> iconList = new ArrayList<>();
            // Icon slots are filled once per distinct package. A missing icon falls back to the
            // same drawable shown as the header image.
            for (int i = 0; (i < privateNotificationsPackageNameList.size()) && (i < notificationIconIds.length); ++i) {
                Drawable icon = NotificationUtils.getAppIcon(privateNotificationsPackageNameList.get(i));
                if (icon == null) {
                    iconList.add(VectorDrawableCompat.create(AppContextHolder.getContext().getResources(), R.drawable.m8, null));
                } else {
                    iconList.add(icon);
                }
            }
            for (int i = 0; i < iconList.size(); ++i) {
                rv.setViewVisibility(notificationIconIds[i], View.VISIBLE);
                rv.setImageViewBitmap(notificationIconIds[i], ResourceUtils.drawableToBitmap2(iconList.get(i)));
            }
            // The overflow test counts distinct packages, so 7 messages from a single app never
            // trigger it.
            if (privateNotificationsPackageNameList.size() > notificationIconIds.length && iconList.size() == notificationIconIds.length) {
                rv.setImageViewBitmap(notificationIconIds[notificationIconIds.length - 1], ResourceUtils.vectorResToBitmap2(AppContextHolder.getContext(), R.drawable.lk));
            }
            iconList.clear();
        }
        return rv;
    }

}
