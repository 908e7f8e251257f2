package com.selrotor.booster;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.common.HSAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A high-risk card on the security result page: an installed app the scan flagged. Uninstalling
 * it resolves the card; ignoring it puts the app on the ignore list, so later scans and install
 * checks leave it alone.
 */
public class MaliciousAppCard implements SecurityIssueItem {
    private final HSSecurityInfo info;
    /** Set once the system uninstall screen was opened for the app. */
    private boolean uninstallOffered;
    private boolean counted;

    public MaliciousAppCard(HSSecurityInfo info) {
        this.info = info;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BoosterBaseActivity activity) {
        return SecurityIssueCardHolder.create(activity);
    }

    @Override
    public void bindViewHolder(final BoosterBaseActivity activity, RecyclerView.ViewHolder holder, int position, final Listener listener) {
        SecurityIssueCardHolder cardHolder = (SecurityIssueCardHolder) holder;
        cardHolder.iconView.setImageDrawable(AppIconLoader2.loadAppIcon(info.getPackageName()));
        cardHolder.titleView.setText(info.getAppName());
        cardHolder.summaryView.setText(activity.getString(R.string.security_malware_summary, info.getVirusName(), activity.getString(R.string.ah1)));
        cardHolder.actionButton.setText(R.string.security_card_uninstall);
        cardHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpen();
                }
                uninstall(activity);
            }
        });
        cardHolder.ignoreButton.setVisibility(View.VISIBLE);
        cardHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityProvider.addAppToIgnoreList(activity, info.getPackageName());
                SecurityProvider.removeMaliciousApp(activity, info.getPackageName());
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public int getCardType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.security_issue_card;
    }

    @Override
    public String getCardName() {
        return "MaliciousApp";
    }

    /** The user has to confirm an uninstall, so the card waits for the one-tap fixes. */
    @Override
    public boolean isDismissed() {
        return false;
    }

    /** True once the app is gone; the card then leaves the list. */
    @Override
    public boolean shouldShow(BoosterBaseActivity activity) {
        if (isInstalled(activity)) {
            return false;
        }
        recordUninstalled(activity);
        return true;
    }

    @Override
    public void onShown(BoosterBaseActivity activity) {
    }

    /**
     * The first pass opens the system uninstall screen and waits for the user's return; a later
     * pass answers whether the app went, so a declined uninstall is not asked again and again.
     */
    @Override
    public void checkRequirement(BoosterBaseActivity activity, ResultCallback callback) {
        if (!isInstalled(activity)) {
            recordUninstalled(activity);
            callback.onResult(true);
        } else if (uninstallOffered) {
            callback.onResult(false);
        } else {
            uninstall(activity);
        }
    }

    @Override
    public void onRelease() {
    }

    private void uninstall(BoosterBaseActivity activity) {
        uninstallOffered = true;
        List<HSAppInfo> apps = new ArrayList<>();
        apps.add(new HSAppInfo(info.getPackageName()));
        new AppUninstaller(activity, apps, null).start();
    }

    private void recordUninstalled(BoosterBaseActivity activity) {
        if (!counted) {
            counted = true;
            SecurityProvider.removeMaliciousApp(activity, info.getPackageName());
            SecurityProvider.addResolvedIssue(activity, getCardType());
        }
    }

    private boolean isInstalled(BoosterBaseActivity activity) {
        try {
            activity.getPackageManager().getApplicationInfo(info.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
