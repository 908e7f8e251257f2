package com.selrotor.booster;

import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tormerio.device.clean.security.HSSecurityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The issues a security scan left: the flagged apps the user has not ignored, the privacy checks
 * that failed, and the app lock cards. Each card is fixed or ignored on its own, or all at once
 * through "resolve all"; once none is left the page hands over to the done page.
 *
 * Extras: EXTRA_KEY_VIRUS_TYPE, 0 after the security scan and 1 after a file scan (which shows
 * the file-scan banner on top); EXTRA_KEY_IS_FIRST_SCAN, true for the device's first scan.
 */
public class SecurityResultActivity extends BoosterBaseActivity implements SecurityIssueAdapter.IssueAdapterCallback {

    private int virusType;
    private TextView summaryView;
    private SecurityIssueAdapter adapter;
    private boolean finishedHandling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_result_activity);
        virusType = getIntent().getIntExtra("EXTRA_KEY_VIRUS_TYPE", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.security_result_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
        toolbar.setTitle(getString(R.string.a_x));
        Drawable navigationIcon = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(getResources().getColor(R.color.qm), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(navigationIcon);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        summaryView = (TextView) findViewById(R.id.security_result_summary);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.security_result_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new SecurityIssueAdapter(this, virusType == 1, collectIssues(), collectSuggestions(), this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.security_result_resolve_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.refresh();
            }
        });
        EventTracker.logEvent("Security_PageIssuesDetail_Viewed", "IsFirstScan",
                String.valueOf(getIntent().getBooleanExtra("EXTRA_KEY_IS_FIRST_SCAN", false)));
        updateSummary();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flagged apps first, leaving out ignored and uninstalled ones, then the cards of the issue
     * providers that the app registered (the privacy checks and app lock).
     */
    private List<SecurityIssueItem> collectIssues() {
        List<SecurityIssueItem> items = new ArrayList<>();
        List<String> ignored = SecurityProvider.getIgnoreList(this);
        List<String> listed = new ArrayList<>();
        for (HSSecurityInfo info : SecurityInfoManager.getInstance().getFoundList()) {
            String packageName = info.getPackageName();
            if (packageName == null || ignored.contains(packageName) || listed.contains(packageName)
                    || !isInstalled(packageName)) {
                continue;
            }
            listed.add(packageName);
            items.add(new MaliciousAppCard(info));
        }
        for (SecurityIssueProvider provider : SafeBoxContentRegistry.getInstance().getIssueProviders()) {
            if (provider.hasIssue()) {
                items.add(provider.createCard());
            }
        }
        return items;
    }

    private List<SuggestionItem> collectSuggestions() {
        List<SuggestionItem> items = new ArrayList<>();
        for (SuggestionProvider provider : SafeBoxContentRegistry.getInstance().getSuggestionProviders()) {
            if (provider.shouldShow()) {
                items.add(provider.createPresenter());
            }
        }
        return items;
    }

    @Override
    public void onResolveStart(int index) {
    }

    @Override
    public void onItemRemoved() {
        updateSummary();
        if (issueCount() == 0) {
            onAllHandled();
        }
    }

    /** Records the outcome and opens the done page; runs once. */
    @Override
    public void onAllHandled() {
        if (finishedHandling || isFinishing()) {
            return;
        }
        finishedHandling = true;
        int left = issueCount();
        // The privacy issues still open are what the home screen's security state counts.
        int privacyLeft = 0;
        int[] privacyChecks = {PrivacyIssueCard.REAL_TIME_PROTECTION, PrivacyIssueCard.BROWSING_HISTORY, PrivacyIssueCard.CLIPBOARD};
        for (int kind : privacyChecks) {
            if (PrivacyIssueCard.hasIssue(kind)) {
                privacyLeft++;
            }
        }
        SecurityProvider.setSecurityIssueCount(this, privacyLeft);
        SecurityProvider.recordClean(this, left == 0);
        AdConfigFactory.showDonePromote(virusType, this);
        finish();
    }

    private int issueCount() {
        int count = 0;
        for (int sectionCount : adapter.getItemCounts()) {
            count += sectionCount;
        }
        return count;
    }

    private void updateSummary() {
        int count = issueCount();
        summaryView.setText(count > 0 ? getString(R.string.security_result_issues, count) : getString(R.string.security_result_safe));
    }

    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
