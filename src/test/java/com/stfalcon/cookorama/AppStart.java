/*
 * Launches the app the way a launcher would, by resolving the manifest's launcher intent instead
 * of naming an activity. It then waits until the catalog grid has cells whose images have loaded.
 * It prints the server URL, the toolbar title, the drawer entries and the category titles to
 * standard output. Finally it draws the whole window into a PNG with native graphics, so the file
 * shows what a user would see.
 */
package com.stfalcon.cookorama;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in server and the app from the manifest's
 * launcher activity, prints what the main screen shows and writes target/screenshot-main.png.
 * Not part of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without this, the first-run dialogs would show on top of the main screen.
        skipFirstRunDialogs();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher component's class is loaded by name, so the activity built is whichever one
        // the manifest marks as the launcher.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        final GridView grid = grid(activity);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Cells alone are not enough: every visible cell's image view must also hold a
                // drawable, or the screenshot would show empty tiles.
                return grid.getChildCount() > 0 && imagesShown(grid);
            }
        });
        // lets the images' fade-in end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Server: " + SERVER.url());
        System.out.println("Action bar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer_menu);
        // Footer views are subtracted from the adapter's count so that only menu items are
        // printed; Settings and Share are read separately below.
        for (int i = 0; i < drawer.getAdapter().getCount() - drawer.getFooterViewsCount(); i++) {
            System.out.println("Drawer: " + drawer.getAdapter().getItem(i));
        }
        System.out.println("Drawer: " + text(activity, R.id.tv_settings));
        System.out.println("Drawer: " + text(activity, R.id.tv_share));
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Category: " + text(grid.getChildAt(i), R.id.tv_title));
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at the xhdpi qualifier (2 px per dp),
        // the 360x640 dp screen from AppTest is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        File png = new File("target/screenshot-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static boolean imagesShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Returns false at the first cell without a drawable; an empty grid counts as shown,
            // which is why the caller also requires children.
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.iv_image)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
