/*
 * Subclass that supplies the adapter's context: getInstance_ makes a fresh instance on each call,
 * and init_ copies the stored context into mRootContext, which rebind repeats for a new context.
 */
package com.zalvolio.schneider.fragments.favorite;

import android.content.Context;

public final class SchneiderFavoritesListAdapterOld_
    extends SchneiderFavoritesListAdapterOld
{

    private Context context_;

    private SchneiderFavoritesListAdapterOld_(Context context) {
        context_ = context;
        init_();
    }

    public static SchneiderFavoritesListAdapterOld_ getInstance_(Context context) {
        return new SchneiderFavoritesListAdapterOld_(context);
    }

    private void init_() {
        mRootContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
