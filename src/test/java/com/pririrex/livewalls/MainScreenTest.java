/*
 * Drives the launcher activity through Robolectric. start launches it, dismisses the first-run
 * changelog, prints the visible texts, draws the window into a PNG and checks the titles of both
 * pager pages. changelogShowsOncePerVersion checks the dialog's rows and clickable link, and that
 * neither a resume nor a relaunch shows it again. bannersOpenTheirLinks clicks the second banner
 * on page 1 and checks that a view intent for its link starts while the activity stays open.
 */
package com.pririrex.livewalls;

import static com.pririrex.livewalls.TestSupport.app;
import static com.pririrex.livewalls.TestSupport.idle;
import static com.pririrex.livewalls.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pririrex.livewalls.util.ThemesApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Jobs 1-3: the start, the changelog, the home banners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    /** Launches the manifest's launcher activity as the phone does. */
    private static ActivityController<Activity> launch() throws Exception {
        // Resolving the launcher intent tests whichever activity the manifest declares, not a
        // fixed class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        String name = app().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<Activity> activityClass = (Class<Activity>) Class.forName(name);
        // setup() takes the activity through create, start, resume and becoming visible.
        ActivityController<Activity> controller = Robolectric.buildActivity(activityClass, launcher).setup();
        idle();
        return controller;
    }

    /** The README's start command: prints the screen's texts and saves target/screenshot-main.png. */
    @Test
    public void start() throws Exception {
        assertTrue(app() instanceof ThemesApplication);
        Activity activity = launch().get();
        // The first launch in a test shows the changelog, which must be dismissed before the
        // screen is read.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        View decor = activity.getWindow().getDecorView();
        List<String> texts = texts(decor);
        System.out.println("Screen texts: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot-main.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("Wallpapers", activity.getTitle().toString());
        assertTrue(texts.containsAll(List.of("Wallpapers", "Ocean", "Apply", "Preview", "Rate")));

        ViewPager pager = activity.findViewById(R.id.pager);
        // Two pages because Config enables the homepage; selecting page 1 makes the page listener
        // set its title.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle();
        assertEquals("Home", activity.getTitle().toString());
    }

    @Test
    public void changelogShowsOncePerVersion() throws Exception {
        ActivityController<Activity> controller = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The list is reached as the parent of a row's title view.
        RecyclerView items = (RecyclerView) dialog.findViewById(R.id.title).getParent();
        assertEquals(2, items.getAdapter().getItemCount());
        TextView linked = (TextView) items.getChildAt(1);
        assertTrue(linked.getText().toString().contains("see them all"));
        // A movement method is what makes the links in this row respond to taps.
        assertNotNull(linked.getMovementMethod());
        dialog.dismiss();

        ShadowDialog.reset();
        // Pause and resume repeat the lifecycle in the same process, and the stored version keeps
        // the dialog away; a relaunch after destroy must not show it either.
        controller.pause().resume();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannersOpenTheirLinks() throws Exception {
        Activity activity = launch().get();
        ShadowDialog.getLatestDialog().dismiss();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        View more = activity.findViewById(R.id.moreApps);
        assertEquals(View.VISIBLE, more.getVisibility());
        RecyclerView banners = ((View) more.getParent()).findViewById(android.R.id.list);
        assertEquals(2, banners.getAdapter().getItemCount());
        // Row 1 is the second banner; its click must start a view intent without finishing the
        // activity.
        banners.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/", opened.getDataString());
        assertFalse(activity.isFinishing());
    }
}
