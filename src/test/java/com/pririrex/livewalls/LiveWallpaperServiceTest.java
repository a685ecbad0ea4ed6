/*
 * Checks which card the engine plays and how it plays it. Each engine is attached as the system
 * would attach it, with its preview flag chosen, and its surface is created directly. With a
 * current card and a different preview card stored, the home-screen engine must play the current
 * card looping and muted, follow visibility and drop its player when the surface goes, while the
 * preview engine must play the preview card.
 */
package com.pririrex.livewalls;

import static com.pririrex.livewalls.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.pririrex.livewalls.util.LiveWallpaper;
import com.pririrex.livewalls.util.LiveWallpaperUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The live wallpaper service's engine. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    /** An engine as the system attaches it, in the chooser's preview or on the home screen. */
    private static LiveWallpaperService.VideoEngine engine(boolean preview) throws Exception {
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        LiveWallpaperService.VideoEngine engine = (LiveWallpaperService.VideoEngine) service.onCreateEngine();
        // The wrapper is allocated through Unsafe, which skips its constructor, and is given only
        // the preview flag that isPreview() reads through the engine's mIWallpaperEngine.
        Object unsafe = ReflectionHelpers.getStaticField(Class.forName("sun.misc.Unsafe"), "theUnsafe");
        Object attachment = ReflectionHelpers.callInstanceMethod(unsafe, "allocateInstance", ClassParameter.from(Class.class,
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")));
        ReflectionHelpers.setField(attachment, "mIsPreview", preview);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", attachment);
        engine.onSurfaceCreated(new SurfaceView(app()).getHolder());
        return engine;
    }

    private static LiveWallpaper card(int position) {
        // Cards come from the same list the home screen shows; the tests use positions 1 and 2 as
        // two different cards.
        return LiveWallpaperUtils.getCards(app()).get(position);
    }

    @Test
    public void playsTheCurrentCardLoopingAndMutedAndPausesWhenHidden() throws Exception {
        LiveWallpaperUtils.setCurrentWallpaperCard(app(), card(1));
        // Storing a different preview card shows that the home-screen engine ignores it.
        LiveWallpaperUtils.setPreviewWallpaperCard(card(2));
        LiveWallpaperService.VideoEngine engine = engine(false);
        ExoPlayer player = engine.mPlayer.getPlayer();
        assertEquals(card(1).getUri(), player.getCurrentMediaItem().localConfiguration.uri);
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertEquals(0f, player.getVolume(), 0f);

        engine.onVisibilityChanged(false);
        assertFalse(player.getPlayWhenReady());
        engine.onVisibilityChanged(true);
        assertTrue(player.getPlayWhenReady());
        // A null holder is enough here, since release never touches it.
        engine.onSurfaceDestroyed(null);
        assertNull(engine.mPlayer);
    }

    @Test
    public void theChoosersPreviewPlaysThePreviewCard() throws Exception {
        LiveWallpaperUtils.setCurrentWallpaperCard(app(), card(1));
        LiveWallpaperUtils.setPreviewWallpaperCard(card(2));
        assertEquals(card(2).getUri(), engine(true).mPlayer.getPlayer().getCurrentMediaItem().localConfiguration.uri);
    }
}
