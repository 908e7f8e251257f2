/*
 * Shows the packages passed in the launching intent as expandable rows, with a native ad view in a
 * panel above the list. Each app group holds one detail row with its count of listed sensitive
 * permissions and its APK size. onCreate builds the items from the intent and binds them through
 * ItemAdapter2. It then waits for the first layout pass before attaching the ad view, so the list
 * height can be measured and capped. The ad placement loaded in onCreate is released in onStop
 * under the viewTracked guard, and the ad view is destroyed in onDestroy.
 */
package com.selrotor.booster;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.module.security.securityreport.SecurityReportPlaceHandlerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SecurityReportActivity extends BaseBoosterActivity {

    /**
     * True between loading the ad placement in onCreate and releasing it in onStop, so
     * releasePlacement runs at most once per load even if onStop is called again.
     */
    private boolean viewTracked = false;
    /**
     * Hidden until the posted runnable attaches reportView; panelView and handlerContainer are
     * both made visible there.
     */
    private ViewGroup handlerContainer;
    private View panelView;
    private SecurityReportPlaceHandlerView reportView;
    private RecyclerView recyclerView;
    private ItemAdapter2<FlexItem> adapter;

    @Override
    protected int getThemeRes() {
        return R.style.pw;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m9);

        AdEvents.flushEvents();

        handlerContainer = (ViewGroup) findViewById(R.id.ayt);
        panelView = findViewById(R.id.a1t);

        reportView = new SecurityReportPlaceHandlerView(this);
        // Set right before the placement is loaded so that onStop knows there is a placement to
        // release.
        viewTracked = true;
        NativeAdManager2.getInstance().loadPlacement("0_InFeed_SecurityReportFuntionPage");
        reportView.checkToLoadAd();

        // Items are built before the two headline texts because both use the item count as the
        // plural quantity and the format argument; for three packages, each text is chosen for
        // quantity 3 and shows 3.
        List<FlexItem> items = loadAppItems();

        TextView textView = (TextView) findViewById(R.id.ayp);
        textView.setText(getResources().getQuantityString(R.plurals.a4, items.size(), items.size()));

        textView = (TextView) findViewById(R.id.ayu);
        textView.setText(getResources().getQuantityString(R.plurals.a2, items.size(), items.size()));

        findViewById(R.id.az4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventTracker.logEvent("SecurityReport_Clicked", "Type", "Close_Click");
            }
        });
        View settingsButton = findViewById(R.id.dc);
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecurityReportActivity.this, SecurityReportSettingsActivity.class);
                // With CLEAR_TOP plus SINGLE_TOP, a settings screen already on the back stack is
                // reused and anything above it is removed, instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                EventTracker.logEvent("SecurityReport_Alert_Setting_Clicked");
            }
        });

        adapter = new ItemAdapter2<>(items);
        adapter.initialize();
        recyclerView = (RecyclerView) findViewById(R.id.ayv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Posted so it runs after the RecyclerView has been laid out; before that, getHeight()
        // returns 0 and the Math.min cap below would shrink the list to zero height.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (reportView != null) {
                    // When the ad view reports a selection, the screen closes with no exit
                    // animation.
                    reportView.setCallBack(new SelectionListener() {
                        @Override
                        public void onSelected(String text) {
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                    panelView.setVisibility(View.VISIBLE);
                    handlerContainer.setVisibility(View.VISIBLE);
                    // Clearing first leaves reportView as the container's only child.
                    handlerContainer.removeAllViews();
                    handlerContainer.addView(reportView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    reportView.showAd();
                    // Don't show more than 3 items
                    recyclerView.getLayoutParams().height = Math.min(recyclerView.getHeight(),
                            getResources().getDimensionPixelSize(R.dimen.t_) * 3);
                    // The height set above is the smaller of the measured height and three times
                    // dimension t_. With a measured 900 px and t_ at 200 px it becomes 600 px,
                    // while a 400 px list keeps 400 px. requestLayout applies the changed layout
                    // params.
                    recyclerView.requestLayout();
                    Logger3.log("SecurityReportActivity", "cardViewContainer.addView(handlerView) SUCCESS");
                }
            }
        });

        EventTracker.logEvent("SecurityReport_Viewed");
        // SecurityReportTracker's receiver empties its accumulated package list on this action, so
        // its next addPackage call starts a new list.
        sendBroadcast(new Intent("ACTION_CANCEL_SECURITY_REPORT_NOTIFICATION"));
    }

    /**
     * Turns each package name from the EXTRA_KEY_APP_LIST extra into one AppGroupItem with exactly
     * one PermissionItem child, keeping the extra's order. Only index 0 starts expanded, so ["a",
     * "b"] gives two groups with the first one open.
     */
    private List<FlexItem> loadAppItems() {
        List<FlexItem> items = new ArrayList<>();
        ArrayList<String> packageList = getIntent().getStringArrayListExtra("EXTRA_KEY_APP_LIST");
        for (int i = 0; i < packageList.size(); ++i) {
            String packageName = packageList.get(i);
            AppGroupItem appGroupItem = new AppGroupItem(packageName, i == 0);
            appGroupItem.addChild(new PermissionItem(packageName, appGroupItem));
            items.add(appGroupItem);
        }
        return items;
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view created in onCreate; the placement itself is released separately in
        // onStop.
        super.onDestroy();
        if (reportView != null) {
            reportView.destroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (viewTracked) {
            viewTracked = false;
            NativeAdManager2.getInstance().releasePlacement("0_InFeed_SecurityReportFuntionPage");
        }
    }

    @Override
    public void finish() {
        // Every path that calls finish, including the close button and the ad view callback, ends
        // without a window transition animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    class AppGroupItem extends FlexItem implements GroupItem, ItemParent {

        private List<PermissionItem> children = new ArrayList<>();
        private String packageName;
        private boolean expanded;

        public AppGroupItem(String packageName, boolean firstItem) {
            this.packageName = packageName;
            // The first group starts expanded.
            this.expanded = firstItem;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

        @Override
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        @Override
        public int getExpansionLevel() {
            // Groups sit at depth 0, and their PermissionItem children hang beneath them through
            // getSubItems.
            return 0;
        }

        @Override
        public int getLayoutId() {
            return R.layout.id;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
            return createGroupViewHolder(adapter, inflater, parent);
        }

        @Override
        public void bindViewHolder(ItemAdapter2 adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
            bindGroupViewHolder(adapter, (AppGroupViewHolder) holder, position, payloads);
        }

        public AppGroupViewHolder createGroupViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
            return new AppGroupViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
        }

        public void bindGroupViewHolder(ItemAdapter2 adapter, AppGroupViewHolder holder, int position, List payloads) {
            // An expanded group hides its divider and uses kj instead of kk as toggle icon.
            holder.dividerView.setVisibility(isExpanded() ? View.GONE : View.VISIBLE);
            holder.toggleIcon.setImageResource(isExpanded() ? R.drawable.kj : R.drawable.kk);
            AppIconLoader.createRequest(SecurityReportActivity.this).load(packageName).into(holder.iconView);
            holder.nameView.setText(AppNameProvider.getInstance().getAppName(packageName));
        }

        @Override
        public boolean equals(Object other) {
            // Identity equality means two groups for the same package name stay distinct, so a
            // package listed twice gives two separate rows.
            return this == other;
        }

        public void addChild(PermissionItem child) {
            this.children.add(child);
        }

        @Override
        public List<PermissionItem> getSubItems() {
            // Returns the live list rather than a copy, so children added later through addChild
            // are seen by whoever holds it.
            return children;
        }

        class AppGroupViewHolder extends FlexSubViewHolder {
            private ImageView iconView;
            private ImageView toggleIcon;
            private TextView nameView;
            private View dividerView;

            public AppGroupViewHolder(View view, ItemAdapter2 adapter) {
                super(view, adapter);
                iconView = view.findViewById(R.id.aa1);
                toggleIcon = view.findViewById(R.id.a2s);
                nameView = view.findViewById(R.id.fv);
                dividerView = view.findViewById(R.id.a1r);
            }

            @Override
            protected void collapseView(int position) {
                super.collapseView(position);
                // A change is signalled with payload true only on collapse once collapsed, or on
                // expand once expanded.
                if (!adapter.isExpanded(position)) {
                    adapter.notifyItemChanged(position, true);
                }
            }

            @Override
            protected void expandView(int position) {
                super.expandView(position);
                if (adapter.isExpanded(position)) {
                    adapter.notifyItemChanged(position, true);
                }
            }

        }

    }

    /**
     * Computes its display text once from PackageManager when the item is built, so binding only
     * copies two cached strings into the views.
     */
    class PermissionItem extends FlexItem implements ExpandableItem {

        private String packageName;
        private String permissionCountText;
        private String sizeText;
        private ItemParent parent;

        public PermissionItem(String packageName, ItemParent parent) {
            this.packageName = packageName;

            this.parent = parent;
            // These defaults stand when the package cannot be found: 0 sensitive permissions and
            // "0B" for the size.
            int dangerCount = 0;
            String sizeText = "0B";
            try {
                PackageManager pm = getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                String permissions[] = packageInfo.requestedPermissions;
                // requestedPermissions is null for a package that declares none, in which case the
                // count stays 0.
                if (permissions != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        // Matches exact strings against the eight names in DANGEROUS_PERMISSIONS;
                        // an app requesting CAMERA, INTERNET and READ_SMS counts 2.
                        if (DANGEROUS_PERMISSIONS.contains(permissions[i])) {
                            dangerCount++;
                        }
                    }
                }
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // The APK size is the length of the file at sourceDir; File.length() gives 0 for a
                // missing file.
                FileSizeFormatter fileSizeFormatter = new FileSizeFormatter(new File(appInfo.sourceDir).length());
                sizeText = fileSizeFormatter.text;

            } catch (PackageManager.NameNotFoundException e) {
                // If getApplicationInfo fails after the permissions were counted, the count is
                // kept and only the size falls back to "0B".
                e.printStackTrace();
            }
            this.permissionCountText = getResources().getQuantityString(R.plurals.a5, dangerCount, dangerCount);
            // The local sizeText shadows the field, so the field receives the a97 string with the
            // formatted size inserted, not the raw size.
            this.sizeText = getString(R.string.a97, sizeText);
        }

        @Override
        public int getLayoutId() {
            return R.layout.gg;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
            return createPermissionViewHolder(adapter, inflater, parent);
        }

        @Override
        public void bindViewHolder(ItemAdapter2 adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
            bindPermissionViewHolder(adapter, (PermissionViewHolder) holder, position, payloads);
        }

        public PermissionViewHolder createPermissionViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
            return new PermissionViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
        }

        public void bindPermissionViewHolder(ItemAdapter2 adapter, PermissionViewHolder holder, int position, List payloads) {
            holder.countView.setText(permissionCountText);
            holder.sizeView.setText(sizeText);
            // A new listener is made on each bind and captures this item's packageName, so a
            // recycled holder opens the app it currently shows.
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_APPLICATION_DETAILS_SETTINGS takes a "package:" URI naming the app
                    // whose system detail page it opens.
                    Uri packageURI = Uri.parse("package:" + packageName);
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                    EventTracker.logEvent("SecurityReport_Clicked", "Type", "Item_Click");
                }
            });
        }

        @Override
        public ItemParent getHeader() {
            return parent;
        }

        @Override
        public void setHeader(ItemParent parent) {
            this.parent = parent;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        class PermissionViewHolder extends BaseViewHolder {
            private TextView countView;
            private TextView sizeView;
            private View rowView;

            public PermissionViewHolder(View view, ItemAdapter2 adapter) {
                super(view, adapter);
                countView = view.findViewById(R.id.alt);
                sizeView = view.findViewById(R.id.b5p);
                rowView = view.findViewById(R.id.y2);
            }
        }
    }

    /**
     * Only these eight permission names are counted; related ones such as WRITE_CONTACTS or
     * ACCESS_COARSE_LOCATION are not. The double-brace initializer creates an anonymous TreeSet
     * subclass that is filled once when the class is initialized.
     */
    private static final Set<String> DANGEROUS_PERMISSIONS = new TreeSet<String>() {{
        add(Manifest.permission.CAMERA);
        add(Manifest.permission.READ_CONTACTS);
        add(Manifest.permission.ACCESS_FINE_LOCATION);
        add(Manifest.permission.RECORD_AUDIO);
        add(Manifest.permission.READ_PHONE_STATE);
        add(Manifest.permission.BODY_SENSORS);
        add(Manifest.permission.READ_SMS);
        add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }};
}
