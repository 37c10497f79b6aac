/*
 * A list row view built from the reference cell layout, whose name and description text views are
 * injected after inflation.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolio.schneider.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.reference_list_cell)
public class SchneiderReferenceCell extends LinearLayout {

	@ViewById(R.id.reference_cell_name)
	TextView mName;

	@ViewById(R.id.reference_grid_description)
	TextView mDescription;

	public SchneiderReferenceCell(Context context) {
		super(context);
	}

}
