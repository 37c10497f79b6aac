/*
 * A favorites list row built from the favorite_cell layout. It exposes its name, description and
 * chapter color strip views as public fields bound by AndroidAnnotations.
 */
package com.zalvolio.schneider.fragments.favorite;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolio.schneider.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.favorite_cell)
public class SchneiderFavoriteCell extends LinearLayout
{	
	@ViewById(R.id.reference_name)
	public TextView mName;
	
	@ViewById(R.id.reference_description)
	public TextView mDescription;
	
	@ViewById(R.id.chapter_layout)
	public LinearLayout mChapterLayout;
	
	public SchneiderFavoriteCell(Context context)
	{
		super(context);
	}
}
