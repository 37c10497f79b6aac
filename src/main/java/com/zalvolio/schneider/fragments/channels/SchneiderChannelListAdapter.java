/*
 * Shows either a list of channels or a list of cities in category cells, depending on the type
 * given to setType. That type decides which list getCount, getItem and bind read, and a type
 * matching neither constant gives an empty list. Each row is a reused or newly built cell that
 * bind fills with the item's title and, for channels, its distance.
 */
package com.zalvolio.schneider.fragments.channels;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.fragments.chapters.SchneiderCategoryCell;
import com.zalvolio.schneider.fragments.chapters.SchneiderCategoryCell_;
import com.zalvolio.schneider.wrappers.SchneiderChannel;
import com.zalvolio.schneider.wrappers.SchneiderCity;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class SchneiderChannelListAdapter extends BaseAdapter {

	@RootContext
	Context mRootContext;

	/**
	 * Holds CHANNEL_TYPE or CITY_TYPE once setType has run; until then it is 0.
	 */
	private int TYPE_ADAPTER;

	public void setType(int type, List<SchneiderChannel> channels,
			List<SchneiderCity> cities) {
		// Only the list matching the type is replaced; the other list keeps whatever it held
		// before.
		TYPE_ADAPTER = type;
		if (TYPE_ADAPTER == SchneiderChannelsListFragment.CHANNEL_TYPE) {
			mChannels = channels;
		}
		if (TYPE_ADAPTER == SchneiderChannelsListFragment.CITY_TYPE) {
			mCities = cities;
		}
	}

	List<SchneiderChannel> mChannels;
	List<SchneiderCity> mCities;

	@Override
	public int getCount() {
		// Stays 0 when the type matches neither constant or the chosen list is null.
		int count = 0;

		if (TYPE_ADAPTER == SchneiderChannelsListFragment.CHANNEL_TYPE
				&& mChannels != null) {
			count = mChannels.size();
		}

		if (TYPE_ADAPTER == SchneiderChannelsListFragment.CITY_TYPE
				&& mCities != null) {
			count = mCities.size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {

		if (TYPE_ADAPTER == SchneiderChannelsListFragment.CHANNEL_TYPE
				&& mChannels != null) {
			return mChannels.get(position);
		}

		if (TYPE_ADAPTER == SchneiderChannelsListFragment.CITY_TYPE
				&& mCities != null) {
			return mCities.get(position);
		}

		// A null item makes bind leave the cell unchanged.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SchneiderCategoryCell content;

		if (convertView == null) {
			content = SchneiderCategoryCell_.build(mRootContext);
		} else {
			// Reused rows are cast directly, so every row this adapter hands out has to be a
			// category cell.
			content = (SchneiderCategoryCell) convertView;
		}

		bind(content, getItem(position));

		return content;
	}

	private void bind(SchneiderCategoryCell content, Object object) {
		if (object != null) {
			Typeface fontFaceBlack = MainFragmentActivity
					.getFontFaceOptimistBlack();
			Typeface fontFace = MainFragmentActivity.getFontFaceOptimist();

			if (fontFaceBlack != null) {
				content.mName.setTypeface(fontFaceBlack);
			}
			if (fontFace != null) {
				content.mNumChildren.setTypeface(fontFace);
			}

			if (TYPE_ADAPTER == SchneiderChannelsListFragment.CHANNEL_TYPE
					&& mChannels != null) {
				SchneiderChannel channel = (SchneiderChannel) object;
				if (channel.tittle != null) {
					content.mName.setText(channel.tittle);
				} else {
					content.mName.setText("");
				}
				if (channel.distance != null) {
					content.mNumChildren.setText(channel.distance);
				} else {
					// Channels without a distance show the fixed text "0,0 Km".
					content.mNumChildren.setText("0,0 Km");
				}
			}

			if (TYPE_ADAPTER == SchneiderChannelsListFragment.CITY_TYPE
					&& mCities != null) {
				SchneiderCity city = (SchneiderCity) object;
				if (city.tittle != null) {
					content.mName.setText(city.tittle);
				} else {
					content.mName.setText("");
				}
				// Cities have no secondary value, so the count text is blanked, which also clears
				// any text left on a reused cell.
				content.mNumChildren.setText("");
			}

		}
	}

	public void onDestroyView() {
	}

	public void onCreateView() {
	}

}
