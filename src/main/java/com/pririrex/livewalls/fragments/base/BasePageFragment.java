package com.pririrex.livewalls.fragments.base;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * A page of the main screen; its title shows in the toolbar while it is selected.
 */
public abstract class BasePageFragment extends Fragment {
    /**
     * A string resource id; MainActivity sets it as the title while this page is selected.
     */
    @StringRes
    public abstract int getTitle();
}
