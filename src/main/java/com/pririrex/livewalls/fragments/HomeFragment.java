/*
 * Shows the card list and carries out its actions. Apply stores the card as the preview card and
 * opens the system live-wallpaper chooser for LiveWallpaperService; only a confirmed result copies
 * that preview card into the saved current card. The preview button, and any pro card while the
 * user lacks pro, open WallpaperPreviewActivity instead. The menu either adds a user video through
 * the document picker and saves the user cards, or toggles remove mode, whose removals are saved
 * through an adapter observer. Results that may change the current card end in refresh(), which
 * rebinds all rows.
 */
package com.pririrex.livewalls.fragments;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pririrex.libs.commons.utils.CommonSettings;
import com.pririrex.livewalls.LiveWallpaperService;
import com.pririrex.livewalls.R;
import com.pririrex.livewalls.WallpaperPreviewActivity;
import com.pririrex.livewalls.adapters.LiveWallpaperAdapter;
import com.pririrex.livewalls.fragments.base.BasePageFragment;
import com.pririrex.livewalls.util.LiveWallpaper;
import com.pririrex.livewalls.util.LiveWallpaperUtils;
import com.pririrex.livewalls.util.Tracker;

/**
 * The wallpaper list: apply through the system chooser, preview, and the user's own videos.
 */
public class HomeFragment extends BasePageFragment implements LiveWallpaperAdapter.OnLiveWallpaperClickedListener {
    /**
     * These codes only need to differ from one another so onActivityResult can tell the three
     * results apart.
     */
    private static final int REQUEST_APPLY = 1;
    private static final int REQUEST_PREVIEW = 2;
    private static final int REQUEST_ADD_VIDEO = 3;

    private RecyclerView mRecyclerView;
    private LiveWallpaperAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, v);

        Context context = requireContext();
        // The saved current card is loaded before the rows bind, so its marker shows.
        LiveWallpaperUtils.getCurrentWallpaperCard(context);
        mAdapter = new LiveWallpaperAdapter(context, LiveWallpaperUtils.getCards(context), this);
        // Removals (the remove button, a video that is gone) are saved once the list has changed.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // post defers the save to a later turn of the main thread, after the adapter's
                // removal call has returned; mRecyclerView is read only when a removal fires, by
                // which time it has been set below.
                mRecyclerView.post(() -> LiveWallpaperUtils.saveUserCards(context));
            }
        });
        mRecyclerView = v.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mAdapter);
        return v;
    }

    /** Rebinds every row, e.g. after pro or the current wallpaper changed. */
    public void refresh() {
        // Null before onCreateView, so a call that early does nothing.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getTitle() {
        return R.string.wallpapers;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_add_video) {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("video/*"), REQUEST_ADD_VIDEO);
            return true;
        }
        if (item.getItemId() == R.id.action_remove_videos) {
            // Toggles the adapter's remove mode; a second tap turns it off again.
            mAdapter.setRemovable(!mAdapter.isRemovable());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onApplyLiveWallpaperClicked(LiveWallpaper card, boolean preview) {
        // A pro card is only previewed until the user has pro.
        if (preview || (card.isPro() && !CommonSettings.isPro(requireContext()))) {
            onLiveWallpaperClicked(card);
            return;
        }
        // Stored before the chooser starts, because the engine in the chooser's preview reads it
        // when its surface is created.
        LiveWallpaperUtils.setPreviewWallpaperCard(card);
        Tracker.track("Set Wallpaper");
        startActivityForResult(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(requireContext(), LiveWallpaperService.class)), REQUEST_APPLY);
    }

    @Override
    public void onLiveWallpaperClicked(LiveWallpaper card) {
        startActivityForResult(WallpaperPreviewActivity.newIntent(requireContext(), card), REQUEST_PREVIEW);
    }

    @Override
    public void onLiveWallpaperInvalid(LiveWallpaper card) {
        Toast.makeText(requireContext(), getString(R.string.wallpaper_invalid, card.getName()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or picker returns a non-OK result, so nothing changes and the
        // current card stays as it was.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_APPLY) {
            // The preview card stored when Apply was pressed becomes the card the home-screen
            // engine plays.
            LiveWallpaperUtils.setCurrentWallpaperCard(requireContext(), LiveWallpaperUtils.getPreviewWallpaperCard());
            refresh();
        } else if (requestCode == REQUEST_PREVIEW) {
            refresh();
        } else if (requestCode == REQUEST_ADD_VIDEO && data != null && data.getData() != null) {
            addVideo(data.getData());
        }
    }

    private void addVideo(Uri uri) {
        Context context = requireContext();
        // Keeps read access to the picked video across restarts, so WallpaperPlayer.canOpen can
        // still open the saved uri later.
        context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Fallback name used when the provider returns no display name.
        String name = uri.getLastPathSegment();
        // A null cursor is allowed, since try-with-resources skips closing a null resource.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        // The uri string doubles as the path, and name, path and type are what
        // LiveWallpaper.equals compares.
        mAdapter.addLiveWallpaper(new LiveWallpaper(name, uri.toString(), uri, LiveWallpaper.Type.EXTERNAL,
                LiveWallpaperUtils.createVideoThumbnailFromUri(context, uri), false));
        // Saved at once, because an add never passes through the removal observer.
        LiveWallpaperUtils.saveUserCards(context);
    }

    /** Opens the app's own store page. */
    void onTapReview() {
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + requireContext().getPackageName())));
    }
}
