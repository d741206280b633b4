/*
 * Launches the app's launcher activity inside Robolectric from a single test method, optionally
 * after copying a profile file into the app's external files directory as UserCustom.ini. It runs
 * the main looper until idle so posted startup work settles. It then prints the visible texts and
 * spinner selections of the window's view tree depth-first, renders the decor view into a bitmap
 * and saves it as target/home.png.
 */
package com.teltator.cod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The start command (not part of the test run): mvn -B test -Dtest=StartHome -Dprofile=FILE.
 * Copies the optional profile to where the app reads it, launches the manifest's launcher activity,
 * prints the texts the screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartHome {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty default means no -Dprofile was given, so the app starts without a copied
        // profile.
        String profile = System.getProperty("profile", "");
        if (!profile.isEmpty()) {
            File target = new File(app.getExternalFilesDir(null), "UserCustom.ini");
            // Files.copy does not create parent directories, and REPLACE_EXISTING lets a rerun
            // overwrite an earlier copy.
            target.getParentFile().mkdirs();
            Files.copy(Paths.get(profile), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("profile " + profile + " -> " + target);
        }

        // Finds the launcher activity through the manifest instead of naming a class, then pins
        // the intent to that exact component.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(launcher.packageName, launcher.name);
        // setup() drives the activity through create, start, resume and visible, so the window is
        // laid out before it is read.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), intent).setup().get();
        // Runs messages posted during startup, such as fragment transactions, before the tree is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.name);
        print(decor);

        // The decor's size follows the w360dp-h760dp qualifiers, and NATIVE graphics mode makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Views that are invisible or gone are skipped along with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) return;
        // Spinner is a ViewGroup, so it is checked first and prints its selected item in brackets
        // instead of walking its children.
        if (view instanceof Spinner) {
            System.out.println("  [" + ((Spinner) view).getSelectedItem() + "]");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
