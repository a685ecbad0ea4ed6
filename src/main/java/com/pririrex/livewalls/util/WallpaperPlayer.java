/*
 * Wraps one ExoPlayer for a card. start first releases any earlier player, then uses canOpen to
 * check that the video can be read, and only then builds a muted, endlessly repeating player that
 * begins as soon as it is prepared. canOpen reads assets through the AssetManager and any other
 * uri through the content resolver.
 */
package com.pririrex.livewalls.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.io.InputStream;

/**
 * Plays one wallpaper card's video, looping and muted.
 */
public class WallpaperPlayer {
    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context mContext;
    private final LiveWallpaper mWallpaper;
    private ExoPlayer mPlayer;
    private boolean mValid;

    public WallpaperPlayer(Context context, LiveWallpaper wallpaper) {
        mContext = context;
        mWallpaper = wallpaper;
    }

    /** Builds the player when the card's video opens; otherwise the player stays invalid. */
    public void start() {
        // Calling start a second time releases the first player rather than keeping two.
        stop();
        mValid = canOpen(mContext, mWallpaper.getUri());
        if (!mValid) return;
        mPlayer = new ExoPlayer.Builder(mContext).build();
        mPlayer.setMediaItem(MediaItem.fromUri(mWallpaper.getUri()));
        mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        mPlayer.setVolume(0f);
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare();
    }

    /** Whether the video at uri opens: an asset (file:///android_asset/...) or a content uri. */
    static boolean canOpen(Context context, Uri uri) {
        String path = uri.getPath();
        try (InputStream in = "file".equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                : context.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isValid() {
        return mValid;
    }

    public ExoPlayer getPlayer() {
        return mPlayer;
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
