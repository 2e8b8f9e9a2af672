package com.elritor.nightlight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elritor.nightlight.globals.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would from its launcher icon, with Robolectric as the device: the
 * stubs/ servers start, the manifest's launcher activity opens and every screen the app itself
 * opens follows, each drawn to target/screens/. No screen is driven.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.startServers();
        try {
            App app = Device.boot();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screen = 1; intent != null && screen <= 4; screen++) {
                Activity activity = Device.launch(intent).get();
                String name = activity.getClass().getSimpleName();
                Device.pump(1500);
                Device.pump(() -> false, 500);
                Device.pump(100);
                save(activity, String.format("%d-%s", screen, name));
                System.out.println("START :: reached " + name
                        + (activity.getClass().getName().equals(app.getPackageName() + ".ui.activities.AMain_") ? " (home screen)" : ""));
                intent = Device.nextStarted(8000);
            }
        } finally {
            Device.stopServers();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START :: screen " + file.getPath());
    }
}
