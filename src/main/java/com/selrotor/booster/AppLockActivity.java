/*
 * Lists the installed apps, minus this app's own package, in a RecyclerView with a header row, and
 * locks or unlocks an app through LockSettings when its row is tapped. onStart reloads the list
 * and the lockedApps map from LockSettings, sorts with appComparator and rebinds. It then picks
 * one of several prompts based on usage access and remote config flags: the usage-access reminder,
 * a one-time disguise hint, or a camera permission request. The lockedApps map is read and written
 * by the comparator, the row handlers, the disguise card and the permission result. The camera
 * request made in onStart comes back to onRequestPermissionsResult under request code 0.
 */
package com.selrotor.booster;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bridazo.test.module.appprotect.disguise.DisguiseHintView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists the installed apps and lets the user lock or unlock each of them.
 */
public class AppLockActivity extends SafeBoxLockActivity {

    // Sent with each home page view event, starting at 1.
    private int viewCount = 1;
    /**
     * Created in onCreate and used by onStart and onRequestPermissionsResult, so both rely on
     * onCreate having run first.
     */
    private AppListAdapter adapter;
    /**
     * Maps package name to the time it was locked, in milliseconds. It is filled from LockSettings
     * in onStart and set to System.currentTimeMillis() when a row locks an app. Its key set is the
     * locked set, and its size drives the first-lock and no-lock hooks.
     */
    private Map<String, Long> lockedApps = new HashMap<>();
    private Handler handler = new Handler();

    // Locked apps first (most recently locked first), then by label.
    private Comparator<ApplicationInfo> appComparator = new Comparator<ApplicationInfo>() {
        // Builds the result as a weighted sum: the label order (-1, 0 or 1), plus 4 times the
        // timestamp order, plus 2 times the locked order. The label can never outweigh the other
        // two terms, so it only breaks ties.
        @Override
        public int compare(ApplicationInfo item1, ApplicationInfo item2) {
            int result = 0;
            // A null on either side counts as equal rather than throwing.
            if (item1 == null || item2 == null) {
                return result;
            }

            if (!item1.equals(item2)) {
                boolean firstLocked = lockedApps.containsKey(item1.packageName);
                boolean secondLocked = lockedApps.containsKey(item2.packageName);
                // This is -1 when only item1 is locked, 1 when only item2 is locked, and 0
                // otherwise, so negative values put locked apps first.
                int lockedComparison = (secondLocked ? 1 : 0) - (firstLocked ? 1 : 0);

                // Unlocked apps have no entry, so they get timestamp 0 and sort as older than any
                // locked app with a positive time.
                long firstTimestamp = lockedApps.get(item1.packageName) == null ? 0 : lockedApps.get(item1.packageName);
                long secondTimestamp = lockedApps.get(item2.packageName) == null ? 0 : lockedApps.get(item2.packageName);

                // A newer lock time gives -1, which places the more recently locked app earlier.
                int timestampComparison = firstTimestamp > secondTimestamp ? -1 : (firstTimestamp < secondTimestamp ? 1 : 0);

                // The label term is skipped when item1 has no name, or when either label is empty,
                // and it then contributes 0.
                if (AppNameProvider.getInstance().getAppName(item1) != null) {
                    String label1 = AppNameProvider.getInstance().getAppName(item1);
                    String label2 = AppNameProvider.getInstance().getAppName(item2);
                    if (!TextUtils.isEmpty(label1) && !TextUtils.isEmpty(label2)) {
                        if (label1.compareToIgnoreCase(label2) > 0) {
                            result++;
                        } else if (label1.compareToIgnoreCase(label2) < 0) {
                            result--;
                        }
                    }
                }

                // Example: item1 is locked at 2000 and item2 is unlocked, with labels "b" and "a".
                // That gives 1 + 4*(-1) + 2*(-1) = -5, so item1 comes first. If both were
                // unlocked, only the label term (1) would remain, and "a" would come first.
                return result + 4 * timestampComparison + 2 * lockedComparison;
            }
            return result;
        }
    };

