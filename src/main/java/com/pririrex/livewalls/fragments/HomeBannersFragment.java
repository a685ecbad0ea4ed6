/*
 * Shows the home page as a vertical list of banners and makes the more-apps view visible. Tapping
 * a banner opens its market URI with an ACTION_VIEW intent. Each time the page resumes, it asks
 * the hosting MainActivity to show the changelog if needed.
 */
package com.pririrex.livewalls.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pririrex.livewalls.MainActivity;
import com.pririrex.livewalls.R;
import com.pririrex.livewalls.adapters.BannersAdapter;
import com.pririrex.livewalls.fragments.base.BasePageFragment;

public class HomeBannersFragment extends BasePageFragment implements BannersAdapter.BannersClickListener {


    @BindView(android.R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.moreApps)
    View mMoreApps;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_recyclerview_bare, container, false);
        // Binding must come first, because mRecyclerView and mMoreApps stay null until it runs.
        ButterKnife.bind(this, v);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Passing this makes banner taps call onBannerClick below.
        final BannersAdapter adapter = new BannersAdapter(getActivity(), this);

        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(adapter);
        mMoreApps.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // The cast works only when MainActivity hosts this fragment; any other host throws
            // ClassCastException.
            MainActivity a = (MainActivity) getActivity();
            a.showChangelogIfNecessary();
        }
    }

    @Override
    public void onBannerClick(String marketUri) {
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(marketUri)));
    }

    @Override
    public int getTitle() {
        // Returns a string resource ID, not the text itself.
        return R.string.home;
    }
}
