/*
 * Adapter shared by both fragment modes. setType fixes the mode and which list is read. getCount
 * and getItem answer from that list. getView reuses or builds SchneiderCategoryCell rows, and bind
 * fills each row with a name and a pluralised child count.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.wrappers.SchneiderCategory;
import com.zalvolio.schneider.wrappers.SchneiderSubcategory;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class SchneiderCategoryListAdapter extends BaseAdapter
{
	@RootContext
	Context mRootContext;
	
	List<SchneiderCategory> mCategories;
	
	List<SchneiderSubcategory> mSubcategories;
	
	/**
	 * Starts at 0, the category mode, until setType is called.
	 */
	private int TYPE_ADAPTER;
	
	public SchneiderCategoryListAdapter(){}
	
	public void onCreateView() {
		
	}

	public void onDestroyView() {

	}

	/**
	 * Only the list that matches the type is replaced, and the other list keeps its old reference.
	 */
	public void setType(int type, List<SchneiderCategory> categories, List<SchneiderSubcategory> subcategories)
	{
		TYPE_ADAPTER = type;
		if(TYPE_ADAPTER == SchneiderCategoryFragment.CATEGORY_TYPE)
			mCategories = categories;
		if(TYPE_ADAPTER == SchneiderCategoryFragment.SUBCATEGORY_TYPE)
			mSubcategories = subcategories;
	}
	
	@Override
	public int getCount()
	{
		// The count is 0 when the matching list is null or the type matches neither mode.
		int count = 0;
		
		if(TYPE_ADAPTER == SchneiderCategoryFragment.CATEGORY_TYPE)
			if(mCategories!=null)
				count = mCategories.size();
		if(TYPE_ADAPTER == SchneiderCategoryFragment.SUBCATEGORY_TYPE)
			if(mSubcategories!=null)
				count = mSubcategories.size();
		
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		if(TYPE_ADAPTER == SchneiderCategoryFragment.CATEGORY_TYPE)
			return mCategories!=null?mCategories.get(position):null;
		if(TYPE_ADAPTER == SchneiderCategoryFragment.SUBCATEGORY_TYPE)
			return mSubcategories!=null?mSubcategories.get(position):null;
		
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SchneiderCategoryCell cell;
		
		// A recycled view is cast directly, which relies on this list only ever holding
		// SchneiderCategoryCell rows.
		if (convertView == null)
		{
			cell = SchneiderCategoryCell_.build(mRootContext);
		}
		else
		{
			cell = (SchneiderCategoryCell) convertView;
		}
		
		bind(cell , getItem(position));

		return cell;
	}

	private void bind(SchneiderCategoryCell cell, Object obj)
	{
		if(obj != null)
		{

			Typeface fontBlack = MainFragmentActivity.getFontFaceOptimistBlack();
			Typeface fontNormal = MainFragmentActivity.getFontFaceOptimist();
			
			if(fontBlack != null)
				cell.mName.setTypeface(fontBlack);
			
			if(fontNormal != null)
				cell.mNumChildren.setTypeface(fontNormal);
			
				
			// The object is cast to the type given by the mode, so getItem and TYPE_ADAPTER must
			// agree.
			if(TYPE_ADAPTER == SchneiderCategoryFragment.CATEGORY_TYPE && mCategories != null)
			{
				
				SchneiderCategory category = (SchneiderCategory)obj;
				if(category.name != null)
					cell.mName.setText(category.name);
				
				if(category.numChildren != null)
				{
					// numChildren is boxed and checked for null before it is compared. For
					// example, 1 shows "1 Subcategoría" and 3 shows "3 Subcategorías", and
					// subcategories use the Referencia labels the same way.
					if(category.numChildren == 1)
						cell.mNumChildren.setText(category.numChildren + " Subcategoría");
					else
						cell.mNumChildren.setText(category.numChildren + " Subcategorías");
				}
			}
			
			if(TYPE_ADAPTER == SchneiderCategoryFragment.SUBCATEGORY_TYPE && mSubcategories != null)
			{
				
				SchneiderSubcategory subcategory = (SchneiderSubcategory)obj;
				
				if(subcategory.name != null)
					cell.mName.setText(subcategory.name);
					
				if(subcategory.numChildren != null)
				{
						if(subcategory.numChildren == 1)
							cell.mNumChildren.setText(subcategory.numChildren + " Referencia");
						else
							cell.mNumChildren.setText(subcategory.numChildren + " Referencias");
				}
					
			}
			

		}

	}
	
}
