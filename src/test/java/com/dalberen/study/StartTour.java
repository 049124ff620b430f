/*
 * Walks a first run from the launcher through the guide, home and the city list, then back to
 * home, rendering with Robolectric's native graphics. For each screen it prints the visible texts
 * and writes a numbered PNG under target/screens. tour starts each screen from the Intent the
 * previous one launched. show draws the whole window, and collect walks its view tree.
 */
package com.dalberen.study;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the launcher on a first run, the guide, home, the city list where a city is
 * picked, and home again; it prints what each screen shows and saves a PNG of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour extends AppTest {

    /**
     * Counts screenshots so the file names sort in visiting order, starting at 01.
     */
    private int shot;

    @Test
    public void tour() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        show(splash);
        // Moves the main looper's clock on 1.5 s so that work the splash posted with a delay up to
        // then runs; here that work starts the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        GuideActivity guide = start(GuideActivity.class, next(splash));
        show(guide);
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(3, false);
        show(guide);
        click(guide, R.id.guide_enter_btn);

        // A controller is kept so that home can be paused and resumed after the city is picked.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next(guide)).setup();
        show(home.get());

        CityListActivity cities = start(CityListActivity.class, next(home.get()));
        ListView list = (ListView) cities.findViewById(R.id.list);
        waitForRows(list, 10);
        show(cities);
        int row = list.getAdapter().getCount() - 1;
        clickRow(list, row);

        // Pausing and resuming makes home run onResume again after the city pick, before it is
        // shown a second time.
        home.pause().resume();
        waitFor(() -> true);
        show(home.get());
    }

    private void show(Activity activity) throws Exception {
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + ":" + texts);
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // %02d pads to two digits, so the third shot, the guide on its last page, is saved as
        // 03-GuideActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews add nothing; buttons are TextViews too, so their labels appear in the
        // printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
