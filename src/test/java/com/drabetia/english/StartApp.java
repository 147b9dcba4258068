/*
 * Starts the app's launcher activity under Robolectric with native graphics, then prints the
 * visible texts of the latest dialog and of the activity window, and saves the window as a PNG.
 * When the config.file property is set, a local proxy serves that file as the configuration before
 * the activity starts.
 */
package com.drabetia.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetia.english.config.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would, prints the texts on screen and writes a screenshot to
 * target/screenshot.png. Run with: mvn -q test -Dtest=StartApp, and with
 * -Dconfig.file=stubs/com/drabetia/english/config/sample.txt to serve the app a configuration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.setUp();
        String config = System.getProperty("config.file");
        if (config != null) {
            // Both configuration hosts get the same file. Port 0 picks a free port, and useAsProxy
            // must run before the activity is built so that its requests go through the server.
            new ConfigServer(0, Map.of("primary-config.example", Paths.get(config), "primary-host.example", Paths.get(config))).useAsProxy();
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity matching the launcher intent. The get(0) throws if the package
        // declares none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Waits for the Phrasebook's configuration to complete before the main looper is drained,
        // so the screen is read after it.
        if (activity instanceof Phrasebook) ((Phrasebook) activity).configuration.join();
        // Runs the tasks posted to the main looper, such as broadcasts or dialogs shown after
        // setup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the most recently shown dialog is printed. This is null when none was shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) print(dialog.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        print(root);
        // The decor view must already be laid out by setup(). A zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screenshot.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
     * with its whole subtree, and empty texts print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
