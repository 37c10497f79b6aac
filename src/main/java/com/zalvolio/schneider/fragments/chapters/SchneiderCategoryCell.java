/*
 * Row view for the category and subcategory lists, inflated from the category_cell layout.
 * SchneiderCategoryListAdapter writes a name and a child count into its two public text views.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolio.schneider.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The two text views are bound by id once the layout is inflated, so they are null inside the
 * constructor.
 */
@EViewGroup(R.layout.category_cell)
public class SchneiderCategoryCell extends LinearLayout
{
	@ViewById(R.id.category_name)
	public TextView mName;
	
	@ViewById(R.id.num_children)
	public TextView mNumChildren;
	
	public SchneiderCategoryCell(Context c)
	{
		super(c);
	}
	
}