    /**
     * Sets up the toolbar and the list with its header, and wires the header's intro button and
     * disguise card. The list data is loaded later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.c7));

        toolbar.setNavigationIcon(R.drawable.yz);


        RecyclerView list = (RecyclerView) findViewById(R.id.f_);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setHasFixedSize(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is inflated against the list for layout params but is not attached; the
        // adapter places it as row 0.
        View headerView = inflater.inflate(R.layout.iw, list, false);
        adapter = new AppListAdapter();
        adapter.setHeaderView(headerView);
        list.setAdapter(adapter);

        View entranceButton = headerView.findViewById(R.id.f4);
        entranceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AppLockActivity.this, AppLockIntroActivity.class));
            }
        });


        // The disguise card is forced visible whatever its state in the layout.
        View disguiseLockCard = headerView.findViewById(R.id.ew);
        disguiseLockCard.setVisibility(View.VISIBLE);

        disguiseLockCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing locked, the disguise feature has nothing to hide, so the user gets
                // a toast and the click is logged as "NoLockedApp".
                if (lockedApps.size() == 0) {
                    Toast.makeText(AppLockActivity.this, R.string.c0, Toast.LENGTH_LONG).show();
                    EventLogger.logEvent("DisguiseLock_Entry_Clicked", "Type", "NoLockedApp");
                    return;
                }

                // Opens the disguise settings if disguise is already enabled; otherwise it opens
                // the guide, tagged with the AppLockHome entrance.
                if (LockSettings.isDisguiseEnabled()) {
                    startActivity(new Intent(AppLockActivity.this, DisguiseLockActivity.class));
                } else {
                    startActivity(new Intent(AppLockActivity.this, DisguiseGuideActivity.class)
                            .putExtra("INTENT_EXTRA_DISGUISE_ENTRANCE_TYPE", "AppLockHome"));
                }
                EventLogger.logEvent("DisguiseLock_Entry_Clicked", "Type", "HaveLockedApp");
            }
        });
    }


    /**
     * When headerView is set, adapter position 0 is the header (view type 0), and position n is
     * apps index n-1 (view type 1).
     */
    class AppListAdapter extends RecyclerView.Adapter {

        private List<ApplicationInfo> apps = new ArrayList<>();
        private View headerView;

        private AppListAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return createItemHolder(viewGroup, type);
        }

        /**
         * Copies into the adapter's own list; callers must call notifyDataSetChanged themselves.
         */
        void setApps(List<ApplicationInfo> apps) {
            this.apps.clear();
            this.apps.addAll(apps);
        }

        /**
         * Returns a copy, so the dialog that receives it cannot reorder or change the adapter's
         * rows.
         */
        List<ApplicationInfo> getApps() {
            return new ArrayList<>(apps);
        }

        /**
         * Sorts in place without notifying; onStart calls notifyDataSetChanged afterwards.
         */
        void sortApps(Comparator<ApplicationInfo> comparator) {
            Collections.sort(apps, comparator);
        }

        void setHeaderView(View view) {
            headerView = view;
            // Announces the header as a new row 0. This shifts every app row down by one.
            notifyItemInserted(0);
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with a header, position 0 gives 0 and position 3 gives 1. Without a header,
            // every position gives 1.
            return headerView == null || position != 0 ? 1 : 0;
        }

