// Stand-in for the DisplayingBitmaps sample's RecyclingImageView: a plain ImageView that the image fetcher fills.
package com.example.android.displayingbitmaps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike the sample, it overrides nothing, so drawables get no display notices.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
