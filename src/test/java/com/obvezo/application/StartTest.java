/*
 * Runs the app's start inside Robolectric and reports what ends up on screen. start() wraps
 * launch() with the backend server, so the server is stopped even when the launch fails. launch()
 * checks the Application and the icon font, grants the manifest's permissions and builds the
 * activity from the system properties, parsing the extras with intent(). It then pumps the main
 * looper so background work can post back, prints the visible texts and any toast, and saves a PNG
 * through save(). A failure during setup is rethrown only after that, so a broken start still
 * leaves its texts and its picture.
 */
package com.obvezo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.typeface.ITypeface;
import com.obvezo.application.iconics.CommunityMaterial;
import com.obvezo.application.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, the way a launcher does it: Robolectric creates the Application from the manifest (App →
 * AppManager.init) with the backend stand-in running, then the activity is launched, its screen's texts are printed and its picture is saved
 * as target/start-<activity>.png. Start another activity with extras as `am start` takes them:
 * mvn -B -q test -Dtest=StartTest -Dstart.activity=com.x.SomeActivity -Dstart.extras="-d file:///a.txt --es k v --el id 3"
 * (-a action, -d data uri, --es string, --ei int, --el long, --ez boolean).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        // the app's own backend (config, notifications) from stubs/, at the address surefire gives obvezo.apiUrl
        com.obvezo.application.backend.Backend.startServer();
        try {
            launch();
        } finally {
            com.obvezo.application.backend.Backend.stopServer();
        }
    }

    private void launch() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppManager manager = AppManager.getInstance();
        // The Application built from the manifest must be the same one AppManager was initialised
        // with.
        assertSame(app, manager.getApplication());
        ITypeface font = Iconics.findFont(app, "cmd");
        Paint paint = new Paint();
        paint.setTypeface(font.getTypeface(app));
        // Every icon constant must map to a glyph in the loaded font; a missing character fails
        // with that icon's name as the message.
        for (CommunityMaterial.Icon icon : CommunityMaterial.Icon.values()) {
            assertTrue(icon.name(), paint.hasGlyph(String.valueOf(icon.getCharacter())));
        }

        // installed as `adb install -g` does: the runtime permissions that the manifest asks for are granted
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        org.robolectric.Shadows.shadowOf(app).grantPermissions(asked);
        // MainActivity is used when start.activity is not set.
        Class<?> type = Class.forName(System.getProperty("start.activity", MainActivity.class.getName()));
        Intent intent = intent(new Intent(app, type), System.getProperty("start.extras", ""));
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type.asSubclass(Activity.class), intent);
        Throwable stopped = null;
        // A failure during setup is kept rather than thrown, so the screen's state up to that
        // point can still be printed and saved.
        try {
            controller.setup();
        } catch (RuntimeException e) {
            stopped = e;
        }
        // the screen's background work (the reader lays pages out on its own thread) posts back to the main thread
        for (int i = 0; i < 30; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        // The activity's theme resource must be the one AppManager reports as the app theme.
        assertEquals(manager.getAppThemeId(), shadowThemeRes(activity));
        System.out.println("== " + type.getName() + " on screen:");
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target/start-" + type.getSimpleName() + ".png");
        save(decor, png);
        System.out.println("== picture: " + png.getAbsolutePath());
        if (stopped != null) {
            // Walks to the innermost cause for the printed line, while the AssertionError still
            // carries the whole chain.
            Throwable cause = stopped;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("== the start stopped at: " + cause);
            throw new AssertionError(stopped);
        }
    }

    private static int shadowThemeRes(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity).callGetThemeResId();
    }

    private static Intent intent(Intent intent, String args) {
        // Blank input gives no tokens; otherwise tokens are split on runs of whitespace, so no
        // value can contain a space.
        String[] a = args.trim().isEmpty() ? new String[0] : args.trim().split("\\s+");
        for (int i = 0; i < a.length; i++) {
            // Each flag takes the next one or two tokens by pre-incrementing i; for example, "--el
            // id 3" puts the long 3 under "id" and leaves i on "3". A flag without its value runs
            // past the array end.
            switch (a[i]) {
                case "-a": intent.setAction(a[++i]); break;
                case "-d": intent.setData(Uri.parse(a[++i])); break;
                case "--es": intent.putExtra(a[++i], a[++i]); break;
                case "--ei": intent.putExtra(a[++i], Integer.parseInt(a[++i])); break;
                case "--el": intent.putExtra(a[++i], Long.parseLong(a[++i])); break;
                case "--ez": intent.putExtra(a[++i], Boolean.parseBoolean(a[++i])); break;
                // An unknown token, including a stray value, stops the run with its text in the
                // message.
                default: throw new IllegalArgumentException("start.extras: " + a[i]);
            }
        }
        return intent;
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its children; the walk is depth
        // first and prints only non-empty TextView texts.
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

    private static void save(View view, File file) throws Exception {
        // A view that was never laid out falls back to the display size.
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        // A zero width means no layout has happened yet, so the view is measured and laid out at
        // exactly that size before it is drawn.
        if (view.getWidth() == 0) {
            // a start that stopped before the first layout: lay the window out as it stands
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        // ARGB_8888 keeps alpha; PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates target/ when it is missing; if that fails, the FileOutputStream below throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
