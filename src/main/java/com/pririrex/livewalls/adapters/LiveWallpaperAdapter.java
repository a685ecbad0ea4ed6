/*
 * Displays a list of LiveWallpaper entries as cards and passes apply, thumbnail and invalid-entry
 * events to a listener. Each bind picks the badges and buttons to show from the entry's type, pro
 * flag, current flag and the adapter-wide removable switch. Removing an entry also releases the
 * persisted read permission on its URI. The list is the object the caller passed in, so adds and
 * removes here change the caller's list too.
 */
package com.pririrex.livewalls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririrex.libs.commons.utils.CommonSettings;
import com.pririrex.livewalls.R;
import com.pririrex.livewalls.util.LiveWallpaper;

import java.util.List;

public class LiveWallpaperAdapter extends RecyclerView.Adapter<LiveWallpaperViewHolder> {
	private static final String TAG = "LiveWallpaperAdapter";

	private final Context context;
	private final List<LiveWallpaper> cards;
	private boolean removable = false;
	private final OnLiveWallpaperClickedListener listener;

	public LiveWallpaperAdapter(Context c, List<LiveWallpaper> cardList, OnLiveWallpaperClickedListener listener) {
		super();
		context = c;
		cards = cardList;
		this.listener = listener;
	}

	@NonNull
	@Override
	public LiveWallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final LayoutInflater li = LayoutInflater.from(parent.getContext());
		@SuppressLint("InflateParams") final View view = li.inflate(R.layout.list_item_live_wallpaper, parent, false);
		return new LiveWallpaperViewHolder(view);
	}

	@Override
    public void onBindViewHolder(@NonNull LiveWallpaperViewHolder holder, int position) {
		// Reads the holder's layout position, not the bound argument.
		final LiveWallpaper card = cards.get(holder.getLayoutPosition());
		// An invalid wallpaper is reported to the listener and dropped from the list instead of
		// being drawn; the removal is posted, since RecyclerView refuses changes during layout.
		if (!card.isValid()) {
			listener.onLiveWallpaperInvalid(card);
			// The index is looked up again when the posted task runs, since positions may have
			// moved since this bind.
			holder.itemView.post(() -> removeLiveWallpaper(cards.indexOf(card)));
			return;
		}

		boolean isPro = CommonSettings.isPro(context);
		// A pro-only wallpaper counts as applicable only for pro users; otherwise the button below
		// is labelled as preview.
		boolean canApply = !card.isPro() || isPro;
		holder.name.setText(card.getName());
		holder.path.setText(card.getPath());

		if (card.getType() == LiveWallpaper.Type.INTERNAL && canApply) {
			holder.internal.setVisibility(View.VISIBLE);
		} else {
			holder.internal.setVisibility(View.GONE);
		}

		// The current wallpaper shows a badge in place of the apply button.
		if (card.isCurrent()) {
			holder.current.setVisibility(View.VISIBLE);
			holder.applyButton.setVisibility(View.GONE);
		} else {
			holder.current.setVisibility(View.GONE);
			holder.applyButton.setVisibility(View.VISIBLE);
		}

		if (canApply) {
			holder.applyButton.setText(R.string.action_apply);
		} else {
			holder.applyButton.setText(R.string.action_preview);
		}

		holder.thumbnail.setImageBitmap(card.getThumbnail());

		// Needs removal mode on, a removable entry and one that is not current, so the wallpaper
		// in use never offers removal.
		if (removable && card.isRemovable() && !card.isCurrent()) {
			holder.removeButton.setVisibility(View.VISIBLE);
		} else {
			holder.removeButton.setVisibility(View.GONE);
		}
		// The layout position is read at click time, so the right row goes even if rows above it
		// were removed after this bind.
		holder.removeButton.setOnClickListener(v -> removeLiveWallpaper(holder.getLayoutPosition()));
		holder.applyButton.setOnClickListener(v -> listener.onApplyLiveWallpaperClicked(card, false));
		holder.thumbnail.setOnClickListener(v -> listener.onLiveWallpaperClicked(card));
	}

	@Override
    public int getItemCount() {
		return cards.size();
	}

	public void addLiveWallpaper(LiveWallpaper liveWallpaper) {
		// Appends at the end and notifies just that position, so existing rows are not rebound.
		int position = cards.size();
		cards.add(position, liveWallpaper);
		notifyItemInserted(position);
	}

	private void removeLiveWallpaper(int pos) {
		// RecyclerView is notified first, then the URI permission is released while the entry is
		// still in the list; pos must be a valid index or cards.get throws.
		notifyItemRemoved(pos);
		context.getContentResolver().releasePersistableUriPermission(cards.get(pos).getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
		cards.remove(pos);
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
		// Every row is rebound because each remove button's visibility depends on this flag.
		notifyDataSetChanged();
	}

	public boolean isRemovable() {
		return removable;
	}

	public interface OnLiveWallpaperClickedListener {
		void onApplyLiveWallpaperClicked(LiveWallpaper card, boolean preview);
		void onLiveWallpaperClicked(LiveWallpaper card);
		void onLiveWallpaperInvalid(LiveWallpaper card);
	}

}
