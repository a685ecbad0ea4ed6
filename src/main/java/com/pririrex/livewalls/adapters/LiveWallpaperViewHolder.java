/*
 * Holds the views of one live wallpaper card, looked up once by id when the holder is created, so
 * LiveWallpaperAdapter can set them on every bind without searching the layout again.
 */
package com.pririrex.livewalls.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririrex.livewalls.R;

class LiveWallpaperViewHolder extends RecyclerView.ViewHolder {
	private static final String TAG = "LiveWallpaperViewHolder";

	final ImageView thumbnail;
	final TextView name;
	final TextView path;
	/**
	 * internal and current are buttons the adapter uses as badges, switching only their
	 * visibility.
	 */
	final Button internal;
	final Button current;
	final Button removeButton;
	final Button applyButton;

	LiveWallpaperViewHolder(View view) {
		super(view);
		this.thumbnail = view.findViewById(R.id.thumbnail);
		this.name = view.findViewById(R.id.name);
		this.path = view.findViewById(R.id.path);
		this.internal = view.findViewById(R.id.internal);
		this.current = view.findViewById(R.id.current);
		this.removeButton = view.findViewById(R.id.remove_button);
		this.applyButton = view.findViewById(R.id.apply_button);

	}
}
