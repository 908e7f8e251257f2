package com.selrotor.booster;

import static com.selrotor.booster.StartTest.next;
import static com.selrotor.booster.StartTest.open;
import static com.selrotor.booster.StartTest.shown;
import static com.selrotor.booster.StartTest.sidebar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.module.gameboost.GameBoostPopActivity;
import com.bridazo.test.module.smartlocker.wallpaper.WallpaperInfo;
import com.selrotor.booster.stubserver.StubServer;
import com.talsaria.nativegamecenter.libnativegamecenter.GameListActivity;

import net.vallara.feast.ui.FeastActivity;
import net.vallara.feast.ui.FeastView;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Game boost (job 19), the game center (job 20) and wallpapers (job 23), each from where the app
 * opens it, and the rules of the game list and the game center's error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    static final StubServer SERVER;
    private final Application app = RuntimeEnvironment.getApplication();

    static {
        try {
            SERVER = StubServer.start();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Test
    public void gameBoosterAddsAnAppAndLaunchesIt() throws Exception {
        installApp("com.example.racer", false, 0);
        sidebar(Robolectric.buildActivity(HomeActivity.class).setup().get(), 7);
        ActivityController<?> booster = Robolectric.buildActivity(CardListActivity.class, next(CardListActivity.class)).setup();
        shown(booster.get(), app.getString(R.string.r8)).performClick();
        shown(open(next(GameBoostAppListActivity.class)), "com.example.racer").performClick();
        assertTrue(GameBoostProvider.getAllGameBoostInfo()[1].containsKey("com.example.racer"));

        // A music app runs in the background: the Game Box stops it before the game starts.
        installApp("com.example.music", false, 0);
        RunningAppProcessInfo music = new RunningAppProcessInfo("com.example.music", 0, new String[]{"com.example.music"});
        music.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(music));
        booster.pause().resume();
        shown(booster.get(), "com.example.racer").performClick();
        open(next(GameBoostPopActivity.class));
        assertEquals("com.example.racer", next(null).getComponent().getPackageName());
        assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
        assertEquals(1, GameBoostProvider.getAllGameBoostInfo()[0].get("com.example.racer"));
    }

    @Test
    public void gameCenterPlaysAGameOfTheFeastList() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.fb).performClick();
        open(next(GameListActivity.class)).findViewById(R.id.root_view).performClick();
        Intent game = next(FeastActivity.class);
        assertEquals(19, game.getIntExtra("EXTRA_CPID", 0));
        Activity feast = open(game);
        FeastView view = (FeastView) ((ViewGroup) feast.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(SERVER.baseUrl() + "/gamecenter/play/19", shadowOf(view.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void wallpaperIsDownloadedCroppedAndSet() throws Exception {
        // The offer comes from the config service, the stub server: forest is its first normal one.
        RemoteConfig.refresh();
        until(() -> !ReflectionHelpers.<Boolean>getStaticField(RemoteConfig.class, "fetching"));
        sidebar(Robolectric.buildActivity(HomeActivity.class).setup().get(), 24);
        Activity wallpapers = open(next(WallpaperMainActivity.class));
        // The grid comes back after a visit to the Mine tab.
        wallpapers.findViewById(R.id.ai2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        wallpapers.findViewById(R.id.bd5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> wallpapers.findViewById(R.id.bcz) != null);
        wallpapers.findViewById(R.id.bcz).performClick();
        Activity crop = open(next(CropWallpaperActivity.class));
        until(() -> ReflectionHelpers.getField(crop, "imageLoaded"));
        crop.findViewById(R.id.bb_).performClick();
        open(next(WallpaperPreviewActivity.class)).findViewById(R.id.wallpaper_preview_apply).performClick();
        next(WallpaperMainActivity.class);

        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("forest", WallpaperCache.getCurrentWallpaperId());
        assertTrue(WallpaperUtils.getWallpaperFile("forest").isFile());
    }

    @Test
    public void hotWallpaperPagerKeepsEachPageWhenSwipedBack() throws Exception {
        RemoteConfig.refresh();
        until(() -> !ReflectionHelpers.<Boolean>getStaticField(RemoteConfig.class, "fetching"));
        List<WallpaperInfo> hot = WallpaperUtils.getOnlineWallpapers(true);
        Activity wallpapers = Robolectric.buildActivity(WallpaperMainActivity.class).setup().get();
        ViewPager pager = wallpapers.findViewById(R.id.wallpaper_banner_pager);
        int first = pager.getCurrentItem();
        // One page on, then back to the first and on to the last wallpaper, the page before it.
        pager.setCurrentItem(first + 1, false);
        pager.setCurrentItem(first, false);
        pager.setCurrentItem(first - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        String last = String.valueOf(hot.get(hot.size() - 1).popularity);
        boolean inPager = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView popularity = pager.getChildAt(i).findViewById(R.id.a9w);
            inPager |= popularity != null && last.equals(popularity.getText().toString());
        }
        assertTrue(inPager);
    }

    @Test
    public void firstSessionListsTheInstalledGamesOnce() throws Exception {
        installApp("com.example.chess", true, 0);
        installApp("com.example.notes", false, 0);
        // Before Android 8 a game said so through a flag.
        installApp("com.example.golf", false, ApplicationInfo.FLAG_IS_GAME);
        // What the session manager sends when the app's first session starts.
        app.sendBroadcast(new Intent("hs.app.session.SESSION_START").setPackage(app.getPackageName()));
        until(() -> !GameBoostProvider.isFirstInit());
        Map<?, ?> listed = GameBoostProvider.getAllGameBoostInfo()[1];
        assertTrue(listed.containsKey("com.example.chess"));
        assertTrue(listed.containsKey("com.example.golf"));
        assertFalse(listed.containsKey("com.example.notes"));
        assertFalse(GameBoostChecker.isGame("com.example.notes"));
        GameBoostProvider.addGameBoostApp("com.example.notes");
        assertTrue(GameBoostChecker.isGame("com.example.notes"));

        // Later sessions leave the user's list as it is.
        GameBoostProvider.removeGameBoostApp("com.example.chess");
        GameBoostChecker.onSessionStart();
        Thread.sleep(300);
        assertFalse(GameBoostProvider.getAllGameBoostInfo()[1].containsKey("com.example.chess"));
    }

    @Test
    @Config(application = HostApplication.Work.class)
    public void gameBoostHintShowsAgainOnALaterDay() throws Exception {
        // Yesterday the hint was shown three times, the most a day allows.
        InterProcessPreferences prefs = InterProcessPreferences.create(app, "optimizer_game_boost_controller");
        prefs.putLong("PREF_KEY_FIRST_TOAST_TIME_IN_ONE_DAY", System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        prefs.putInt("PREF_KEY_TOAST_SHOW_COUNT", 3);
        installApp("com.example.kart", true, 0);
        TopAppMonitor.getInstance().setInterval(1_000L, "GameTest");
        HostDevice.toFront("com.example.kart");
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.re),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.u0)).getText().toString());
    }

    @Test
    public void gameCenterClosesAGameTheFeastListDoesNotName() {
        Intent unknown = new Intent(app, FeastActivity.class).putExtra("EXTRA_CPID", 999);
        assertTrue(Robolectric.buildActivity(FeastActivity.class, unknown).setup().get().isFinishing());
    }

    /** Runs the app for up to 30 s of its time until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        // Asked once a round: a condition may take what it checks (a started activity).
        boolean done = condition.call();
        for (int i = 0; i < 300 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            done = condition.call();
        }
        assertTrue(done);
    }

    /** Installs an app with a launcher entry, labelled with its package name. */
    private void installApp(String packageName, boolean game, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.category = game ? ApplicationInfo.CATEGORY_GAME : ApplicationInfo.CATEGORY_UNDEFINED;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // On a device the install broadcast drops the app's cached app list.
        ReflectionHelpers.setStaticField(AppNameProvider.class, "instance", null);
    }
}
