/*
 * Creates the adapter with a given context: getInstance_ and rebind both store the context and
 * copy it into mRootContext, which is the context used to build the cells.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.content.Context;

public final class SchneiderReferenceListAdapterOld_
        extends SchneiderReferenceListAdapterOld
{
    private Context context_;

    private SchneiderReferenceListAdapterOld_(Context context) {
        context_ = context;
        init_();
    }

    public static SchneiderReferenceListAdapterOld_ getInstance_(Context context) {
        return new SchneiderReferenceListAdapterOld_(context);
    }

    private void init_() {
        mRootContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
