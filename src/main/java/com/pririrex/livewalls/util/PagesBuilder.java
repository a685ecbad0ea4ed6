/*
 * Collects the main screen's page fragments in the order they are added. add returns the builder
 * so calls can be chained, a page's index is its pager position, and get throws for any index
 * outside 0 to size() - 1.
 */
package com.pririrex.livewalls.util;

import com.pririrex.livewalls.fragments.base.BasePageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's pages, in order.
 */
public class PagesBuilder {
    private final List<Page> mPages = new ArrayList<>();

    public PagesBuilder add(BasePageFragment fragment) {
        mPages.add(new Page(fragment));
        return this;
    }

    public Page get(int position) {
        return mPages.get(position);
    }

    public int size() {
        return mPages.size();
    }

    public static class Page {
        public final BasePageFragment fragment;

        Page(BasePageFragment fragment) {
            this.fragment = fragment;
        }
    }
}
