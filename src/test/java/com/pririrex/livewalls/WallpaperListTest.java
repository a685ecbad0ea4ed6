/*
 * Tests the main wallpaper list under Robolectric: the order and texts of the cards, applying a
 * card and the analytics event it logs, opening the preview for pro cards, the review link, and
 * adding and removing the user's own videos. VideoProvider serves picked videos from files in the
 * cache dir, so deleting a file makes its content URI unplayable. Several tests call
 * TestSupport.newProcess and start again to check what survives only through saved data. The tall
 * screen qualifier lets the RecyclerView lay out every row, since row() reads view holders that
 * exist only for laid-out rows.
 */
package com.pririrex.livewalls;

import static com.pririrex.livewalls.TestSupport.app;
import static com.pririrex.livewalls.TestSupport.idle;
import static com.pririrex.livewalls.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pririrex.livewalls.util.LiveWallpaper;
import com.pririrex.livewalls.util.LiveWallpaperUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 4, 5, 10, 11, 12, 13: the wallpaper list, apply (and its analytics event), own videos, review. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class WallpaperListTest {
    /**
     * Must match the authority that pickVideo builds URIs with and the one PreviewAndBillingTest
     * registers the same provider under.
     */
    private static final String AUTHORITY = "test.videos";

    /** Serves the videos the user picks: content://test.videos/NAME, gone once its file is deleted. */
    public static class VideoProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment names a file in the cache dir; once that file is deleted, open
            // throws FileNotFoundException, which is how a vanished video is played out.
            return ParcelFileDescriptor.open(video(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is written through this provider: insert, delete and update do nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Records the events that reach Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        /**
         * Static, so the test can read what was logged without reaching the shadow instance.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Only the event name is kept; the params are ignored.
            events.add(name);
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        // Registered before any start, so content URIs of saved own videos can be opened when the
        // list loads them.
        Robolectric.setupContentProvider(VideoProvider.class, AUTHORITY);
    }

    private static File video(String name) {
        return new File(app().getCacheDir(), name);
    }

    private void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        // Dropping the dialogs shown while starting lets a test see only the dialogs its own
        // actions open.
        ShadowDialog.reset();
    }

    private RecyclerView list() {
        // The list is reached through the fab's parent, looking up android.R.id.list among its
        // views.
        return (RecyclerView) ((View) activity.findViewById(R.id.fab).getParent()).findViewById(android.R.id.list);
    }

    private View row(int position) {
        // Pending adapter changes must be laid out first; findViewHolderForAdapterPosition gives
        // null for a row that has no laid-out holder.
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the cards from LiveWallpaperUtils rather than from the screen, so it also checks
        // what was loaded or saved.
        for (LiveWallpaper card : LiveWallpaperUtils.getCards(app())) names.add(card.getName());
        return names;
    }

    @Test
    public void listShowsFreeThenProCards() {
        start();
        assertEquals(List.of("Ocean", "Forest", "Sunset", "Aurora", "Lava"), names());
        List<String> texts = texts(list());
        // Each free row shows four texts, so the three free rows fill indexes 0 to 11 and Aurora's
        // row starts at 12, with "Preview" in place of "Built-in" and "Apply".
        assertEquals(List.of("Ocean", "videos/ocean.mp4", "Built-in", "Apply"), texts.subList(0, 4));
        assertEquals(List.of("Aurora", "videos/aurora.mp4", "Preview"), texts.subList(12, 15));
        assertTrue(((android.widget.ImageView) row(0).findViewById(R.id.thumbnail)).getDrawable() != null);
    }

    @Test
    @Config(shadows = ShadowFirebaseAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
    public void applyMakesTheCardCurrentAcrossRestarts() {
        start();
        // Forest is row 1; applying it logs one set_wallpaper event and starts the live wallpaper
        // chooser for a result.
        row(1).findViewById(R.id.apply_button).performClick();
        assertEquals(List.of("set_wallpaper"), ShadowFirebaseAnalytics.events);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(app(), LiveWallpaperService.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals("Forest", LiveWallpaperUtils.getPreviewWallpaperCard().getName());

        // Only a RESULT_OK from the chooser turns the stored preview card into the current one,
        // showing "current" on its row and hiding its apply button.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(shown(row(1), R.id.current));
        assertTrue(!shown(row(0), R.id.current) && !shown(row(1), R.id.apply_button));

        // After the static state is reset, the current card is still marked, so it must be read
        // back from saved data.
        TestSupport.newProcess();
        start();
        assertTrue(shown(row(1), R.id.current));
        assertTrue(!shown(row(2), R.id.current));
    }

    @Test
    public void proCardOpensThePreviewForFreeUsers() {
        start();
        // For a user without pro, the apply button of a pro card opens the preview for a result,
        // with the card passed as the WALLPAPER_PATH extra.
        row(3).findViewById(R.id.apply_button).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("Aurora", preview.<LiveWallpaper>getParcelableExtra("WALLPAPER_PATH").getName());
    }

    @Test
    public void reviewOpensTheStorePage() {
        start();
        activity.findViewById(R.id.fab).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pririrex.livewalls", store.getDataString());
    }

    private void pickVideo(String name) throws Exception {
        // A small file is written so the provider has something to open for this name.
        Files.write(video(name).toPath(), new byte[]{0, 0, 0, 24});
        shadowOf(activity).clickMenuItem(R.id.action_add_video);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("video/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AUTHORITY + "/" + name)));
    }

    private static int savedCards() throws Exception {
        File saved = new File(app().getFilesDir(), LiveWallpaperUtils.JSON_FILE_NAME);
        // The saved file holds a JSON array with one entry per own video; the built-in cards are
        // not counted.
        return new JSONArray(new String(Files.readAllBytes(saved.toPath()))).length();
    }

    @Test
    public void ownVideosAreAddedKeptAndRemoved() throws Exception {
        start();
        pickVideo("clip1.mp4");
        pickVideo("clip2.mp4");
        assertEquals(2, savedCards());
        // One persisted URI permission is taken per picked video, and removing a video gives its
        // permission back.
        assertEquals(2, app().getContentResolver().getPersistedUriPermissions().size());
        // Own videos follow the five built-in cards, so clip1.mp4 is row 5; its texts have no
        // "Built-in".
        assertEquals(List.of("clip1.mp4", "content://test.videos/clip1.mp4", "Apply"), texts(row(5)));

        TestSupport.newProcess();
        start();
        assertEquals(List.of("Ocean", "Forest", "Sunset", "Aurora", "Lava", "clip1.mp4", "clip2.mp4"), names());

        // The menu item toggles remove mode; remove buttons appear only on own videos, and the
        // second click at the end hides them again.
        shadowOf(activity).clickMenuItem(R.id.action_remove_videos);
        assertTrue(shown(row(5), R.id.remove_button) && shown(row(6), R.id.remove_button));
        assertTrue(!shown(row(0), R.id.remove_button));
        row(5).findViewById(R.id.remove_button).performClick();
        idle();
        assertEquals(List.of("Ocean", "Forest", "Sunset", "Aurora", "Lava", "clip2.mp4"), names());
        assertEquals(1, savedCards());
        assertEquals(1, app().getContentResolver().getPersistedUriPermissions().size());

        shadowOf(activity).clickMenuItem(R.id.action_remove_videos);
        assertTrue(!shown(row(5), R.id.remove_button));
    }

    @Test
    public void aVideoThatIsGoneIsReportedAndDropped() throws Exception {
        start();
        pickVideo("clip1.mp4");
        // With the file gone, the next start cannot open the video, so the card is reported in a
        // toast and dropped from both the list and the saved file.
        assertTrue(video("clip1.mp4").delete());

        TestSupport.newProcess();
        start();
        assertEquals("clip1.mp4 can no longer be played.", TestSupport.toast());
        assertEquals(5, names().size());
        assertEquals(0, savedCards());
    }
}
