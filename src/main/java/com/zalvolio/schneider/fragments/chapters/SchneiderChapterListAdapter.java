/*
 * Adapter for the chapter list. setChapters supplies the list, getCount treats null as empty, and
 * getView reuses or builds SchneiderChapterCell rows. bind then writes the title, a one-based row
 * number and the chapter colour into each row.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.wrappers.SchneiderChapter;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class SchneiderChapterListAdapter extends BaseAdapter
{
	
	@RootContext
	Context mRootContext;
	
	List<SchneiderChapter> mChapters;
	
	public SchneiderChapterListAdapter(){}
	
	public void setChapters(List<SchneiderChapter> chapters)
	{
		mChapters = chapters;
	}
	
	public void onDestroyView() {

	}
	
	@Override
	public int getCount()
	{
		return mChapters != null ? mChapters.size() : 0;
	}

	@Override
	public SchneiderChapter getItem(int position)
	{
		// Unlike getCount, this does not check mChapters for null.
		return mChapters.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SchneiderChapterCell cell;
		
		if (convertView == null)
		{
			cell = SchneiderChapterCell_.build(mRootContext);
		}
		else
		{
			cell = (SchneiderChapterCell) convertView;
		}
		
		// Rows are numbered from one, so position 0 shows "1".
		bind(cell , getItem(position) , position+1);

		return cell;
	}

	private void bind(SchneiderChapterCell cell, SchneiderChapter chapter , int pos)
	{
		if(chapter != null)
		{

			Typeface font = MainFragmentActivity.getFontFaceOptimistBlack();
			
			if(chapter.tittle != null)
			{
				if(font != null)
					cell.mChapterName.setTypeface(font);
				cell.mChapterName.setText(chapter.tittle);
			}
			
			if(font != null)
				cell.mChapterNumber.setTypeface(font);
			cell.mChapterNumber.setText(""+pos);
			
			if(chapter.color != null)
			{
				
				// Parsing stops at the first bad or missing part, and the colour parts not yet
				// read stay 0. For example "200 x 50" gives Color.rgb(200, 0, 0), and "10 20"
				// gives Color.rgb(10, 20, 0).
				String[] scolor = chapter.color.split(" ");
				
				int R=0;
				int G=0;
				int B=0;
				
				try
				{
					R = Integer.parseInt(scolor[0]);
					G = Integer.parseInt(scolor[1]);
					B = Integer.parseInt(scolor[2]);
				}
				catch(Exception e)
				{
					
				}
				
				cell.mChapterNumerLayout.setBackgroundColor(Color.rgb(R,G,B));
				
			}
			
			

		}

	}
	
}
