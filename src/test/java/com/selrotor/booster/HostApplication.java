package com.selrotor.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Robolectric as the app's host: OptimizerApplication running as one of the app's processes (the
 * main one here, :work in Work), with the other process's content providers installed first, as
 * a device starts that process when one of them is asked, and binds to the app's services
 * answered as a device answers them. Robolectric has one process, installs only the providers of
 * the process it runs and creates no service on a bind.
 */
public class HostApplication extends OptimizerApplication {

    /** The app's :work process. */
    public static class Work extends HostApplication {
        @Override
        protected String processSuffix() {
            return ":work";
        }
    }

    protected String processSuffix() {
        return "";
    }

    /** The system property naming where the start command keeps the app's data between starts. */
    static final String KEEP = "booster.keep";

    @Override
    protected void attachBaseContext(Context base) {
        ShadowApplication.setProcessName(base.getPackageName() + processSuffix());
        if (System.getProperty(StartCommand.ARGS) != null) {
            // The start command's device: its clock reads the time of day and runs on with the
            // app's time, and an alarm goes off when that clock reaches it.
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            ShadowAlarmManager.setAutoSchedule(true);
        }
        if (System.getProperty(KEEP) != null) {
            // The data an earlier start left on the device, there before the app starts.
            copy(Paths.get(System.getProperty(KEEP)), base.getDataDir().toPath());
        }
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Robolectric runs the main looper itself: the crash guard's nested Looper.loop() on the
        // main thread would block it for good, so the guard counts as installed.
        ReflectionHelpers.setStaticField(CrashGuard.class, "mainLooperGuarded", true);
        try {
            PackageInfo app = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_SERVICES);
            for (ServiceInfo service : app.services) {
                ComponentName component = new ComponentName(getPackageName(), service.name);
                shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent().setComponent(component), component, new ServiceBinder(service.name));
            }
            ProviderInfo[] providers = app.providers;
            for (ProviderInfo info : providers) {
                String process = info.processName == null ? getPackageName() : info.processName;
                if (!process.equals(getPackageName() + processSuffix())) {
                    Robolectric.setupContentProvider(
                            Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (System.getProperty(StartCommand.CONFIG) != null) {
            cacheRemoteConfig();
        }
        super.onCreate();
    }

    /**
     * An earlier fetch of the remote config, cached where RemoteConfig keeps it, as on a device
     * that fetched before this start: the start command's --config values are read at start.
     */
    private void cacheRemoteConfig() {
        try (InputStream in = new URL(System.getProperty("booster.config.url") + "/remote_config").openStream()) {
            Files.copy(in, new File(getFilesDir(), "remote_config.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies a folder's files into another, over what is there. */
    static void copy(final Path from, final Path to) {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * What a bind to one of the app's services gets: the device creates the service on the
     * first bind and hands on what its onBind returns; here the service is created on the first
     * call through the binder.
     */
    static final class ServiceBinder extends Binder {
        private final String serviceClass;
        private IBinder binder;

        ServiceBinder(String serviceClass) {
            this.serviceClass = serviceClass;
        }

        private synchronized IBinder binder() {
            if (binder == null) {
                try {
                    Class<? extends Service> type = Class.forName(serviceClass).asSubclass(Service.class);
                    Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), serviceClass);
                    // Created without running the main looper: the bind that asks may be one of
                    // the messages that running it would deliver again.
                    ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
                    ReflectionHelpers.callInstanceMethod(controller, "attach");
                    controller.get().onCreate();
                    binder = controller.get().onBind(intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                if (binder == null) {
                    binder = new Binder();
                }
            }
            return binder;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return binder().queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return binder().transact(code, data, reply, flags);
        }
    }
}
