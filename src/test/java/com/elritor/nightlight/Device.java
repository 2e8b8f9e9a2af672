package com.elritor.nightlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.arch.core.internal.FastSafeIterableMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStoreBillingStandIn;
import com.elritor.nightlight.globals.App;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part for the app under Robolectric, and nothing of the app's: a fresh
 * process (the app's singletons start empty and App.onCreate runs on them), the content providers
 * from the libraries' manifests, media info for MediaPlayer, Google Play's billing service (the
 * stand-in), the stubs/ servers, and time passing on the main looper while the network answers.
 */
public final class Device {

    public static final int WS_PORT = 8089;
    public static final int CDN_PORT = 8090;
    public static final int TRACK_MS = 60000;

    private static Process ws;
    private static Process cdn;

    private Device() {
    }

    /** Starts the web service and CDN replacements once for this JVM; they stop with it. */
    public static synchronized void startServers() {
        if (ws == null) ws = startServer("ws", WS_PORT, Map.of());
        if (cdn == null) cdn = startServer("cdn", CDN_PORT, Map.of());
    }

    /** Restarts the web service replacement with other settings (e.g. FORCE_VERSION). */
    public static synchronized void restartWs(Map<String, String> env) {
        if (ws != null) stop(ws);
        ws = startServer("ws", WS_PORT, env);
    }

    public static synchronized void stopServers() {
        if (ws != null) stop(ws);
        if (cdn != null) stop(cdn);
        ws = cdn = null;
    }

    private static Process startServer(String role, int port, Map<String, String> env) {
        try {
            new File("target").mkdirs();
            ProcessBuilder builder = new ProcessBuilder("python3", "stubs/server.py", role, String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(new File("target/stub-" + role + ".log"));
            builder.environment().putAll(env);
            Process process = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 200; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    return process;
                } catch (Exception notYet) {
                    Thread.sleep(25);
                }
            }
            throw new IllegalStateException(role + " did not start");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void stop(Process process) {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Boots the app as a new process would, with Google Play answering through the given billing
     * service, and returns the application.
     */
    public static App boot(IInAppBillingService.Stub billing) {
        for (String[] field : new String[][]{
                {"com.elritor.nightlight.helpers.HUser", "mInstance"},
                {"com.elritor.nightlight.helpers.HSounds", "mInstance"},
                {"com.elritor.nightlight.helpers.sound.managers.MSoundPlayback", "mInstance"},
                {"com.elritor.nightlight.ws.managers.MRequest", "mrequest_instance"},
                {"com.elritor.nightlight.utils.UFile", "WORKING_DIR"},
                {"com.squareup.picasso.Picasso", "singleton"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"}}) {
            setField(null, field[0], field[1], null);
        }
        com.elritor.nightlight.gpstore.CSkus.resetAll();
        LifecycleOwner process = ProcessLifecycleOwner.get();
        setField(process, ProcessLifecycleOwner.class.getName(), "mStartedCounter", 0);
        setField(process, ProcessLifecycleOwner.class.getName(), "mResumedCounter", 0);
        setField(process, ProcessLifecycleOwner.class.getName(), "mPauseSent", true);
        setField(process, ProcessLifecycleOwner.class.getName(), "mStopSent", true);
        // the earlier process's observers go with it, and the new one has no activity started yet
        setField(process.getLifecycle(), LifecycleRegistry.class.getName(), "mObserverMap", new FastSafeIterableMap<>());
        setField(process.getLifecycle(), LifecycleRegistry.class.getName(), "mState", Lifecycle.State.CREATED);

        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        Intent bind = new Intent(PlayStoreBillingStandIn.ACTION).setPackage(PlayStoreBillingStandIn.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PlayStoreBillingStandIn.PACKAGE, "Billing"), billing);
        return app;
    }

    public static App boot() {
        return boot(new PlayStoreBillingStandIn());
    }

    /** Lets time pass on the main looper until the condition holds; false when it never does. */
    public static boolean pump(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    public static void pump(long fakeMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fakeMs));
    }

    /** Waits for the app to start an activity and returns its intent, or null. */
    public static Intent nextStarted(long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        pump(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object target, String className, String name, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
