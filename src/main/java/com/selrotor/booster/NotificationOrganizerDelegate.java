/*
 * Supplies a settings-list card whose switch turns the notification organizer on and off. The
 * card-provider callbacks create a SwitchTextHolder and bind it. A click turns the organizer off
 * directly, or turns it on when listener access exists; otherwise it opens the system access page
 * and polls on a main-thread handler until access appears. The handler is created lazily on bind
 * and cleared by release, and the poll stops when it finds the handler null. The first ever
 * activation also opens NotificationOrganizerActivity.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class NotificationOrganizerDelegate implements CardProvider {
    /**
     * One handler is shared by every bound card; each new permission request clears it of earlier
     * polls.
     */
    Handler mainHandler;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext cardContext, ViewGroup parent) {
        return createHolder(context, cardContext, parent);
    }

    @Override
    public boolean isEnabled() {
        // Notification listener services exist from API level 18, so the card is disabled on older
        // releases.
        return Build.VERSION.SDK_INT >= 18;
    }

    @Override
    public int getViewType() {
        // The layout resource id doubles as the RecyclerView view type.
        return SwitchTextHolder.getLayoutRes();
    }

    public SwitchTextHolder createHolder(
            Context context, CardContext cardContext, ViewGroup parent) {
        return new SwitchTextHolder(SwitchTextHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext cardContext,
                               RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SwitchTextHolder) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            final SwitchTextHolder viewHolder = (SwitchTextHolder) holder;
            viewHolder.titleView.setText(context.getResources().getString(R.string.ez));
            viewHolder.subtitleView.setText(context.getResources().getString(R.string.k1));
            // The switch shows the state stored at bind time; each click then updates the switch
            // and storage together.
            viewHolder.toggle.setChecked(JunkDataRepository.isOrganizerEnabled());
            viewHolder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (viewHolder.toggle.isChecked()) {
                        viewHolder.toggle.setChecked(false);
                        JunkDataRepository.setOrganizerEnabled(false);
                    } else {
                        // Read before the organizer is enabled, so it tells whether this is the
                        // first activation, which decides whether the organizer screen opens.
                        final boolean hasActivated = JunkDataRepository.hasEverActivated();
                        if (NotificationListenerChecker.isNotificationListenerEnabled(AppContext2.getContext())) {
                            viewHolder.toggle.setChecked(true);
                            JunkDataRepository.setOrganizerEnabled(true);
                            if (!hasActivated) {
                                Intent jumpIntent = new Intent(AppContext2.getContext(), NotificationOrganizerActivity.class);
                                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                jumpIntent.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME", "Settings");
                                AppContext2.getContext().startActivity(jumpIntent);
                            }

                            EventLogger.logEvent("NotiOrganizer_ActivateSuccessfully", "Entrance", "Setting");
                        } else {
                            if (mainHandler != null) {
                                // Cancels any poll left by an earlier tap so that only one chain
                                // runs.
                                mainHandler.removeCallbacksAndMessages(null);
                                // Poll every two seconds, at most 60 times, until the listener permission is granted
                                mainHandler.postDelayed(new Runnable() {
                                    // Captured when the poll is built, before a grant found by
                                    // this chain can change the stored flag.
                                    private final boolean wasActivated = JunkDataRepository.hasEverActivated();
                                    private int pollCount = 0;


                                    @Override
                                    public void run() {
                                        ++pollCount;
                                        if (NotificationListenerChecker.isNotificationListenerEnabled(AppContext2.getContext())) {
                                            NotificationManagerHelper.getInstance().dismissHintTip();
                                            LockSettings.removeTempUnlockPackage("com.android.settings");
                                            OrganizerTracker.onAuthorizeSuccess();
                                            viewHolder.toggle.setChecked(true);
                                            JunkDataRepository.setOrganizerEnabled(true);
                                            if (!wasActivated) {
                                                Intent jumpIntent = new Intent(AppContext2.getContext(), NotificationOrganizerActivity.class);
                                                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                jumpIntent.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME", "Settings");
                                                AppContext2.getContext().startActivity(jumpIntent);
                                            }
                                            EventLogger.logEvent("NotiOrganizer_ActivateSuccessfully", "Entrance", "Setting");
                                        } else {
                                            // Polling stops after 60 tries (about 120 seconds at
                                            // 2-second spacing), once release has cleared the
                                            // handler, or when the host activity is finishing. The
                                            // cast requires context to be a BoosterBaseActivity.
                                            if (pollCount >= 60 || mainHandler == null
                                                    || ((BoosterBaseActivity)context).isFinishing()) {
                                                LockSettings.removeTempUnlockPackage("com.android.settings");
                                            } else {
                                                mainHandler.postDelayed(this, 2*1000);
                                            }

                                        }
                                    }
                                }, 2*1000);
                            }
                            // Settings is marked for temporary unlock before it opens; the poll
                            // removes the mark both on success and on every give-up path.
                            LockSettings.addTempUnlockPackage("com.android.settings");
                            // The system's notification access page, where the hint below guides
                            // the user; the poll above sees the grant.
                            context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                            OrganizerTracker.onAuthorizePageViewed();
                            EventLogger.logEvent("NotiOrganizer_AuthorizedPageViewed", "Entrance", "Setting");

                            // The hint text is formatted with the app name and shown over the
                            // system page the user was just sent to.
                            String message = AppContext2.getContext().getString(R.string.zi, AppContext2.getContext().getString(R.string.app_name));
                            NotificationManagerHelper.getInstance().showHintTip(AppContext2.getContext(), message, 1002);
                        }
                    }

                }
            });
        }
    }

    @Override
    public void release() {
        mainHandler = null;
    }
}
