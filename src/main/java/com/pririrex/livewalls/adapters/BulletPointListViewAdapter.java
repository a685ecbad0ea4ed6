/*
 * Lists the entries of a string array resource as rows, rendering each entry as HTML in a TextView
 * whose links respond to taps. The array is read once in the constructor.
 */
package com.pririrex.livewalls.adapters;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririrex.livewalls.R;

public class BulletPointListViewAdapter extends RecyclerView.Adapter<BulletPointListViewAdapter.ChangelogVH> {

	private final CharSequence[] mItems;

	public BulletPointListViewAdapter(Context ctx, int titlesArrayResId) {
		mItems = ctx.getResources().getTextArray(titlesArrayResId);
	}

	@NonNull @Override public ChangelogVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bullet,parent,false);
		return new ChangelogVH(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ChangelogVH holder, int position) {
		final CharSequence item = mItems[position];
		// toString() drops any styling the resource carried, so only the markup written inside the
		// string itself is rendered.
		holder.title.setText(Html.fromHtml(item.toString()));
	}

	@Override
	public int getItemCount() {
		// A null array gives an empty list rather than a crash.
		return mItems!=null? mItems.length : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ChangelogVH extends RecyclerView.ViewHolder {
		final TextView title;
		public ChangelogVH(View v) {
			super(v);
			this.title = v.findViewById(R.id.title);
			// Without LinkMovementMethod the links produced by Html.fromHtml would show but not
			// react to taps.
			title.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

}
