/*
 * Shows the detail screen for one product reference. setReference loads the reference and its
 * chapter from the application context. setUpReferenceInfo, run after view injection and again
 * from onUpdateViewsData, fills in the header color, stock state, price, thumbnail, certification
 * images, text sections and PDF rows. Text sections are added back in a fixed order to a cleared
 * container, so only sections with content appear. An ImageFetcher built in onCreate loads every
 * image asynchronously through a cache and follows the fragment's resume, pause and destroy.
 * typeReference decides which back and contact events reach the host listener, and the static
 * MainFragmentActivity.stopActivity flag is set on entry and cleared on back.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.example.android.displayingbitmaps.util.ImageCache;
import com.example.android.displayingbitmaps.util.ImageFetcher;
import com.zalvolio.schneider.HTMLDetailActivity;
import com.zalvolio.schneider.ImageDetailActivity;
import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.PDFDetailActivity;
import com.zalvolio.schneider.R;
import com.zalvolio.schneider.SchneiderApplication;
import com.zalvolio.schneider.SchneiderContext;
import com.zalvolio.schneider.fragments.SchneiderFragment;
import com.zalvolio.schneider.wrappers.SchneiderChapter;
import com.zalvolio.schneider.wrappers.SchneiderPDF;
import com.zalvolio.schneider.wrappers.SchneiderReference;
import com.zalvolio.schneider.wrappers.SchneiderTermGeneric;

import java.util.Hashtable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.references_detail_fragment)
public class SchneiderReferenceDescriptionFragment extends SchneiderFragment {

	@ViewById(R.id.certifications_scroll)
	HorizontalScrollView certificationsScroll;

	@ViewById(R.id.container_contact_reference)
	LinearLayout containerContact;

	/**
	 * Values for typeReference that name the screen that opened this detail; onBackPressed and
	 * onContactButton use them to pick which listener event to send.
	 */
	public static int FAVORITE_REFERENCE = 0x0;
	public static int NORMAL_REFERENCE = 0x1;
	public static int SEARCH_REFERENCE = 0x2;

	@ViewById(R.id.container_reference_texts)
	LinearLayout containerReferenceTexts;

	@ViewById(R.id.reference_chapter_color)
	LinearLayout mHeaderChapter;

	@ViewById(R.id.reference_name_id)
	TextView referenceName;

	@ViewById(R.id.reference_avalaible_text)
	TextView referenceAvailable;

	@ViewById(R.id.reference_avalaible_icon)
	ImageView referenceAvailableIcon;

	@ViewById(R.id.reference_certifications_layout)
	LinearLayout referenceCertificationsLayout;

	@ViewById(R.id.reference_certification_title)
	TextView referenceCertificationTitle;

	@ViewById(R.id.reference_description_title)
	TextView referenceDescTitle;

	@ViewById(R.id.reference_price)
	TextView referencePrice;

	@ViewById(R.id.reference_price_value)
	TextView referencePriceValue;

	@ViewById(R.id.reference_description_text)
	TextView referenceDescText;

	@ViewById(R.id.reference_description_pro_title)
	TextView referenceProsTitle;

	@ViewById(R.id.reference_description_pro_text)
	TextView referenceProsText;

	@ViewById(R.id.reference_segments)
	TextView referenceSegmentsTitle;

	@ViewById(R.id.reference_segments_text)
	TextView referenceSegmentsText;

	@ViewById(R.id.video_button)
	Button videoButton;

	@ViewById(R.id.photo_button)
	Button photoButton;

	@ViewById(R.id.containerPdf)
	LinearLayout scrollViews;

	/**
	 * Host activity passed to setReference; when it is null, the stopActivity flag is left alone
	 * and no favorite state is pushed back to it.
	 */
	private MainFragmentActivity mActivity;

	/**
	 * Bound to the same view id as referenceCertificationsLayout; certification thumbnails are
	 * added to this layout.
	 */
	@ViewById(R.id.reference_certifications_layout)
	LinearLayout layoutCertificationsScroll;

	@ViewById(R.id.references_contact_us)
	Button contactUsButton;

	/**
	 * Holds the single reference thumbnail; it is looked up by hand in onCreateView rather than
	 * injected.
	 */
	LinearLayout containerImage;

	/**
	 * Reused as the thumbnail view when set; otherwise setUpReferenceInfo builds a new
	 * RecyclingImageView each time.
	 */
	ImageView convertView;
	ViewGroup.LayoutParams mImageViewLayoutParams;

	private ImageFetcher mImageFetcher;
	private int mImagePadding;
	private int mImageThumbSize;

	/**
	 * Cache directory name given to ImageCacheParams, which keeps reference thumbnails apart from
	 * other image caches.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs_references";

	private SchneiderChapter mChapter;
	private SchneiderReference mReference;

	/**
	 * One of FAVORITE_REFERENCE, NORMAL_REFERENCE or SEARCH_REFERENCE, set by setReference.
	 */
	int typeReference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The thumbnail size is used both as the fetcher's target size and as the square layout
		// size of every thumbnail view, so loaded bitmaps match the views.
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

		// Applied as padding on all four sides of each certification image.
		mImagePadding = getResources().getDimensionPixelSize(R.dimen.reference_list_cell_padding_top);

		// Initialize the bitmap mImageFetcher, which usually involves giving the fragment
		// a reference to the ImageCache, which it will use to store images so
		// that they aren't loaded from the resources every time an ImageView is
		// bound to its source.
		ImageCache.ImageCacheParams cacheParams =
				new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		// Shown in each ImageView until its asynchronous load finishes.
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getActivity().getFragmentManager(), cacheParams);

		// Shared square layout params (thumb size by thumb size) given to the main thumbnail and
		// to every certification image.
		mImageViewLayoutParams = new ViewGroup.LayoutParams(mImageThumbSize, mImageThumbSize);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.references_detail_fragment, container, false);

		// containerImage is not injected, so it is found here from the inflated root.
		containerImage = (LinearLayout) v.findViewById(R.id.reference_container_image);

		return v;
	}

	/**
	 * Looks up the stored copy of the reference by ref.id instead of keeping the object passed in,
	 * so ref must be non-null. If the context is null, the earlier mReference and mChapter stay in
	 * place. Call this before the views are set up, or call onUpdateViewsData afterwards, because
	 * setUpReferenceInfo reads the fields set here.
	 */
	public void setReference(SchneiderReference ref, MainFragmentActivity activity, int referenceType) {
		SchneiderContext context = SchneiderApplication.getInstance().getContext();
		if (context != null) {
			mReference = context.getReferenceById(ref.id);
			mChapter = context.getChapterReference(mReference);
		}
		mActivity = activity;

		if (mActivity != null) {
			// Static flag shared with the activity; it stays true while this detail is open and
			// onBackPressed resets it to false.
			MainFragmentActivity.stopActivity = true;
		}

		typeReference = referenceType;
	}

	/**
	 * Stores the flag as 1 or 0 on the current reference and writes it to the database; does
	 * nothing when no reference has been set.
	 */
	public void setReferenceFavorite(boolean favorite) {

		if (mReference != null) {
			mReference.favorite = favorite ? 0x1 : 0x0;

			SchneiderContext context = SchneiderApplication.getInstance().getContext();

			if (context != null && mReference != null) {
				context.updateReferenceFavoriteToDB(mReference);
			}

		}
	}

	/**
	 * Runs once the annotated views are injected: fonts are applied first, then the content is
	 * filled in.
	 */
	@AfterViews
	public void onPostCreate() {

		setFonts();
		setUpReferenceInfo();
	}

	/**
	 * Each view is null-checked because the font getters or the injection can give null; a null
	 * font leaves the default typeface in place.
	 */
	private void setFonts() {

		Typeface fontBlack = MainFragmentActivity.getFontFaceOptimistBlack();
		Typeface fontNormal = MainFragmentActivity.getFontFaceOptimist();

		if (fontBlack != null) {
			if (referencePriceValue != null)
				referencePriceValue.setTypeface(fontBlack);
			if (contactUsButton != null)
				contactUsButton.setTypeface(fontBlack);
		}

		if (fontNormal != null) {
			if (referenceName != null)
				referenceName.setTypeface(fontNormal);
			if (referenceAvailable != null)
				referenceAvailable.setTypeface(fontNormal);
			if (referenceCertificationTitle != null)
				referenceCertificationTitle.setTypeface(fontNormal);
			if (referenceDescTitle != null)
				referenceDescTitle.setTypeface(fontNormal);
			if (referencePrice != null)
				referencePrice.setTypeface(fontNormal);
			if (referenceDescText != null)
				referenceDescText.setTypeface(fontNormal);
			if (referenceProsTitle != null)
				referenceProsTitle.setTypeface(fontNormal);
			if (referenceProsText != null)
				referenceProsText.setTypeface(fontNormal);
			if (referenceSegmentsTitle != null)
				referenceSegmentsTitle.setTypeface(fontNormal);
			if (referenceSegmentsText != null)
				referenceSegmentsText.setTypeface(fontNormal);
			if (videoButton != null)
				videoButton.setTypeface(fontNormal);
			if (photoButton != null)
				photoButton.setTypeface(fontNormal);
		}

	}

	private void setUpReferenceInfo() {

		if (containerContact != null) {
		}

		// The chapter color must be three space-separated decimal parts, for example "0 150 64"
		// gives Color.rgb(0, 150, 64); a non-numeric part makes parseInt throw, and fewer than
		// three parts gives an index exception.
		if (mChapter != null && mChapter.color != null) {

			String[] scolor = mChapter.color.split(" ");

			int R = Integer.parseInt(scolor[0]);
			int G = Integer.parseInt(scolor[1]);
			int B = Integer.parseInt(scolor[2]);

			mHeaderChapter.setBackgroundColor(Color.rgb(R, G, B));
		}

		if (mReference != null) {

			if (mReference.tittle != null && referenceName != null) {
				referenceName.setText(mReference.tittle);
			}

			if (mReference.stock != null && referenceAvailable != null && referenceAvailableIcon != null) {

				// Case-insensitive match, so "si", "Yes" and "YES" count as in stock; any other
				// value, including an empty string, shows the out-of-stock text, color and icon.
				boolean stock = mReference.stock.equalsIgnoreCase("SI") || mReference.stock.equalsIgnoreCase("YES");

				if (stock) {

					referenceAvailable.setText(getActivity().getString(R.string.stock_available));
					referenceAvailable.setTextColor(getResources().getColor(R.color.green_reference_available_stock));
					referenceAvailableIcon.setImageResource(R.drawable.in_stock_icon);

				} else {

					referenceAvailable.setText(getActivity().getString(R.string.no_stock_available));
					referenceAvailable.setTextColor(getResources().getColor(R.color.orange_header_list));
					referenceAvailableIcon.setImageResource(R.drawable.no_stock_icon);
				}

			}

			// The photo and video buttons stay clickable; only their look changes, and the click
			// handlers check the data again before opening anything.
			if (mReference.gallery == null || mReference.gallery.isEmpty()) {

				photoButton.setBackgroundResource(R.drawable.picture_button_disabled);
				photoButton.setTextColor(getActivity().getResources().getColor(R.color.reference_disabled_photo_text));

			} else {

				photoButton.setBackgroundResource(R.drawable.picture_button);
				photoButton.setTextColor(getActivity().getResources().getColor(R.color.white));
			}

			if (mReference.videoURL == null || TextUtils.isEmpty(mReference.videoURL)) {

				videoButton.setBackgroundResource(R.drawable.picture_button_disabled);
				videoButton.setTextColor(getActivity().getResources().getColor(R.color.reference_disabled_photo_text));
			} else {

				videoButton.setBackgroundResource(R.drawable.picture_button);
				videoButton.setTextColor(getActivity().getResources().getColor(R.color.white));

			}

			// The container is cleared first, so calling this again shows one thumbnail instead of
			// adding another.
			if (mReference.smallImage != null && !TextUtils.isEmpty(mReference.smallImage)) {

				if (containerImage != null) {
					containerImage.removeAllViews();

					ImageView mImage;
					if (convertView == null) {
						mImage = new RecyclingImageView(getActivity());
						mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						mImage.setLayoutParams(mImageViewLayoutParams);
					} else
						mImage = convertView;

					if (mImage != null) {
						// Loads asynchronously; the empty_photo placeholder shows until the bitmap
						// arrives.
						mImageFetcher.loadImage(mReference.smallImage, mImage);
						containerImage.addView(mImage);
					}
				}
			}

			if (mReference.price != null && !TextUtils.isEmpty(mReference.price) && referencePriceValue != null) {
				referencePriceValue.setText(mReference.price);
			}

			// The currency label falls back to COP when no price type is set; for example, a
			// priceType of "USD" shows "Valor Unitario (USD)".
			if (mReference.priceType != null && !TextUtils.isEmpty(mReference.priceType)) {
				referencePrice.setText("Valor Unitario (" + mReference.priceType + ")");
			} else {

				referencePrice.setText("Valor Unitario (COP)");
			}

			if (containerReferenceTexts != null) {

				// The section views come from the layout and are removed and added back here.
				// Clearing first means a second call does not add a view that already has a
				// parent, which addView rejects. The order of the addView calls below sets the
				// order on screen: certifications, description, pros, segments.
				containerReferenceTexts.removeAllViews();

				if (mReference.certifications != null && !mReference.certifications.isEmpty()) {
					containerReferenceTexts.addView(referenceCertificationTitle);

					if (layoutCertificationsScroll != null) {
						layoutCertificationsScroll.removeAllViews();

						for (SchneiderTermGeneric certification : mReference.certifications) {
							if (certification.name != null && !TextUtils.isEmpty(certification.name)) {

								// Each certification's name is passed to the fetcher as the image
								// source; entries with an empty name are skipped.
								ImageView mImage = new RecyclingImageView(getActivity());
								mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
								mImage.setLayoutParams(mImageViewLayoutParams);
								mImage.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);

								mImageFetcher.loadImage(certification.name, mImage);

								layoutCertificationsScroll.addView(mImage);
							}
						}

						containerReferenceTexts.addView(certificationsScroll);
					}
				}

				// Description and features are joined with a newline: "A" and "B" give "A\nB", and
				// a description alone gives "A\n". The section is added only when the result is
				// not empty.
				String descFeatures = "";

				if (mReference.description != null && !TextUtils.isEmpty(mReference.description)) {
					descFeatures += mReference.description + "\n";
				}
				if (mReference.features != null && !TextUtils.isEmpty(mReference.features)) {
					descFeatures += mReference.features;
				}

				if (descFeatures != null && !TextUtils.isEmpty(descFeatures)) {
					containerReferenceTexts.addView(referenceDescTitle);

					if (referenceDescText != null)
						referenceDescText.setText(descFeatures);

					containerReferenceTexts.addView(referenceDescText);
				}

				if (mReference.pros != null && referenceProsText != null && !TextUtils.isEmpty(mReference.pros)) {
					containerReferenceTexts.addView(referenceProsTitle);
					referenceProsText.setText(mReference.pros);
					containerReferenceTexts.addView(referenceProsText);
				}

				if (mReference.segments != null && !mReference.segments.isEmpty()) {
					// Each non-empty segment name is followed by a comma, so "A" and "B" give
					// "A,B,". Segments with no non-empty names hide the section.
					String segments = "";

					for (SchneiderTermGeneric segment : mReference.segments) {
						if (segment.name != null && !TextUtils.isEmpty(segment.name)) {
							segments += segment.name + ",";
						}
					}

					if (segments != null && !TextUtils.isEmpty(segments)) {
						containerReferenceTexts.addView(referenceSegmentsTitle);

						if (referenceSegmentsText != null)
							referenceSegmentsText.setText(segments);

						containerReferenceTexts.addView(referenceSegmentsText);
					}
				}
			}

			if (scrollViews != null) {
				// PDF rows are rebuilt on every call, so old rows are removed first.
				scrollViews.removeAllViews();
			}

			if (mReference.pdfs != null && !mReference.pdfs.isEmpty()) {
				Typeface fontBlack = MainFragmentActivity.getFontFaceOptimistBlack();

				// Rows alternate colors starting with gray: the first row is gray, the second
				// white, the third gray, and so on. Skipped PDFs with empty names do not change
				// the pattern.
				boolean gray = true;

				for (SchneiderPDF pdf : mReference.pdfs) {

					if (pdf != null && pdf.name != null && !TextUtils.isEmpty(pdf.name)) {

						LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View view = inflater.inflate(R.layout.container_pdf, null);

						if (view != null) {

							TextView name = (TextView) view.findViewById(R.id.name_pdf);

							if (fontBlack != null && name != null) {
								name.setTypeface(fontBlack);
							}

							if (name != null) {
								name.setText(pdf.name);
							}

							if (scrollViews != null) {
								scrollViews.addView(view);

							}

							if (gray) {
								view.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_reference_layout_instalation));
							} else {
								view.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
							}

							gray = gray ? false : true;

							// The link is copied into a final local so the click listener can use
							// it; a row whose link is null or empty does nothing when tapped.
							final String url = pdf.link;

							view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if (url != null && !TextUtils.isEmpty(url)) {
										Intent intent = new Intent(getActivity(), PDFDetailActivity.class);
										intent.putExtra("url", url);
										startActivity(intent);
									}
								}
							});
						}
					}
				}
			}

		}

		// Se debe actualizar el estado de la referencia
		if (mActivity != null && mReference != null) {
			// Keeps the host activity's favorite indicator in step with the stored value, where 1
			// means favorite.
			mActivity.showSelectedFavorite(mReference.favorite == 1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Allows fetch tasks to run again after a pause.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unblocks any paused work so pending tasks can see the exit flag and stop, then writes
		// the cache to storage before the fragment goes to the background.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The cache is closed only here, so the fetcher must not be used after destroy.
		mImageFetcher.closeCache();
	}

	/**
	 * Sends the back event that matches typeReference; any other value sends nothing, though the
	 * stopActivity flag is still cleared.
	 */
	@Override
	public void onBackPressed() {

		if (mActivity != null) {
			MainFragmentActivity.stopActivity = false;
		}

		if (mOnFragmentActionListener != null) {

			if (typeReference == NORMAL_REFERENCE)
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_BACK_REFERENCE, null);

			if (typeReference == FAVORITE_REFERENCE)
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_BACK_REFERENCE_FAVORITE, null);

			if (typeReference == SEARCH_REFERENCE) {
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_BACK_REFERENCE_TAG, null);
			}
		}
	}

	/**
	 * Copies the gallery list into a String array passed as the "photos" extra; this requires
	 * setReference to have set mReference.
	 */
	@Click(R.id.photo_button)
	void onPhotosButton() {

		if (mReference.gallery != null && !mReference.gallery.isEmpty()) {
			Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
			String[] photos = new String[mReference.gallery.size()];

			for (int i = 0; i < mReference.gallery.size(); i++) {
				photos[i] = mReference.gallery.get(i);
			}

			intent.putExtra("photos", photos);
			startActivity(intent);
		}
	}

	@Click(R.id.video_button)
	void onVideoButton() {

		if (mReference.videoURL != null && !TextUtils.isEmpty(mReference.videoURL)) {

			String url = mReference.videoURL;

			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}

			Intent intent = new Intent(getActivity(), HTMLDetailActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	/**
	 * Sends the reference to the host under the key "reference", using the contact event that
	 * matches typeReference. Hashtable does not accept null values, so this needs mReference to be
	 * set.
	 */
	@Click(R.id.references_contact_us)
	void onContactButton() {

		if (mOnFragmentActionListener != null) {
			Hashtable<String, Object> params = new Hashtable<String, Object>();

			params.put("reference", mReference);

			if (typeReference == NORMAL_REFERENCE)
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_CONTACT_REFERENCE, params);

			if (typeReference == SEARCH_REFERENCE)
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_REFERENCE_TAG_CONTACT_SELECTED, params);

			if (typeReference == FAVORITE_REFERENCE)
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_CONTACT_REFERENCE_FAVORITE, params);
		}
	}

	/**
	 * Re-renders the whole screen from the current mReference and mChapter; the clearing steps in
	 * setUpReferenceInfo keep views from being duplicated.
	 */
	@Override
	public void onUpdateViewsData() {

		setUpReferenceInfo();
	}
}