        public AppViewHolder createItemHolder(ViewGroup viewGroup, int type) {
            // A header holder wraps the single headerView instance rather than inflating a new
            // view.
            if (headerView == null || type != 0) {
                return new AppViewHolder(View.inflate(AppLockActivity.this, R.layout.iv, null));
            }
            return new AppViewHolder(headerView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int realPosition) {
            // The header has no row views to bind, and its holder fields are null.
            if (getItemViewType(realPosition) == 0) {
                return;
            }
            final int position;
            // Uses the holder's layout position rather than the passed one. Subtracting 1 for the
            // header maps layout position 1 to apps index 0.
            if (headerView == null) {
                position = viewHolder.getLayoutPosition();
            } else {
                position = viewHolder.getLayoutPosition() - 1;
            }

            if (viewHolder instanceof AppViewHolder) {
                final AppViewHolder holder = (AppViewHolder) viewHolder;

                AppIconLoader.createRequest(AppLockActivity.this)
                        .load(apps.get(position).packageName)
                        .into(holder.icon);

                final String label = AppNameProvider.getInstance().getAppName(apps.get(position));
                holder.label.setText(label);

                final String appPackageName = apps.get(position).packageName;

                // The lock icon mirrors whether the package is currently a key in lockedApps.
                if (lockedApps.containsKey(appPackageName)) {
                    holder.lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.yu));
                } else {
                    holder.lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.yx));
                }

                // Each tap toggles the app. It updates the icon at once, stores the change in
                // LockSettings and keeps lockedApps in step. The list is not re-sorted until the
                // next onStart.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lockedApps.containsKey(appPackageName)) {
                            holder.lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.yx));
                            LockSettings.unlockApp(appPackageName);
                            lockedApps.remove(appPackageName);

                            // Removing the last locked app notifies LockSettings that nothing is
                            // locked any more.
                            if (lockedApps.size() == 0) {
                                // No app is locked any more.
                                LockSettings.onNoAppLocked();
                            }
                            Toast.makeText(getApplicationContext(), getString(R.string.agp, label), Toast.LENGTH_SHORT).show();
                        } else {
                            holder.lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.yu));
                            LockSettings.lockApp(appPackageName);
                            // Recording the current time makes the comparator put this app at the
                            // top on the next sort.
                            lockedApps.put(appPackageName, System.currentTimeMillis());

                            // A size of 1 right after the put means this was the first lock.
                            // Without usage access, lock enforcement is flagged as missing access
                            // and the reminder is shown; otherwise app lock is marked enabled.
                            if (lockedApps.size() == 1) {
                                // The first app has just been locked.
                                if (PermissionHelper.isUsageAccessMissing()) {
                                    LockSettings.onUsageAccessMissing();
                                    showRequestUsageAlert();
                                } else {
                                    LockSettings.onAppLockEnabled();
                                }
                            }

                            Toast.makeText(getApplicationContext(), getString(R.string.ago, label), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // Example: 10 apps plus the header gives 11 rows.
            return headerView == null ? apps.size() : apps.size() + 1;
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            AppCompatImageView icon;
            AppCompatImageView lockIcon;
            TextView label;

            AppViewHolder(View view) {
                super(view);
                // The header layout lacks the row ids, so for the header holder these fields are
                // left null.
                if (view != headerView) {
                    icon = (AppCompatImageView) view.findViewById(R.id.f7);
                    lockIcon = (AppCompatImageView) view.findViewById(R.id.f9);
                    label = (TextView) view.findViewById(R.id.f8);
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the inherited awaitingUnlock flag is set, onStart does nothing: no reload, no
        // prompts and no view event.
        if (awaitingUnlock) {
            return;
        }
        // Copies the provider's list so that removing this app's own entry does not change the
        // shared list.
        List<ApplicationInfo> apps = new ArrayList<>(AppNameProvider.getInstance().getInstalledApps());

        Iterator<ApplicationInfo> iterator = apps.iterator();
        while (iterator.hasNext()) {
            // Removes only the first entry matching this app's package, then stops scanning.
            if (TextUtils.equals(iterator.next().packageName, getPackageName())) {
                iterator.remove();
                break;
            }
        }

        // The map must be refreshed before sorting because the comparator reads lock state and
        // times from it.
        lockedApps.clear();
        lockedApps.putAll(LockSettings.getLockedApps());
        adapter.setApps(apps);
        // If sorting throws, the exception is printed and the list is shown in its loaded order.
        try {
            adapter.sortApps(appComparator);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        adapter.notifyDataSetChanged();

        // The usage-access reminder logic applies only when at least one app is locked.
        if (PermissionHelper.isUsageAccessMissing()) {
            if (LockSettings.getLockedAppCount() > 0) {
                LockSettings.onUsageAccessMissing();

                // This remote flag defaults to true; when it is on, the usage-access alert is
                // shown on every start that reaches here.
                if (RemoteConfig.getBoolean(true, new String[]{"Application", "Modules", "AppLock", "WhetherPopAuthorizedAlert"})) {
                    showRequestUsageAlert();
                } else {
                    // The guide-launch extra is removed after use, so the default reminder is
                    // shown once per intent. Later starts fall back to the usage alert.
                    if (getIntent() != null && getIntent().getBooleanExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE", false)) {
                        // Come from entrance guide.
                        getIntent().removeExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE");
                        LockSettings.setUsageAccessRequested(true);
                        PermissionDialogHelper.getInstance().showDefaultReminder(this);
                    } else {
                        showRequestUsageAlert();
                    }
                }
            }
        } else {
            // Usage access is present, so it is recorded as granted. The block below runs at most
            // once, because the pref is set to true before any prompt.
            LockSettings.setUsageAccessGranted(true);
            final InterProcessPreferences prefs = InterProcessPreferences.create(this, "optimizer_app_lock_ui");
            if (RemoteConfig.getBoolean(true,
                    new String[]{"Application", "Modules", "AppLock", "RecommendEntrance", "FirstLockSuccessfullyAlert"})
                    && !prefs.getBoolean("PREF_KEY_HAVE_ALREADY_ENABLE_APP_LOCK", false)) {
                prefs.putBoolean("PREF_KEY_HAVE_ALREADY_ENABLE_APP_LOCK", true);
                // The disguise promotion defaults to off. When it is on, the hint view is shown;
                // when the hint ends, a tag, a text and a try button appear.
                if (RemoteConfig.getBoolean(false, new String[]{"Application", "Modules", "AppLock", "DisguiseLock", "DisguisePromoteEntrance"})) {
                    final DisguiseHintView disguiseHintLayout = (DisguiseHintView) findViewById(R.id.f3);
                    final View appLockDisguiseVw = findViewById(R.id.f2);
                    final View tagView = AppLockActivity.this.findViewById(R.id.f0);
                    final View appLockDisguiseTv = AppLockActivity.this.findViewById(R.id.ez);
                    final View goTrySelectView = AppLockActivity.this.findViewById(R.id.f1);
                    appLockDisguiseVw.setVisibility(View.VISIBLE);
                    disguiseHintLayout.setVisibility(View.VISIBLE);

                    disguiseHintLayout.setHintListener(new DisguiseHintView.HintListener() {
                        @Override
                        public void onHintStart() {
                            appLockDisguiseVw.setVisibility(View.GONE);
                        }

                        @Override
                        public void onHintEnd() {
                            tagView.setVisibility(View.VISIBLE);
                            appLockDisguiseTv.setVisibility(View.VISIBLE);
                            goTrySelectView.setVisibility(View.VISIBLE);

                            // The try button hides the hint views and then opens the disguise
                            // settings or the guide, using the same rule as the header card.
                            goTrySelectView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    disguiseHintLayout.setVisibility(View.GONE);
                                    tagView.setVisibility(View.GONE);
                                    appLockDisguiseTv.setVisibility(View.GONE);
                                    goTrySelectView.setVisibility(View.GONE);

                                    if (LockSettings.isDisguiseEnabled()) {
                                        startActivity(new Intent(AppLockActivity.this, DisguiseLockActivity.class));
                                    } else {
                                        startActivity(new Intent(AppLockActivity.this, DisguiseGuideActivity.class)
                                                .putExtra("INTENT_EXTRA_DISGUISE_ENTRANCE_TYPE", "AppLockHome"));
                                    }
                                }
                            });

                            // Tapping the hint itself only dismisses it, without opening anything.
                            disguiseHintLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    disguiseHintLayout.setVisibility(View.GONE);
                                    tagView.setVisibility(View.GONE);
                                    appLockDisguiseTv.setVisibility(View.GONE);
                                    goTrySelectView.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                } else {
                    // Otherwise ask for the camera permission.
                    if (!PermissionHelper.hasCameraPermission(AppLockActivity.this)) {
                        // Request code 0 is matched in onRequestPermissionsResult, which shows the
                        // intruder dialog or finishes the activity.
                        PermissionCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                        PermissionHelper.markPermissionRequested(1005);

                    }
                }

                LockSettings.onAppLockEnabled();

                // The entrance extra may be null, and "Error" is logged when there is no intent.
                if (getIntent() != null) {
                    EventLogger.logEvent("AppLock_Enable_Successfully", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
                } else {
                    EventLogger.logEvent("AppLock_Enable_Successfully", "Entrance", "Error");
                }
            }
        }
        // The count is logged before it is incremented. The first start of this instance logs "1",
        // the next logs "2", and so on.
        EventLogger.logEvent("AppLock_HomePage_Viewed", "Amount", String.valueOf(viewCount));
        viewCount++;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 0, the camera request from onStart, is handled; any other code is ignored
        // after super.
        switch (requestCode) {
            case 0:
                if (PermissionHelper.hasCameraPermission(AppLockActivity.this)) {
                    EventLogger.logEvent("Intruder_PerimissonAlert_Turnon_Success");
                    // The dialog gets a copy of the listed apps and the current number of locked
                    // apps. Its callback closes this screen when it was opened from the security
                    // issue list.
                    showDialogSafely(new IntruderAlertDialog(AppLockActivity.this, adapter.getApps(), lockedApps.size(), new Runnable() {
                        @Override
                        public void run() {
                            if (getIntent() != null && TextUtils.equals(getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"), "ENTRANCE_VALUE_SECURITY_ISSUE_LIST")) {
                                AppLockActivity.this.finish();
                            }
                        }
                    }));
                } else {
                    // Denying the camera permission closes the screen.
                    finish();
                }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.b, menu);
        refreshMenuIcon(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the badge icon on the ah2 item only while protection features are available and the
     * menu has not been clicked. The badge state must also be -1.
     */
    private void refreshMenuIcon(Menu menu) {
        if (ProtectionFeatures.isAvailable() && !ProtectionFeatures.isMenuClicked(this)) {
            if (LockSettings.getMenuBadgeState() == -1) {
                menu.findItem(R.id.ah2).setIcon(getResources().getDrawable(R.drawable.yt));
            }
        }
    }

    /**
     * Records the click and swaps in the plain icon, so refreshMenuIcon will not show the badge
     * again.
     */
    private void onMenuIconTapped(MenuItem item) {
        if (ProtectionFeatures.isAvailable()) {
            ProtectionFeatures.setMenuClicked(this);
            item.setIcon(getResources().getDrawable(R.drawable.ys));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Returns true for the handled items and lets the superclass decide for anything else.
        switch (item.getItemId()) {
            case R.id.ah3:
                startActivity(new Intent(this, RelockSettingsActivity.class));
                break;
            case R.id.ah2:
                onMenuIconTapped(item);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Copies the current entrance value onto the incoming intent, overwriting any entrance it
        // carried, even when the current value is null.
        if (getIntent() != null) {
            intent.putExtra("INTENT_EXTRA_ENTRANCE", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With usage access still missing, Back finishes the screen explicitly and is still passed
        // on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (PermissionHelper.isUsageAccessMissing()) {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the reminder and logs that it was viewed. Its callback marks usage access as requested
     * and logs the enable click, with "Error" as the entrance when there is no intent.
     */
    private void showRequestUsageAlert() {
        PermissionDialogHelper.getInstance().showAccessibilityReminder(this, new Runnable() {
            @Override
            public void run() {
                LockSettings.setUsageAccessRequested(true);
                if (getIntent() != null) {
                    EventLogger.logEvent("AppLock_AlertRequestUsage_BtnEnable_Clicked", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
                } else {
                    EventLogger.logEvent("AppLock_AlertRequestUsage_BtnEnable_Clicked", "Entrance", "Error");
                }
            }
        });
        if (getIntent() != null) {
            EventLogger.logEvent("AppLock_AlertRequestUsage_Viewed", "Entrance", getIntent().getStringExtra("INTENT_EXTRA_ENTRANCE"));
        } else {
            EventLogger.logEvent("AppLock_AlertRequestUsage_Viewed", "Entrance","Error");
        }
    }
}
