package com.selrotor.booster;

import static com.selrotor.booster.GameTest.until;
import static com.selrotor.booster.StartTest.idle;
import static com.selrotor.booster.StartTest.next;
import static com.selrotor.booster.StartTest.open;
import static com.selrotor.booster.StartTest.shown;
import static com.selrotor.booster.StartTest.sidebar;
import static com.selrotor.booster.StartTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridazo.test.main.EnterAppActivity;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * GDPR consent (job 29), remove ads (job 30), done pages (job 31), in-app promotions (job 32) and
 * ads (job 33), from where the app offers them, with the launch promotion's schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static JsonObject savedConfig;
    private static JsonObject savedDefaults;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void newMainProcess() {
        // Robolectric keeps the app's statics from test to test. As in a newly started main
        // process, the app asks for consent once more and, given it, registers its placements and
        // settings and turns its ad placements on, even after a test that ran as :work.
        ReflectionHelpers.setStaticField(GdprHelper.class, "initialized", false);
        ReflectionHelpers.setField(BoosterFeatureController.getInstance(), "initialized", false);
    }

    @After
    public void restoreConfig() throws Exception {
        if (savedConfig != null) {
            until(() -> !ReflectionHelpers.<Boolean>getStaticField(RemoteConfig.class, "fetching"));
            ReflectionHelpers.setStaticField(RemoteConfig.class, "defaults", savedDefaults);
            ReflectionHelpers.setStaticField(RemoteConfig.class, "merged", savedConfig);
            savedConfig = null;
        }
    }

    @Test
    public void gdprConsentIsAskedInTheEuAndKept() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        sidebar(Robolectric.buildActivity(HomeActivity.class).setup().get(), 14);
        // The last section's one card, under the section's own title.
        Activity settings = open(next(RecyclerListActivity.class));
        RecyclerView list = settings.findViewById(R.id.b1q);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shown(settings, "Data collection");
        clickable(settings.getWindow().getDecorView(), "Data collection").performClick();
        Activity gdpr = open(next(GdprActivity.class));
        CompoundButton agree = gdpr.findViewById(R.id.b6f);

        gdpr.findViewById(R.id.atz).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(GdprState.DECLINED, GdprManager.getState());
        assertFalse(agree.isChecked() || GdprHelper.isGdprGranted());
        // The ad side hears it: the networks get no consent from a user under the GDPR.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdsManager2.getInstance().isGdprConsentGranted());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("IABConsent_SubjectToGDPR", ""));
        // The app's other processes stop on this broadcast.
        assertEquals("com.selrotor.booster:ACTION_DECLINED_DATA_PERMISSION",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        gdpr.findViewById(R.id.atz).performClick();
        assertEquals(GdprState.ACCEPTED, GdprManager.getState());
        assertTrue(agree.isChecked() && GdprHelper.isGdprGranted() && AdsManager2.getInstance().isGdprConsentGranted());
    }

    @Test
    public void aDeclineReachesTheAdSideAtTheNextStart() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        // Declined at an earlier start: the choice is stored, and the ad side of a new process
        // starts out counting consent as granted.
        GdprManager.setPermissionGranted(false);
        ReflectionHelpers.setField(AdsManager2.getInstance(), "gdprConsent", 3);
        ReflectionHelpers.setField(AdsManager2.getInstance(), "gdprUserStatus", 6);
        ReflectionHelpers.callInstanceMethod(app, "initAds", ClassParameter.from(Application.class, app));
        until(() -> !AdsManager2.getInstance().isGdprConsentGranted());
        // The ad side outlives the test: the next one starts with no choice made.
        ReflectionHelpers.setField(AdsManager2.getInstance(), "gdprConsent", 3);
        ReflectionHelpers.setField(AdsManager2.getInstance(), "gdprUserStatus", 6);
    }

    @Test
    public void consentIsAskedWhereTheSimOrElseTheLocaleIsInTheEu() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("us");
        assertFalse(GdprHelper.isGdprRequired());
        assertTrue(GdprHelper.isGdprGranted());
        shadowOf(telephony).setSimCountryIso("gb");
        assertTrue(GdprHelper.isGdprRequired());
        shadowOf(telephony).setSimCountryIso("");
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            assertTrue(GdprHelper.isGdprRequired());
            Locale.setDefault(Locale.CANADA);
            assertFalse(GdprHelper.isGdprRequired());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void removeAdsOfferMakesNoPurchase() throws Exception {
        remoteConfig("{Application:{WhetherBottomTab:true,RemoveAds:{Enabled:true,Visible:true}}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.agj)).setCurrentItem(2);
        shown(home, app.getString(R.string.adm)).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals("Purchases are not available on this device", ShadowToast.getTextOfLatestToast());
        assertFalse(SubscriptionManager.getInstance().isSubscribed() || RemoteConfig2.getInstance().isPurchased());
    }

    @Test
    public void donePageShowsTheResultAndRecommendsAppLockOnce() throws Exception {
        // No ad is ready for a done page.
        NativeAdHolder.getInstance().pollNativeAd();
        NativeAdManager2.getInstance().fetchAds(PlacementNameResolver.resolvePlacementName("NewBoostDone", "NewBoostDone"), 9);
        Robolectric.buildActivity(HomeActivity.class, donePage()).setup();
        Activity page = open(next(DonePageActivity6.class));
        shown(page, "120 MB");
        View card = shown(page, app.getString(R.string.a2c));
        until(card::isShown);
        card.performClick();
        next(AppLockEntranceActivity.class);

        Robolectric.buildActivity(HomeActivity.class, donePage()).setup();
        assertNotEquals(DonePageActivity6.class.getName(), next(null).getComponent().getClassName());
    }

    @Test
    public void thirdLaunchPromotesTheSecurityScanOnce() throws Exception {
        // A new session, in which no promotion has shown yet.
        ReflectionHelpers.setField(UnexpectedPlacementsManager.getInstance(), "shownInSession", 0);
        for (int launch = 1; launch <= 4; launch++) {
            Robolectric.buildActivity(EnterAppActivity.class).setup();
            open(next(HomeActivity.class));
            assertEquals(launch == 3, started(SecurityRecommendActivity.class));
        }
    }

    @Test
    public void securityPromotionClosesByItsCloseButton() throws Exception {
        Activity promotion = Robolectric.buildActivity(SecurityRecommendActivity.class).setup().get();
        assertTrue(tap(promotion.findViewById(R.id.tj)));
        idle(1);
        assertTrue(promotion.isFinishing());
    }

    @Test
    public void donePageListsTheOtherFeaturesCardsAndOpensOne() throws Exception {
        // The page PromoteUtil opens after a junk clean when no ad is held.
        Activity page = open(new Intent(app, DonePageActivity3.class).putExtra("EXTRA_KEY_MODULE_NAME", "JunkClean"));
        // The second card, below the result: Memory Boost.
        ((RecyclerView) page.findViewById(R.id.a1v)).scrollToPosition(1);
        View card = shown(page, app.getString(R.string.aga));
        card.performClick();
        next(MemoryBoostEntryActivity.class);
    }

    @Test
    public void rateAlertAfterAJunkCleanShowsFilledStars() throws Exception {
        // The clean freed 3 MB; its done page shows the rate alert with its five stars.
        CleanPrefs.setLastJunkSize(3 << 20);
        PromoteUtil.startPromoteActivity(Robolectric.buildActivity(HomeActivity.class).setup().get(), "JunkClean", "", "", "");
        open(next(null));
        idle(3);
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        View star = ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(2)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(star.getWidth(), star.getHeight(), Bitmap.Config.ARGB_8888));
        star.draw(canvas);
        // The circle, in its color where the star is opaque, covers the whole star.
        assertTrue(shadowOf(canvas).getDrawnCircle(0).radius >= star.getWidth() / 2f);
    }

    @Test
    public void backFromTheSixthDonePagePromotesTheSecurityScan() throws Exception {
        ReflectionHelpers.setField(UnexpectedPlacementsManager.getInstance(), "shownInSession", 0);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // What the home screen starts on its own is passed over.
        started(SecurityRecommendActivity.class);
        for (int page = 1; page <= 6; page++) {
            // A task finishes from the home screen, its done page shows, and the user comes back.
            home.pause();
            PromoteUtil.startPromoteActivity(home.get(), "JunkClean", "", "", "");
            open(next(null));
            home.resume();
            assertEquals(page == 6, started(SecurityRecommendActivity.class));
        }
    }

    @Test
    public void donePageShowsTheAdsTheTaskLoaded() throws Exception {
        // Robolectric gives each test a new application, while the ad side keeps the one it started
        // with, as a process does: here it starts with this test's, where its interstitial opens.
        ReflectionHelpers.setStaticField(AppContext.class, "application", null);
        AppContext.init(app);
        ReflectionHelpers.<Map<?, ?>>getField(InterstitialAdManager.getInstance().getConfigStore(), "sources").clear();
        // What a task does before its done page, with the ad SDKs' stand-ins answering.
        PromoteUtil.preLoadAd("JunkClean");
        until(() -> NativeAdHolder.getInstance().holdNativeAd());
        Robolectric.buildActivity(HomeActivity.class, donePage()).setup();
        ActivityController<?> page = Robolectric.buildActivity(DonePageInterstitialActivity.class,
                next(DonePageInterstitialActivity.class)).setup();
        // The interstitial covers the page, which pauses as on a device; the user closes it and
        // the page, uncovered, resumes and goes on to its native ad.
        Intent interstitial = next(AudienceNetworkActivity.class);
        InterstitialAd sdkAd = ReflectionHelpers.getField(ReflectionHelpers.<Map<Integer, ?>>getStaticField(
                AudienceNetworkActivity.class, "screens").get(interstitial.getIntExtra("screen", 0)), "this$0");
        page.pause();
        Activity screen = open(interstitial);
        shown(screen, "Close").performClick();
        assertTrue(screen.isFinishing());
        // The closed ad is released, and the SDK's interstitial with it.
        assertTrue(sdkAd.isAdInvalidated());
        page.resume();
        ViewGroup ad = page.get().findViewById(R.id.uo);
        until(() -> ad.getChildCount() > 0 && ad.getChildAt(0).isShown());
    }

    @Test
    public void homeShowsItsBanner() throws Exception {
        // Another test's home may have just taken a banner: Facebook's is asked at most every 30 s.
        idle(30);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup banner = home.findViewById(R.id.a2u);
        until(() -> banner.getChildCount() > 0 && banner.getChildAt(0).isShown());
    }

    @Test
    public void appManagerShowsItsNativeAdWithItsWords() throws Exception {
        SettingsActivity manager = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup ad = manager.findViewById(R.id.a62);
        until(() -> ad.getChildCount() > 0 && ad.getWidth() > 0);
        assertNotEquals("", ((TextView) ad.findViewById(R.id.bk)).getText().toString());
    }

    @Test
    public void waterfallMovesOnWhenANetworkFails() throws Exception {
        // A banner of no size fails (error 16); the next entry, one of a size, gives the banner.
        assertEquals("b", loadFromWaterfall("{\"vendor\":\"FacebookBanner\",\"ids\":[\"a\"],\"cpm\":2}"));
        // An entry with no placement id fails (error 15) and is cleaned up; the next one loads.
        assertEquals("b", loadFromWaterfall("{\"vendor\":\"UnityBanner\",\"ids\":[],\"cpm\":2}"));
    }

    @Test
    public void placementSwitchedOffWhileItsNetworksBidEndsThatRound() throws Exception {
        AdSource waterfall = new AdSource(app, new AdSource.PlacementConfig("Test", AdType.EXPRESS, JsonMapParser.parse(
                "{\"waterfall\":[{\"vendor\":\"FacebookBanner\",\"ids\":[\"a\"],\"cpm\":2,\"bidding\":true,"
                + "\"size\":{\"width\":320,\"height\":50}},"
                + "{\"vendor\":\"FacebookBanner\",\"ids\":[\"b\"],\"cpm\":1,\"size\":{\"width\":320,\"height\":50}}]}")));
        waterfall.preload(app, 1);
        waterfall.clear();
        // The bid and its time limit come after the round is over, and the placement loads again.
        idle(10);
        waterfall.preload(app, 1);
        until(() -> waterfall.getCachedCount() == 1);
    }

    /** Loads one ad from a waterfall of the given entry and then a sized banner "b"; the loaded ad's placement id. */
    private String loadFromWaterfall(String firstEntry) throws Exception {
        AdSource waterfall = new AdSource(app, new AdSource.PlacementConfig("Test", AdType.EXPRESS, JsonMapParser.parse(
                "{\"waterfall\":[" + firstEntry + ","
                + "{\"vendor\":\"FacebookBanner\",\"ids\":[\"b\"],\"cpm\":1,\"size\":{\"width\":320,\"height\":50}}]}")));
        List<AdClickEvent> loaded = new ArrayList<>();
        new AdLoader("Test") {
            @Override
            protected AdClickEvent createAd() {
                return null;
            }

            @Override
            protected AdSource getSource() {
                return waterfall;
            }
        }.load(1, new AdLoader.LoadListener() {
            @Override
            public void onLoadSuccess(AdLoader adLoader, List<AdClickEvent> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onLoadFailed(AdLoader adLoader, AdError2 error) {
            }
        });
        until(() -> !loaded.isEmpty());
        return loaded.get(0).getAdInstance().getPlacementIds()[0];
    }

    /** HomeActivity's jump to the done page, as a finished junk clean sends it. */
    private Intent donePage() {
        return new Intent(app, HomeActivity.class).putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_DONE_PAGE")
                .putExtra("EXTRA_KEY_JUMP_TO_DONE_PAGE_MODULE_NAME", "JunkClean")
                .putExtra("EXTRA_KEY_JUMP_TO_DONE_PAGE_LABEL_TITLE", "120 MB");
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view that takes a click on this text, where one does. */
    private static View clickable(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.isClickable()) {
                    return v;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the app starts an activity of this type within a second of its time. */
    private boolean started(Class<?> type) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        boolean found = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            found |= next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    /**
     * Adds these values to the app's config until the test ends; where the config service sends
     * nothing, they also outlast its answers.
     */
    static void remoteConfig(String json) throws Exception {
        RemoteConfig.getString("Application");
        until(() -> !ReflectionHelpers.<Boolean>getStaticField(RemoteConfig.class, "fetching"));
        savedConfig = ReflectionHelpers.getStaticField(RemoteConfig.class, "merged");
        savedDefaults = ReflectionHelpers.getStaticField(RemoteConfig.class, "defaults");
        for (String field : new String[]{"defaults", "merged"}) {
            ReflectionHelpers.setStaticField(RemoteConfig.class, field, ReflectionHelpers.callStaticMethod(RemoteConfig.class, "merge",
                    ClassParameter.from(JsonObject.class, ReflectionHelpers.getStaticField(RemoteConfig.class, field)),
                    ClassParameter.from(JsonObject.class, JsonParser.parseString(json))));
        }
    }
}
