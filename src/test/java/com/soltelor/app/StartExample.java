/*
 * Drives the app's start as a single Robolectric test. It builds the first intent from system
 * properties or the manifest launcher, then builds each activity in turn from the intent the
 * previous one started, for at most five rounds. It stops at an implicit intent or when nothing
 * more is started. The last activity built has its texts printed and its decor view drawn into a
 * PNG.
 */
package com.soltelor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part and no more. Starts the manifest's launcher (or the activity that
 * -Dstart.activity names, with -Dstart.extras=key=value,... as string extras), lets the looper and
 * animations run, follows each activity started, then prints the screen that shows and its visible
 * texts and writes its picture to target/start-&lt;Screen&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // A name starting with a dot is taken relative to the application's package, so
            // ".ui3.MainActivity" under package p becomes "p.ui3.MainActivity".
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
            String extras = System.getProperty("start.extras", "");
            // Each pair splits at its first '=', so "a=b=c" gives key a and value "b=c". Pairs
            // without '=' are skipped, including the single empty entry an unset property yields.
            for (String kv : extras.split(",")) {
                if (kv.contains("=")) {
                    intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                }
            }
        }
        Activity shown = null;
        for (int i = 0; intent != null && i < 5; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(cls, intent).setup().get();
            // Advances the paused main looper's clock five seconds so delayed posts, such as a
            // splash screen's timed step, run before the next start is looked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(app).getNextStartedActivity();
            // An implicit intent has no component whose class could be loaded, so following stops
            // and the current activity is the one reported.
            if (intent != null && intent.getComponent() == null) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View decor = shown.getWindow().getDecorView();
        System.out.println("SCREEN: " + shown.getClass().getName());
        printTexts(decor);
        // A decor view not yet laid out reports zero size, which createBitmap rejects, so 480x800
        // is used instead.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, whose target folder must already exist
        // for the stream to open.
        File png = new File("target/start-" + shown.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PICTURE: " + png.getPath());
    }

    /**
     * Walks the view tree depth first, skipping whole subtrees that are invisible or gone. It
     * prints every non-empty TextView text indented by two spaces, buttons and edit fields
     * included, since they are TextViews too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
