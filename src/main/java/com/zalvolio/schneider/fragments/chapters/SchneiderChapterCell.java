/*
 * Row view for the chapter list, inflated from the chapter_cell layout.
 * SchneiderChapterListAdapter sets the number and name text views and tints the number layout with
 * the chapter colour.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolio.schneider.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.chapter_cell)
public class SchneiderChapterCell extends LinearLayout
{
	
	@ViewById(R.id.chapter_number)
	TextView mChapterNumber;
	
	@ViewById(R.id.chapter_name)
	TextView mChapterName;
	
	@ViewById(R.id.chapter_layout)
	LinearLayout mChapterNumerLayout;
	
	public SchneiderChapterCell(Context c)
	{
		super(c);
	}
	
}
