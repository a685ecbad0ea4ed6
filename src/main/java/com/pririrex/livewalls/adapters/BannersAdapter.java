/*
 * Shows a fixed set of home-page banners, each a drawable paired by index with a URL, both read
 * from resource arrays once in the constructor. Binding puts the drawable behind the content view
 * and into the image view. Tapping a row hands that item's URL to the BannersClickListener passed
 * in.
 */
package com.pririrex.livewalls.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pririrex.livewalls.R;

import java.util.ArrayList;

public class BannersAdapter extends RecyclerView.Adapter<BannersAdapter.MainViewHolder> implements View.OnClickListener {
	
	private final Context mContext;
	private final BannersClickListener mCb;
	private final ArrayList<BannerItem> mItems;
	
	@SuppressLint("ResourceType")
	public BannersAdapter(Activity context, BannersClickListener cb) {
		super();
		this.mContext = context;
		final Resources resources = context.getResources();
		// Read as a TypedArray so each entry resolves to a drawable; entries with no value stay
		// null.
		TypedArray ta = resources.obtainTypedArray(R.array.homepage_banners);
		final Drawable[] extraResIcons;
		try {
			final int N = ta.length();
			extraResIcons = new Drawable[N];
			for (int i = 0; i < N; i++) {
				if (ta.hasValue(i)) extraResIcons[i] = ta.getDrawable(i);
			}
		} finally {
			// Recycled in finally so the TypedArray is released even when loading a drawable
			// throws.
			ta.recycle();
		}
		// URLs are matched to banners by index, so this array needs at least as many entries as
		// the banner array or urls[i] throws below; extra URLs are ignored.
		final String[] urls = resources.getStringArray(R.array.homepage_urls);
		final int N = extraResIcons.length;
		mItems = new ArrayList<>(N);
		for (int i = 0; i < N; i++) {
			mItems.add(new BannerItem(extraResIcons[i], urls[i]));
		}
		mCb = cb;
	}
	
	@NonNull
	@Override
	public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final int resId = getLayoutResourceForViewType();
		final View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
		return new MainViewHolder(view, mCb);
	}
	
	@Override
	public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
		final BannerItem item = mItems.get(position);
		// The same drawable fills both views, and a null one leaves them empty.
		holder.content.setBackground(item.drawable);
		holder.image.setImageDrawable(item.drawable);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCb.onBannerClick(item.url);
			}
		});
	}
	
	
	@Override
	public int getItemCount() {
		return mItems.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every position reports its own view type, so a holder is only reused for the position it
		// was made for.
		return position;
	}
	
	private int getLayoutResourceForViewType() {
		return R.layout.list_item_homepage_banner;
	}
	
	@Override
	public void onClick(View v) {
		// Opens the view's tag as a URI with ACTION_VIEW when the tag is a String; any exception,
		// such as no app to handle it, is shown as a toast.
		final Object tag = v.getTag();
		if (tag instanceof String) {
			try {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse((String) tag)));
			} catch (Exception e) {
				Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public static class BannerItem {
		public final Drawable drawable;
		public final String url;
		
		public BannerItem(Drawable drawable, String url) {
			this.drawable = drawable;
			this.url = url;
		}
	}
	
	public static class MainViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.content) View content;
		@BindView(R.id.image__bgr) ImageView image;
		
		private final BannersClickListener mCb;
		public MainViewHolder(View v, BannersClickListener cb) {
			super(v);
			ButterKnife.bind(this, v);
			this.mCb = cb;
		}
	}
	
	public interface BannersClickListener {
		void onBannerClick(String url);
	}
}
