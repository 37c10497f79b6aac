/*
 * Adds runtime view binding to the locations fragment, following the same lifecycle path as the
 * guarantee fragment but with no threading or REST client. onCreate briefly makes this instance's
 * notifier current so init_ can register the fragment on it, then restores the previous notifier.
 * onCreateView keeps the root view, which findViewById then searches. onViewCreated fires the
 * notifier, whose call to onViewChanged assigns all 38 text fields from their ids and then calls
 * onPostCreate to apply the fonts. builder() creates instances with an empty argument bundle.
 */
package com.zalvolio.schneider.fragments.corporate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvolio.schneider.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SchneiderCorporateLocationsFragment_
    extends SchneiderCorporateLocationsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Instance-owned notifier: made current during onCreate so registration attaches here, then
     * fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view stored by onCreateView; null before then, which makes findViewById return null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Only the fragment's own root view is searched; before onCreateView there is nothing to
        // search.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's onCreateView is tried first; a null result leads to inflating the locations
        // layout without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.enterprise_locations_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated so the view tree is complete when ids are looked up; a
        // recreated view is bound and styled again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The assignment order does not matter, since nothing reads the fields until onPostCreate
        // at the end; an id absent from the layout leaves its field null.
        agency4Text = ((TextView) hasViews.findViewById(R.id.corporate_agency_4_text));
        agency6Text = ((TextView) hasViews.findViewById(R.id.corporate_agency_6_text));
        agency4ServingText = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_4_text));
        agency1Text = ((TextView) hasViews.findViewById(R.id.corporate_agency_1_text));
        agency2Text = ((TextView) hasViews.findViewById(R.id.corporate_agency_2_text));
        agency1ServingText = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_1_text));
        agency2Title = ((TextView) hasViews.findViewById(R.id.corporate_agency_2_title));
        plantaBajaText = ((TextView) hasViews.findViewById(R.id.corporate_location_planta_baja));
        agency2ServingText = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_2_text));
        plantaMediaText = ((TextView) hasViews.findViewById(R.id.corporate_location_planta_media_text));
        agency6Title = ((TextView) hasViews.findViewById(R.id.corporate_agency_6_title));
        agency1Title = ((TextView) hasViews.findViewById(R.id.corporate_agency_1_title));
        agency4Title = ((TextView) hasViews.findViewById(R.id.corporate_agency_4_title));
        agency6ServingText = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_6_text));
        montevideoText = ((TextView) hasViews.findViewById(R.id.corporate_location_montevideo_text));
        plantaBajaSubtitle = ((TextView) hasViews.findViewById(R.id.corporate_location_planta_baja_title2));
        plantaMediaSubtitle = ((TextView) hasViews.findViewById(R.id.corporate_location_schneider_title_1));
        plantaMediaTitle = ((TextView) hasViews.findViewById(R.id.corporate_location_planta_media_title));
        agency4ServingTitle = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_4_title));
        agency1ServingTitle = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_1_title));
        dexsonTitle = ((TextView) hasViews.findViewById(R.id.corporate_location_dexson_title));
        agenciesTitle = ((TextView) hasViews.findViewById(R.id.corporate_agencies_title));
        agency5ServingText = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_5_text));
        montevideoTitle = ((TextView) hasViews.findViewById(R.id.corporate_location_montevideo_title));
        agency3ServingTitle = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_3_title));
        agency3Text = ((TextView) hasViews.findViewById(R.id.corporate_agency_3_text));
        montevideoSubtitle = ((TextView) hasViews.findViewById(R.id.corporate_location_schneider_title_2));
        dexsonSubtitle = ((TextView) hasViews.findViewById(R.id.corporate_location_dexson_title2));
        agency5Text = ((TextView) hasViews.findViewById(R.id.corporate_agency_5_text));
        agency5Title = ((TextView) hasViews.findViewById(R.id.corporate_agency_5_title));
        dexsonText = ((TextView) hasViews.findViewById(R.id.corporate_location_dexson));
        agency2ServingTitle = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_2_title));
        agency3Title = ((TextView) hasViews.findViewById(R.id.corporate_agency_3_title));
        agency6ServingTitle = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_6_title));
        ourLocationTitle = ((TextView) hasViews.findViewById(R.id.corporate_our_locations_title));
        agency3ServingText = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_3_text));
        agency5ServingTitle = ((TextView) hasViews.findViewById(R.id.corporate_agency_serving_5_title));
        plantaBajaTitle = ((TextView) hasViews.findViewById(R.id.corporate_location_planta_baja_title));
        // Must stay after every assignment, because onPostCreate dereferences each field with no
        // null check.
        onPostCreate();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Private, so instances come only from builder(); the bundle starts empty.
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public SchneiderCorporateLocationsFragment build() {
            SchneiderCorporateLocationsFragment_ fragment_ = new SchneiderCorporateLocationsFragment_();
            // Arguments are attached before returning, so the fragment is never handed out without
            // a bundle.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
