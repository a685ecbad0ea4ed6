/*
 * Each engine, once its surface exists, picks a card, wraps it in a WallpaperPlayer and sends the
 * video to that surface; visibility pauses and resumes it, and losing the surface or the engine
 * releases it. The preview card, stored by HomeFragment before it opens the system chooser, is
 * used only inside the chooser's preview, and the saved current card is the fallback when no
 * preview card is stored.
 */
package com.pririrex.livewalls;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.pririrex.livewalls.util.LiveWallpaper;
import com.pririrex.livewalls.util.LiveWallpaperUtils;
import com.pririrex.livewalls.util.WallpaperPlayer;

/**
 * The live wallpaper: plays the current card, or the preview card in the chooser's preview.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        WallpaperPlayer mPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            LiveWallpaper card = LiveWallpaperUtils.getPreviewWallpaperCard();
            // Outside the preview the preview card is ignored, so a choice not yet confirmed in
            // the chooser never reaches the home screen.
            if (!isPreview() || card == null) {
                card = LiveWallpaperUtils.getCurrentWallpaperCard(LiveWallpaperService.this);
            }
            // With no card at all mPlayer stays null, and the visibility callback and release both
            // check for that.
            if (card == null) return;
            mPlayer = new WallpaperPlayer(LiveWallpaperService.this, card);
            mPlayer.start();
            if (mPlayer.isValid()) {
                mPlayer.getPlayer().setVideoSurface(holder.getSurface());
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (mPlayer != null && mPlayer.isValid()) {
                mPlayer.getPlayer().setPlayWhenReady(visible);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            release();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            release();
            super.onDestroy();
        }

        private void release() {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer = null;
            }
        }
    }
}
