package com.selrotor.booster;

import static com.selrotor.booster.StartTest.idle;
import static com.selrotor.booster.StartTest.next;
import static com.selrotor.booster.StartTest.open;
import static com.selrotor.booster.StartTest.shown;
import static com.selrotor.booster.StartTest.sidebar;
import static com.selrotor.booster.StartTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings (job 26), language (job 27) and permission guidance (job 28): the sidebar's settings
 * list, its language picker, and the special-access requests that wait for the user's grant.
 */
@RunWith(RobolectricTestRunner.class)
// A phone's height, so the settings list shows its sections down to Privacy without scrolling.
@Config(qualifiers = "h640dp")
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sidebarSettingsSwitchesTheOrganizerOn() throws Exception {
        listenerAccess(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        sidebar(home, 14);
        Activity settings = open(next(RecyclerListActivity.class));
        // The organizer starts on; it acts only once it has notification access.
        shown(settings, app.getString(R.string.ez)).performClick();
        assertFalse(JunkDataRepository.isOrganizerEnabled());
        shown(settings, app.getString(R.string.ez)).performClick();

        assertTrue(JunkDataRepository.isOrganizerEnabled());
        next(NotificationOrganizerActivity.class);
    }

    @Test
    public void aReminderIsTurnedOffInSettings() throws Exception {
        Activity settings = Robolectric.buildActivity(RecyclerListActivity.class).setup().get();
        shown(settings, "Reminders").performClick();
        open(next(NotificationSettingsActivity2.class)).findViewById(R.id.b1k).performClick();
        assertFalse(AppSettingsPrefs.getNotificationJunkSwitch(app));
    }

    @Test
    public void pickedLanguageIsStoredAppliedAndShown() throws Exception {
        ActivityController<RecyclerListActivity> settings = Robolectric.buildActivity(RecyclerListActivity.class).setup();
        shown(settings.get(), "Language").performClick();
        Activity picker = open(next(LanguageSelectActivity.class));
        ListView list = picker.findViewById(R.id.b0u);
        int german = Arrays.asList(app.getResources().getStringArray(R.array.g)).indexOf("Deutsch");
        list.setSelection(german);
        idle(1);
        // Picked by a tap where its row shows, as a user picks it.
        tap(list.getChildAt(german - list.getFirstVisiblePosition()));
        idle(1);

        assertTrue(picker.isFinishing());
        assertEquals("de", LanguageUtils.getLanguageCode());
        assertEquals(Locale.GERMAN, app.getResources().getConfiguration().getLocales().get(0));
        Activity shownBefore = settings.get();
        settings.pause().stop().restart().resume();
        idle(1);
        // Back on screen, the settings list recreates itself in the new language.
        assertNotSame(shownBefore, settings.get());
        shown(settings.get(), "Deutsch");
        shown(settings.get(), "Sprache");
    }

    @Test
    public void homeComesBackWithItsBannerInEachLanguagePickedInARun() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        GameTest.until(() -> ((ViewGroup) home.get().findViewById(R.id.a2u)).getChildCount() > 0);
        for (String language : new String[]{"de", "fr"}) {
            LanguageUtils.setLanguage(language);
            idle(1);
            // Back on screen, the home screen recreates itself, its banner too.
            home.pause().stop().restart().resume();
            GameTest.until(() -> ((ViewGroup) home.get().findViewById(R.id.a2u)).getChildCount() > 0);
        }
        shown(home.get(), "Nettoyage");
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseFollowsTheStoredCountry() {
        // With no choice, Chinese outside CN and HK is shown as Hong Kong's traditional Chinese.
        assertEquals(new Locale("zh", "HK"), LanguageUtils.applyLocale());
        assertEquals("繁體中文", LanguageUtils.getLanguageDisplayName(LanguageUtils.getLanguageCode()));
        LanguageUtils.setLanguageAndCountry("zh", "CN");
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
        assertEquals("中文", LanguageUtils.getLanguageDisplayName("zh"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void euUserIsAskedOnFirstStartAndTheAnswerIsKept() throws Exception {
        Intent launch = new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_STARTED_FROM_ENTER_ACTIVITY, true);
        Robolectric.buildActivity(HomeActivity.class, launch).setup();
        open(next(GdprActivity.class)).findViewById(R.id.atz).performClick();
        assertEquals(GdprState.ACCEPTED, GdprManager.getState());
        // Accepting lets the app register its settings items.
        GameTest.until(() -> !ItemRepository.getInstance().getItems().isEmpty());

        Robolectric.buildActivity(HomeActivity.class, new Intent(launch)).setup();
        idle(3);
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(started.getComponent() != null && GdprActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void sizeSortAsksForUsageAccessAndComesBackWhenGranted() throws Exception {
        usageAccess(AppOpsManager.MODE_IGNORED);
        // The monitor lives as long as the process; Robolectric drops its op watcher after each test.
        ReflectionHelpers.callInstanceMethod(UsageAccessMonitor.getInstance(), "watchUsageAccess");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fu).performClick();
        SettingsActivity manager = (SettingsActivity) open(next(SettingsActivity.class));
        manager.findViewById(R.id.a65).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.z4).performClick();
        // Without the overlay permission the hint on what to turn on shows as a screen of its own.
        assertFalse(open(next(PermissionHintActivity.class)).isFinishing());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next(null).getAction());

        grantUsageAccess();
        next(SettingsActivity.class);
        assertEquals(app.getString(R.string.l7), ShadowToast.getTextOfLatestToast());
        assertTrue(manager.findViewById(R.id.a65).isSelected());
    }

    @Test
    public void organizerSwitchWaitsTwoMinutesForListenerAccess() throws Exception {
        Activity settings = Robolectric.buildActivity(RecyclerListActivity.class).setup().get();
        // Off (it starts on), then on again, which needs the access.
        shown(settings, app.getString(R.string.ez)).performClick();
        shown(settings, app.getString(R.string.ez)).performClick();
        next(PermissionHintActivity.class);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", next(null).getAction());
        idle(60);
        listenerAccess(true);
        idle(3);
        assertTrue(JunkDataRepository.isOrganizerEnabled());

        shown(settings, app.getString(R.string.ez)).performClick();
        listenerAccess(false);
        shown(settings, app.getString(R.string.ez)).performClick();
        idle(130);
        listenerAccess(true);
        idle(3);
        assertFalse(JunkDataRepository.isOrganizerEnabled());
    }

    @Test
    public void storageGuidesAskBeforeTheFeaturesThatReadFiles() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.e1).performClick();
        Activity guide = open(next(PermissionRequestActivity.class));
        assertEquals(app.getString(R.string.pl), ((TextView) guide.findViewById(R.id.a6n)).getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        guide.onRequestPermissionsResult(0, new String[0], new int[0]);
        // The grant brings back the screen that asked.
        next(HomeActivity.class);

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeatureLauncher.startJunkClean(home);
        next(StoragePermissionActivity.class);
    }

    private void listenerAccess(boolean granted) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                granted ? new ComponentName(app, "x.Listener").flattenToString() : "");
    }

    /**
     * The system tells each watcher of the op afterwards, as a device does; Robolectric would call
     * them while walking its list, which breaks when one stops watching.
     */
    private void grantUsageAccess() {
        Map<AppOpsManager.OnOpChangedListener, ?> watchers = ReflectionHelpers.getStaticField(ShadowAppOpsManager.class, "appOpListeners");
        List<AppOpsManager.OnOpChangedListener> told = new ArrayList<>(watchers.keySet());
        watchers.clear();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        for (AppOpsManager.OnOpChangedListener watcher : told) {
            watcher.onOpChanged(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getPackageName());
        }
    }

    private void usageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }
}
