/*
 * Subclass created through getInstance_, which stores the context and copies it into mRootContext.
 * rebind swaps in another context the same way, so cells built afterwards use it.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.content.Context;

public final class SchneiderCategoryListAdapter_ extends SchneiderCategoryListAdapter {

    private Context context_;

    private SchneiderCategoryListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static SchneiderCategoryListAdapter_ getInstance_(Context context) {
        return new SchneiderCategoryListAdapter_(context);
    }

    private void init_() {
        mRootContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
