/*
 * Shows the Me tab inside HomeActivity: a protection-time text built from totals kept in
 * inter-process preferences, a list of feature entries, and a native ad loaded into a top
 * container once the tab becomes visible. onAttach stores the host activity that every later
 * method reads. onCreateView builds the list and the time text. setUserVisibleHint refreshes the
 * time and starts an ad load while adState is 0. An ad that reports being shown triggers
 * showAdAnimation, which fades the container in and pushes the list below it, and onDestroy
 * releases the ad and cancels any load still pending.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MeTabFragment extends Fragment {

    /**
     * Set by casting the attaching context, so attaching this fragment to any activity other than
     * HomeActivity throws ClassCastException.
     */
    private HomeActivity host;

    /**
     * The three arrays are parallel and indexed together in initFeatureList; the id values are the
     * cases matched in the click switch.
     */
    private static final int[] itemIds = new int[]{0, 1, 2, 3};
    private static final int[] itemIcons = new int[]{R.drawable.su, R.drawable.ui, R.drawable.hd, R.drawable.a_};
    private static final int[] itemTitles = new int[]{R.string.adm, R.string.adn, R.string.adh, R.string.adb};

    private RecyclerView recyclerView;

    /**
     * Owned by this fragment: it is destroyed when a newer ad replaces it or in onDestroy.
     */
    private NativeAd4 nativeAd;
    /**
     * Cleared in both load callbacks, so onDestroy cancels only a load that is still in flight.
     */
    private NativeAdLoader adLoader;
    private TextView durationText;
    /**
     * Looked up lazily from the root view on the first successful load, then reused by
     * showAdAnimation.
     */
    private ViewGroup contentContainer;
    //0-没有广告 1-正在加载 2-加载完毕
    private int adState = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned here, before onCreateView and setUserVisibleHint run their host null checks.
        host = (HomeActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View meTabFragment = inflater.inflate(R.layout.hq, container, false);
        // durationText must be found before refreshProtectionTime below, which writes into it.
        durationText = (TextView) meTabFragment.findViewById(R.id.xj);
        initFeatureList(meTabFragment);
        refreshProtectionTime();
        return meTabFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (adLoader != null) {
            adLoader.cancel();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the view exists. In that case getView() is null, loadTopAd
        // does nothing, adState stays 0 and a later visible hint retries.
        if (isVisibleToUser) {
            refreshProtectionTime();
            if (adState == 0) {
                Logger3.info("adTag", "Load AD ");
                loadTopAd(getView());
            }
            EventTracker.track("Tab_Me_Viewed");
        }
    }

    private void refreshProtectionTime() {
        if (host != null) {
            long currentTime = System.currentTimeMillis();
            // Two values drive the total: the timestamp of the previous refresh and the duration
            // accumulated so far.
            long lastTime = InterProcessPreferences.create(host, "optimizer_main").getLong("PREF_KEY_TIME_WHEN_PROTECTION_TAKE_EFFECT", 0);
            Logger3.info("meDay", "current " + currentTime + "\n last " + lastTime);
            long duration = InterProcessPreferences.create(host, "optimizer_main").getLong("PREF_KEY_DURATION_AFTER_PROTECTION_TAKE_EFFECT", 0);
            // Elapsed time is added only when a previous stamp exists and the clock has not gone
            // backwards. Example: stamp 10:00, now 10:30 and a stored 60 minutes give 90 minutes.
            // On the first call the stamp is 0, so the duration stays 0 and is shown in the
            // one-minute form.
            if (lastTime > 0 && currentTime >= lastTime) {
                duration = duration + (currentTime - lastTime);
                InterProcessPreferences.create(host, "optimizer_main").putLong("PREF_KEY_DURATION_AFTER_PROTECTION_TAKE_EFFECT", duration);
            }
            Logger3.info("meDay", "protection duration " + duration);
            // The timestamp is reset on every call, even when nothing was added, so each refresh
            // counts only the time since the previous one.
            InterProcessPreferences.create(host, "optimizer_main").putLong("PREF_KEY_TIME_WHEN_PROTECTION_TAKE_EFFECT", currentTime);
            durationText.setText(buildDurationText(duration));
        }
    }

    private void loadTopAd(final View rootView) {
        if (rootView != null) {
            // Moving to state 1 stops setUserVisibleHint from starting a second load while this
            // one is pending.
            adState = 1;
            adLoader = NativeAdManager2.getInstance().createLoader(PlacementNameResolver.resolvePlacementName("NewManyInOne", "NewManyInOne"));
            adLoader.load(1, new NativeAdLoader.LoadCallback() {
                @Override
                public void onLoadSuccess(NativeAdLoader loader, List<NativeAd4> ads) {
                    // State 2 is final, so later visible hints never load again after any success,
                    // even one that returns no ads.
                    adState = 2;
                    adLoader = null;
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    if (ads != null && !ads.isEmpty()) {
                        nativeAd = ads.get(0);
                        if (contentContainer == null) {
                            contentContainer = (ViewGroup) rootView.findViewById(R.id.b6p);
                        }
                        // If binding fails, onAdFailed starts a fresh load through loadTopAd,
                        // which first sets the state back to 1 while keeping the same root view.
                        AdViewBinder.bind(nativeAd, contentContainer, new AdViewBinder.AdBindListener() {
                            @Override
                            public void onAdShown() {
                                EventTracker.track("Tab_Me_TopAD_Viewed");
                                showAdAnimation();
                            }

                            @Override
                            public void onAdFailed() {
                                loadTopAd(rootView);
                            }
                        });

                    }
                }

                @Override
                public void onLoadFailed(NativeAdLoader loader, AdError2 error) {
                    // The state returns to 0 only when an error object is supplied. With a null
                    // error it stays 1, and no further visible hint starts a load.
                    if (error != null) {
                        adState = 0;
                    }
                    adLoader = null;
                }
            });

        }
    }

    private void showAdAnimation() {

        // Posting defers the work until the container has been laid out, so getHeight() returns
        // the measured ad height rather than 0.
        contentContainer.post(new Runnable() {

            @Override
            public void run() {
                final RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(500);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        contentContainer.setAlpha(value);
                        // The list's top margin tracks the fading ad. Example: with a 300 px
                        // container at value 0.5, adTop is 150 and the margin becomes 150 plus the
                        // bg and lu dimensions.
                        int adTop = (int) (value * contentContainer.getHeight());
                        if (adTop >= -(host.getResources().getDimension(R.dimen.lu))) {
                            listParams.topMargin = (int) (adTop + host.getResources().getDimension(R.dimen.bg) + host.getResources().getDimension(R.dimen.lu));
                            recyclerView.setLayoutParams(listParams);
                        }
                    }
                });

                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // At the end the list is anchored BELOW the container, so the animated
                        // offset is swapped for a layout rule plus only the bg margin.
                        listParams.addRule(RelativeLayout.BELOW, contentContainer.getId());
                        listParams.topMargin = (int) (host.getResources().getDimension(R.dimen.bg));
                        recyclerView.setLayoutParams(listParams);
                        recyclerView.setTranslationY(0.0f);
                    }
                });
                animator.start();
            }
        });
    }


    private SpannableString buildDurationText(long duration) {
        String key;
        String unit;
        // The units are milliseconds: mm is 60,000, hh is 3,600,000 and dd is 86,400,000.
        long mm = 1000 * 60;
        long hh = mm * 60;
        long dd = 24 * hh;
        Logger3.info("protectionDuration", "ss :1000" + "\n" + "mm " + mm + "\n" + " hh " + hh + "\n" + "dd " + dd + "\n" + "duration " + duration);

        long value;
        // Each range divides by its own unit and uses the singular strings when the quotient is
        // under 2. Example: 90 minutes (5,400,000 ms) is below dd, and 5,400,000 / hh gives 1, so
        // the singular hour strings are used. Three days gives 3, and w7 is formatted with "3".
        if (duration < hh) {
            value = duration / mm;
            if (value < 2) {
                // Anything under two minutes, including a zero duration, is shown as one minute.
                value = 1;
                unit = host.getString(R.string.cv);
                key = host.getString(R.string.wb);
            } else {
                unit = host.getString(R.string.cu);
                key = host.getString(R.string.w9, String.valueOf(value));
            }
        } else if (duration < dd) {
            value = duration / hh;
            if (value < 2) {
                unit = host.getString(R.string.w4);
                key = host.getString(R.string.wa);
            } else {
                unit = host.getString(R.string.w5);
                key = host.getString(R.string.w8, String.valueOf(value));
            }
        } else {
            value = duration / dd;
            if (value < 2) {
                unit = host.getString(R.string.w2);
                key = host.getString(R.string.w_);
            } else {
                unit = host.getString(R.string.w3);
                key = host.getString(R.string.w7, String.valueOf(value));
            }
        }
        String text = key + host.getString(R.string.w6);
        SpannableString ss = new SpannableString(text);
        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(host.getResources().getColor(R.color.n3));
        ForegroundColorSpan fcsWhite = new ForegroundColorSpan(host.getResources().getColor(R.color.n3));
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.33f);
        // The value's digits are found by indexOf in key only, and end holds a length rather than
        // an index. The singular keys are built without the value, so start can be -1 there, and
        // then no span is set.
        int start = key.indexOf(String.valueOf(value));
        int end = String.valueOf(value).length();
        if (start >= 0) {
            ss.setSpan(fcsBlue, start, start + end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(sizeSpan, start, start + end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // The unit span goes on the first place the unit text appears in key, and it is skipped
        // when the unit does not appear there.
        start = key.indexOf(unit);
        end = unit.length();
        if (start >= 0) {
            ss.setSpan(fcsWhite, start, start + end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    private void initFeatureList(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.mj);
        final List items = new ArrayList();

        for (int i = 0; i < itemIds.length; i++) {
            // i == 0为remove ads
            if (i == 0) {
                // The first entry is added only when RemoteConfig2 reports that it is enabled,
                // visible and not purchased, so list positions shift by one when it is left out.
                if (RemoteConfig2.getInstance().isEnabled() && RemoteConfig2.getInstance().isVisible() && !RemoteConfig2.getInstance().isPurchased()) {
                    items.add(new IconTextItemDelegate(host, itemIds[i], itemTitles[i], itemIcons[i]));
                }
            } else {
                IconTextItemDelegate item = new IconTextItemDelegate(host, itemIds[i], itemTitles[i], itemIcons[i]);
                // Only the last array entry drops its separator, whether or not the first entry
                // was added.
                if (i == (itemIds.length - 1)) {
                    item.setShowSeparator(false);
                }
                items.add(item);
            }
        }

        final ItemAdapter2 adapter = new ItemAdapter2(items);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager llm = new SmoothScrollLinearLayoutManager(host);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        adapter.setItemClickListener(new ItemAdapter2.ItemClickListener() {
            @Override
            public boolean onItemClick(int position) {
                // The origin extra is written on the host's own intent before any branch runs, so
                // it is set for every click.
                host.getIntent().putExtra("EXTRA_ORIGIN_NAME", "TabAdvaced");
                // Dispatch goes by the item's id rather than its position, which keeps clicks
                // correct when the first entry is absent.
                switch (((IconTextItemDelegate) items.get(position)).getItemId()) {
                    case 0:
                        //通用Remove ads
                        EventTracker.track("Tab_Me_Feature_Clicked", "Feature Name", "remove ads");
                        host.showDialogSafely(new RemoveAdsPage(host));
                        break;
                    case 1:
                        //通用Settings
                        EventTracker.track("Tab_Me_Feature_Clicked", "Feature Name", "settings");
                        host.startActivity(new Intent(host, RecyclerListActivity.class));
                        break;
                    case 2:
                        //通用 Feedback
                        EventTracker.track("Tab_Me_Feature_Clicked", "Feature Name", "feed back");
                        String feedbackUrl = RemoteConfig.getString("Application", "Modules", "FeedBackURL");
                        // When openUrl reports failure for the RemoteConfig feedback URL, a long
                        // toast with the y6 text is shown instead.
                        if (!NetworkUtils.openUrl(host, feedbackUrl)) {
                            Toast.makeText(host.getApplicationContext(), host.getString(R.string.y6), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 3:
                        EventTracker.track("Tab_Me_Feature_Clicked", "Feature Name", "about");
                        host.startActivity(new Intent(host, AboutActivity.class));
                    default:
                        break;
                }
                // The listener returns false for every item.
                return false;
            }
        });

    }

}
