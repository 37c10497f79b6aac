/*
 * Contact form for a single reference or for a list of references, posted to the server on a
 * background thread. setReference stores the data and the mode. setUpReference, also run after
 * views exist and on refresh, shows either the single reference header with its stock state or a
 * button counting the list. Help and industry choices come from list dialogs that report back
 * through onSetData. sendContact validates the four required fields, shows a non-cancelable
 * progress dialog, posts the form, reports the result with a toast and then dismisses the dialog.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.R;
import com.zalvolio.schneider.SchneiderApplication;
import com.zalvolio.schneider.fragments.SchneiderFragment;
import com.zalvolio.schneider.fragments.dialogs.AlertDialogFragmentListener;
import com.zalvolio.schneider.fragments.dialogs.ListStringDialogFragment_;
import com.zalvolio.schneider.fragments.dialogs.ProgressBarDialogFragment;
import com.zalvolio.schneider.net.RestBinaryClient;
import com.zalvolio.schneider.wrappers.SchneiderReference;
import com.zalvolio.schneider.wrappers.SchneiderServerResponse;
import com.zalvolio.schneider.wrappers.SchneiderUser;

import java.util.Hashtable;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EFragment(R.layout.reference_contact_fragment)
public class SchneiderReferenceContactFragment extends SchneiderFragment implements AlertDialogFragmentListener {

	/**
	 * Type codes passed to the list dialog and returned as "type" in onSetData, telling which
	 * choice was made.
	 */
	public static int DIALOG_TYPE_REFERENCES = 0;
	public static int DIALOG_TYPE_HELP = 1;
	public static int DIALOG_TYPE_INDUSTRY = 2;

	/**
	 * Name and email come from the stored user, help and industry from dialog choices, comment and
	 * phone from the text fields during validation.
	 */
	private String sUserName;
	private String sUserEmail;
	private String sHelp;
	private String sIndystry;
	private String sComment;
	private String sPhoneNumber;
	/**
	 * Labels shown in the help dialog. onSetData indexes this array, and the chosen label itself
	 * is what gets sent.
	 */
	private String[] valuesHelp = { "Quiero cotizar este producto", "Solicitar más información", "Otro tipo de contacto" };

	/**
	 * Labels for the industry dialog; the index returned by the dialog must fall within this
	 * array.
	 */
	private String[] valuesIndustry = { "Agrícola, alimentos y bebidas", "Edificios, otro", "Educación e investigación", "Compañía eléctrica",
			"Agregador de energía", "Distribución de energía", "Generación de energía", "Comercialización de energía", "Transmisión de energía",
			"Transporte de energía", "Finanzas", "Establecimientos gubernamentales/ no comerciales", "Servicios de salud", "Hoteles y hospitalidad",
			"Industria, otro", "Servicios informáticos, de telecomunicaciones y de nube", "Proveedores de equipos informáticos e integradores de sistemas",
			"Ciencias médicas", "Fabricación/ OEM", "Aplicaciones marítimas", "Minas, minerales y metales", "Oil & Gas", "Residencial", "Retail", "Transporte",
			"Tratamiento de aguas" };

	@RestService
	RestBinaryClient mRestClient;

	@ViewById(R.id.reference_contact_button1)
	Button selectHelpButton;

	@ViewById(R.id.reference_contact_button2)
	Button selectIndustryButton;

	@ViewById(R.id.button_select_list_product)
	Button selectReferenceButton;

	@ViewById(R.id.comment_text)
	TextView commentsText;

	@ViewById(R.id.text_comments)
	EditText commentsTextField;

	@ViewById(R.id.observations_tittle)
	TextView commentsTitle;

	@ViewById(R.id.phone_number_title)
	TextView phoneTitle;

	@ViewById(R.id.reference_avalaible_text)
	TextView referenceAvailable;

	@ViewById(R.id.reference_avalaible_icon)
	ImageView referenceAvailableIcon;

	@ViewById(R.id.reference_name_id)
	TextView referenceName;

	@ViewById(R.id.help_title)
	TextView helpTittle;

	@ViewById(R.id.indutry_title)
	TextView industryTitle;

	@ViewById(R.id.editTextPhone)
	EditText phoneTextField;

	@ViewById(R.id.references_send)
	Button sendButton;

	@ViewById(R.id.header)
	LinearLayout mHeaderReference;
	
	@ViewById(R.id.products_container_list)
	LinearLayout mHeaderReferences;

	private List<SchneiderReference> mReferences;

	private ProgressBarDialogFragment mProgDialogFragment;

	private String sReferenceId;

	private boolean mShowOneReference;

	private boolean mShowFavoriteContact;

	private SchneiderReference mReference;

	/**
	 * Safe to call before the views exist because setUpReference null-checks each view, and
	 * onPostCreate calls it again once views are injected.
	 */
	public void setReference(SchneiderReference ref, List<SchneiderReference> references, boolean showOneReference, boolean showFavoriteContact) {
		mReference = ref;
		mReferences = references;
		mShowOneReference = showOneReference;
		mShowFavoriteContact = showFavoriteContact;
		setUpReference();
	}

	@Override
	public void onUpdateViewsData() {
		setUpReference();
	}

	private void setUpReference() {
		if (mHeaderReference != null) {
			// Exactly one of the single-reference header and the references container is visible.
			mHeaderReference.setVisibility(mShowOneReference ? View.VISIBLE : View.GONE);
		}
		
		if(mHeaderReferences!=null){
			mHeaderReferences.setVisibility(!mShowOneReference ? View.VISIBLE : View.GONE);
		}
			
		if (mShowOneReference) {
			if (mReference != null) {
				if (mReference.tittle != null && referenceName != null) {
					referenceName.setText(mReference.tittle);
				}
				// Stock display needs the text, the icon and an activity for resources; if any is
				// missing, the stock display is left unchanged.
				if(mReference.stock!=null && referenceAvailable!=null 
						&& referenceAvailableIcon!=null && getActivity()!=null){
										
					boolean stock=false;
					// Only "SI" or "YES", in any letter case, counts as in stock; any other
					// non-null value shows as out of stock.
					if(mReference.stock.equalsIgnoreCase("SI") || mReference.stock.equalsIgnoreCase("YES") ){
						 stock=true;
					}
					if(stock){
						referenceAvailable.setText(getActivity().getString(R.string.stock_available));
						referenceAvailable.setTextColor(getResources().getColor(R.color.green_reference_available_stock));
						referenceAvailableIcon.setImageResource(R.drawable.in_stock_icon);
					}else{
						referenceAvailable.setText(getActivity().getString(R.string.no_stock_available));
						referenceAvailable.setTextColor(getResources().getColor(R.color.orange_header_list));
						referenceAvailableIcon.setImageResource(R.drawable.no_stock_icon);
					}
						
				}
			}
			
		} else {
			if (mReferences != null && !mReferences.isEmpty() && selectReferenceButton!=null) {
				// e.g. three references give "(3) Referencias en Mi Lista". A null or empty list
				// leaves the label unchanged.
				selectReferenceButton.setText("("+mReferences.size()+")"+" Referencias en Mi Lista");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Nothing is sent without a listener. A single reference in favorite-contact mode and the
		// list mode both send the favorite-contact back event; a single reference alone sends the
		// contact-reference back event.
		if (mOnFragmentActionListener != null) {
			System.out.println("Contact Reference back fragment");
			if (mShowOneReference && mShowFavoriteContact) {
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_BACK_REFERENCE_FAVORITE_CONTACT_SELECTED, null);
			} else if (mShowOneReference) {
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_BACK_CONTACT_REFERENCE, null);
			} else {
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_BACK_REFERENCE_FAVORITE_CONTACT_SELECTED, null);
			}
		}
	}

	@AfterViews
	public void onPostCreate() {
		Typeface fontBlack = MainFragmentActivity.getFontFaceOptimistBlack();
		Typeface fontNormal = MainFragmentActivity.getFontFaceOptimist();
		// Unlike setUpReference, these views are used without null checks, so all of them must
		// exist in the layout.
		if (fontBlack != null) {
			helpTittle.setTypeface(fontBlack);
			industryTitle.setTypeface(fontBlack);
			commentsTitle.setTypeface(fontBlack);
			phoneTitle.setTypeface(fontBlack);
			sendButton.setTypeface(fontBlack);
		}
		if (fontNormal != null) {
			referenceName.setTypeface(fontNormal);
			referenceAvailable.setTypeface(fontNormal);
			selectHelpButton.setTypeface(fontNormal);
			selectIndustryButton.setTypeface(fontNormal);
			commentsTextField.setTypeface(fontNormal);
			commentsText.setTypeface(fontNormal);
			phoneTextField.setTypeface(fontNormal);
			selectReferenceButton.setTypeface(fontNormal);
		}
		SchneiderApplication mApplication = SchneiderApplication.getInstance();
		// Without a stored user, name and email stay null and are posted as null.
		SchneiderUser mUser = mApplication.getContext().getUser(getActivity());
		if (mUser != null) {
			sUserName = mUser.name + " " + mUser.lastName;
			sUserEmail = mUser.email;
		}
		setUpReference();
	}

	@Click(R.id.reference_contact_button1)
	void showListHelpDialog() {
		// Any dialog already shown under the "dialog" tag is removed in the same transaction, so
		// only one list dialog exists. The back stack entry lets Back close it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.
		ListStringDialogFragment_.newInstance(0, valuesHelp, this, DIALOG_TYPE_HELP).show(ft, "dialog");
	}

	@Click(R.id.reference_contact_button2)
	void showListIndustryDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.
		ListStringDialogFragment_.newInstance(0, valuesIndustry, this, DIALOG_TYPE_INDUSTRY).show(ft, "dialog");
	}

	@Click(R.id.button_select_list_product)
	void showListSelectProductDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// The dialog lists reference titles in list order. It appears only in list mode with at
		// least one reference.
		if (!mShowOneReference && (mReferences != null && !mReferences.isEmpty())) {
			String[] values = new String[mReferences.size()];
			for (int i = 0; i < mReferences.size(); i++) {
				values[i] = mReferences.get(i).tittle;
			}
			ListStringDialogFragment_.newInstance(0, values, this, DIALOG_TYPE_REFERENCES).show(ft, "dialog");
		}
	}

	@Click(R.id.references_send)
	void sendContact() {
		boolean cancel = false;
		// checkFields returns true when any field is missing, so the dialog and the request start
		// only when every field is filled.
		cancel = checkFields();
		if (!cancel) {
			// The progress dialog is shown on the UI thread before the background post starts; the
			// post dismisses it when done.
			showDialog();
			sendContactForm();
		}
	}

	@Background
	public void sendContactForm() {
		SchneiderApplication mApplication = SchneiderApplication.getInstance();
		String referenceParam = "";
		// Single mode sends the bare id, or an empty string if none. List mode sends ids in
		// brackets, e.g. ids 4, 7 and 9 give "[4,7,9]".
		if (mShowOneReference) {
			if (mReference!=null && mReference.id!=null) {
				referenceParam += mReference.id;
			}
		} else {
			if(mReferences!=null && !mReferences.isEmpty()){
				String idsArray="[";
				for (int i=0;i<mReferences.size();i++) {
					idsArray+=mReferences.get(i).id;
					// The comma is left out after the last id, so there is no trailing separator.
					if(i!=mReferences.size()-1){
						idsArray+=",";
					}
				}
				idsArray+="]";
				referenceParam += idsArray;
			}
		}
		try {
			// LinkedMultiValueMap keeps the form parameters in insertion order.
			MultiValueMap<String, Object> params = new LinkedMultiValueMap<String, Object>();
			params.add("_ayuda", sHelp);
			params.add("_industria", sIndystry);
			params.add("_observaciones", sComment);
			params.add("_tel", sPhoneNumber);
			params.add("_referencia", referenceParam);
			params.add("_nombre", sUserName);
			params.add("_mail", sUserEmail);
			System.out.println("paramas to send" +params.toString());

			String respStr = mRestClient.postContactReferenceParams("https://app-server.example/json2/", params);
			System.out.println("respusta " + respStr);
			// Only the status flag is read, so the raw response class is enough here.
			SchneiderServerResponse<?> response = mApplication.getContext().getMapper().readValue(respStr, SchneiderServerResponse.class);
			if (response.status) {
				showServerResponse(getString(R.string.response_contact));
			} else {
				showErrorServerConection();
			}

		} catch (Exception e) {
			showErrorInternetConection();
		}
		// Reached on both the success and failure paths, so the progress dialog is dismissed once
		// the request ends.
		dismissDialog();
	}

	@UiThread
	void dismissDialog() {
		// Skipped if the dialog was never shown or is no longer added.
		if (mProgDialogFragment != null && mProgDialogFragment.isAdded())
			mProgDialogFragment.dismiss();
	}

	@UiThread
	void showServerResponse(String response) {
		if (getActivity() != null && !isDetached()) {
			Toast.makeText(getActivity(), response, 500).show();
		}
	}

	@UiThread
	void showErrorServerConection() {
		if (getActivity() != null && !isDetached()) {
			Toast.makeText(getActivity(), getString(R.string.server_error_toast), 500).show();
		}
	}

	@UiThread
	void showErrorInternetConection() {
		if (getActivity() != null && !isDetached()) {
			Toast.makeText(getActivity(), getString(R.string.no_network_connection_toast), 500).show();
		}
	}

	// //////DIALOGS
	void showDialog() {
		// A progress dialog still showing is dismissed before a new one replaces the field.
		if (mProgDialogFragment != null && mProgDialogFragment.isAdded()) {
			mProgDialogFragment.dismiss();
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		mProgDialogFragment = ProgressBarDialogFragment.newInstance(ProgressBarDialogFragment.STYLE_NO_FRAME);
		// Not cancelable, so the user cannot close it while the request runs; only dismissDialog
		// closes it.
		mProgDialogFragment.setCancelable(false);
		mProgDialogFragment.show(ft, "progress_dialog");
	}

	/**
	 * Returns true when the form must not be sent. Each failing check overwrites focusView, so
	 * focus goes to the last missing field in check order; e.g. missing help and phone focuses the
	 * phone field.
	 */
	private boolean checkFields() {

		boolean cancel = false;
		View focusView = null;

		// Reset errors.
		commentsTextField.setError(null);
		phoneTextField.setError(null);
		selectHelpButton.setError(null);
		selectIndustryButton.setError(null);

		// Comment and phone are captured here, so these fields hold exactly what the later
		// background post sends.
		sComment = commentsTextField.getText().toString();
		sPhoneNumber = phoneTextField.getText().toString();

		// Help and industry are set only by onSetData, so they stay empty until a dialog choice is
		// made.
		if (TextUtils.isEmpty(sHelp)) {
			selectHelpButton.setError(getString(R.string.error_field_required));
			focusView = selectHelpButton;
			cancel = true;
		}
		if (TextUtils.isEmpty(sIndystry)) {
			selectIndustryButton.setError(getString(R.string.error_field_required));
			focusView = selectIndustryButton;
			cancel = true;
		}
		if (TextUtils.isEmpty(sComment)) {
			commentsTextField.setError(getString(R.string.error_field_required));
			focusView = commentsTextField;
			cancel = true;
		}
		if (TextUtils.isEmpty(sPhoneNumber)) {
			phoneTextField.setError(getString(R.string.error_field_required));
			focusView = phoneTextField;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		}
		return cancel;
	}

	/**
	 * Left empty; this listener acts only through onSetData.
	 */
	@Override
	public void doPositiveClick() {

	}

	@Override
	public void doNegativeClick() {

	}

	@Override
	public void onSetData(Hashtable<String, Object> data) {
		// Both keys must be present, since unboxing a missing value throws.
		int type = (Integer) data.get("type");
		int index = (Integer) data.get("index");

		// A references-type result matches neither branch, so choosing a reference changes nothing
		// here.
		if (type == DIALOG_TYPE_HELP) {
			sHelp = valuesHelp[index];
			selectHelpButton.setText(sHelp);
		}
		if (type == DIALOG_TYPE_INDUSTRY) {
			sIndystry = valuesIndustry[index];
			selectIndustryButton.setText(sIndystry);
		}
	}
}
