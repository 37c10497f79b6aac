/*
 * Guarantee request form. It shows the signed-in user's name and e-mail read-only and collects
 * company, phone, reference id, quantity and comment. On send, the editable fields are copied into
 * string fields and checked on the UI thread. If none is empty, a modal progress dialog is shown
 * and a background task posts everything as form parameters. The JSON "success" flag or the
 * exception type decides which toast appears. The dialog is always dismissed on the main looper
 * once the request ends. Back press reports a fixed event to the listener.
 */
package com.zalvolio.schneider.fragments.corporate;

import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.R;
import com.zalvolio.schneider.SchneiderApplication;
import com.zalvolio.schneider.fragments.SchneiderFragment;
import com.zalvolio.schneider.fragments.dialogs.AlertDialogFragmentListener;
import com.zalvolio.schneider.fragments.dialogs.ProgressBarDialogFragment;
import com.zalvolio.schneider.net.RestBinaryClient;
import com.zalvolio.schneider.wrappers.SchneiderUser;

import java.io.IOException;
import java.util.Hashtable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;

@EFragment(R.layout.enterprise_guarantee_fragment)
public class SchneiderCorporateGuaranteeFragment extends SchneiderFragment
		implements AlertDialogFragmentListener {
	@RestService
	RestBinaryClient mRestClient;
	@ViewById(R.id.enterprise_guarantee_text1_title)
	TextView title1;
	@ViewById(R.id.enterprise_guarantee_text2_title)
	TextView title2;
	@ViewById(R.id.enterprise_guarantee_text3_title)
	TextView title3;
	@ViewById(R.id.enterprise_guarantee_text4_title)
	TextView title4;
	@ViewById(R.id.enterprise_guarantee_text5_title)
	TextView title5;
	@ViewById(R.id.enterprise_guarantee_text6_title)
	TextView title6;
	@ViewById(R.id.enterprise_guarantee_text7_title)
	TextView title7;
	@ViewById(R.id.enterprise_guarantee_text7_desc)
	TextView title7Desc;
	@ViewById(R.id.references_send)
	Button sendButton;
	@ViewById(R.id.company)
	EditText companyName;
	@ViewById(R.id.enterprise_guarantee_user_name)
	TextView userName;
	@ViewById(R.id.enterprise_guarantee_user_email)
	TextView userEmail;
	@ViewById(R.id.enterprise_guarantee_user_phone)
	EditText userPhone;
	@ViewById(R.id.enterprise_guarantee_reference_id)
	EditText referenceId;
	@ViewById(R.id.enterprise_guarantee_reference_num)
	EditText referenceNum;
	@ViewById(R.id.enterprise_guarantee_comment)
	EditText comment;
	
	/**
	 * Holds the one progress dialog shown per send. It is replaced by showDialog and dismissed
	 * from the background task.
	 */
	private ProgressBarDialogFragment mProgDialogFragment;
	/**
	 * Snapshot of the form read on the UI thread: the user name and e-mail come from onPostCreate,
	 * and the rest from checkFields. sendContactForm reads these later on a worker thread, so
	 * checkFields must run first.
	 */
	private String sCompany;
	private String sUserName;
	private String sUserEmail;
	private String sPhoneNumber;
	private String sReferenceId;
	private String sReferenceNumber;
	private String sComment;

	public SchneiderCorporateGuaranteeFragment() {

	}

	@Override
	public void onBackPressed() {
		if (mOnFragmentActionListener != null) {
			System.out.println("Contact Guarantee back fragment");
			// Passes a null payload; the activity decides where to go from this event.
			mOnFragmentActionListener
					.onFragmentEvent(
							MainFragmentActivity.EVENT_ON_BACK_REFERENCE_FAVORITE_CONTACT_SELECTED,
							null);
		}
	}

	@AfterViews
	public void onPostCreate() {
		Typeface typefaceBlack = MainFragmentActivity
				.getFontFaceOptimistBlack();
		Typeface typefaceNormal = MainFragmentActivity.getFontFaceOptimist();
		if (typefaceBlack != null) {
			title1.setTypeface(typefaceBlack);
			title2.setTypeface(typefaceBlack);
			title3.setTypeface(typefaceBlack);
			title4.setTypeface(typefaceBlack);
			title5.setTypeface(typefaceBlack);
			title6.setTypeface(typefaceBlack);
			title7.setTypeface(typefaceBlack);
			sendButton.setTypeface(typefaceBlack);
		}
		if (typefaceNormal != null) {
			companyName.setTypeface(typefaceNormal);
			userName.setTypeface(typefaceNormal);
			userEmail.setTypeface(typefaceNormal);
			userPhone.setTypeface(typefaceNormal);
			referenceId.setTypeface(typefaceNormal);
			referenceNum.setTypeface(typefaceNormal);
			comment.setTypeface(typefaceNormal);
			title7Desc.setTypeface(typefaceNormal);
		}

		// Get user name and email
		SchneiderApplication mApplication = SchneiderApplication
				.getInstance();
		// The name is built as "name lastName". With no user, sUserName and sUserEmail stay null,
		// the views keep their layout text, and null values are sent in the form.
		SchneiderUser mUser = mApplication.getContext().getUser(getActivity());
		if (mUser != null) {
			sUserName = mUser.name + " " + mUser.lastName;
			sUserEmail = mUser.email;
		}
		if (userName != null && sUserName != null) {
			if (!TextUtils.isEmpty(sUserName)) {
				userName.setText(sUserName);
			}
		}
		if (userEmail != null && sUserEmail != null) {
			if (!TextUtils.isEmpty(sUserEmail)) {
				userEmail.setText(sUserEmail);
			}
		}

	}

	@Click(R.id.references_send)
	void sendContact() {
		// checkFields returns true when something is missing. In that case no dialog opens and no
		// request is made.
		boolean cancel = checkFields();
		if (!cancel) {
			showDialog();
			sendContactForm();
		}
	}

	@Background
	public void sendContactForm() {
		SchneiderApplication mApplication = SchneiderApplication.getInstance();
		// Keys are the server's field names. Each one maps to a single value captured by
		// checkFields or onPostCreate.
		MultiValueMap<String, Object> requestParams = new LinkedMultiValueMap<String, Object>();
		requestParams.add("_empresa", sCompany);
		requestParams.add("_nombre", sUserName);
		requestParams.add("_mail", sUserEmail);
		requestParams.add("_tel", sPhoneNumber);
		requestParams.add("_referencia", sReferenceId);
		requestParams.add("_cantidad", sReferenceNumber);
		requestParams.add("_observaciones", sComment);
		try {
			String responseReq = mRestClient.postContactGuaranteeParams(
					"https://api.example/json2/", requestParams);
			System.out.println("Respueta garantia " + responseReq);
			ObjectMapper mapper = mApplication.getContext().getMapper();
			// path() yields a missing node instead of null, so a response without "success" reads
			// as false and shows the server-error toast.
			if (mapper.readTree(responseReq).path("success").asBoolean()) {
				showServerResponse(getString(R.string.response_contact));
			} else {
				showErrorServerConection();
			}
		} catch (HttpStatusCodeException e) {
			showErrorServerConection();
		} catch (IOException e) {
			showErrorServerConection();
		} catch (Exception e) {
			showErrorInternetConection();
		}

		// Posted to the main looper because dialog dismissal must run on the UI thread. It runs
		// after every outcome above, and the isAdded check covers a dialog that is already gone.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mProgDialogFragment != null && mProgDialogFragment.isAdded()) {
					mProgDialogFragment.dismiss();
				}
			}
		});
	}

	@UiThread
	void showServerResponse(String response) {
		Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show error server response
	 */
	@UiThread
	void showErrorServerConection() {
		Toast.makeText(getActivity(),
				getString(R.string.server_error_toast),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show error network connection
	 */
	@UiThread
	void showErrorInternetConection() {
		Toast.makeText(getActivity(),
				getString(R.string.no_network_connection_toast),
				Toast.LENGTH_SHORT).show();
	}

	void showDialog() {
		// A dialog still attached from an earlier send is dismissed before a new one is created.
		// The user cannot cancel the new one; only the background task closes it.
		if (mProgDialogFragment != null && mProgDialogFragment.isAdded()) {
			mProgDialogFragment.dismiss();
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		mProgDialogFragment = ProgressBarDialogFragment
				.newInstance(ProgressBarDialogFragment.STYLE_NO_FRAME);
		mProgDialogFragment.setCancelable(false);
		mProgDialogFragment.show(ft, "progress_dialog");
		return;
	}

	private boolean checkFields() {
		boolean cancel = false;
		View focusView = null;
		// Errors are cleared first so fields fixed since the last try lose their markers.
		companyName.setError(null);
		userPhone.setError(null);
		referenceId.setError(null);
		referenceNum.setError(null);
		comment.setError(null);

		sCompany = companyName.getText().toString();
		sPhoneNumber = userPhone.getText().toString();
		sReferenceId = referenceId.getText().toString();
		sReferenceNumber = referenceNum.getText().toString();
		sComment = comment.getText().toString();

		// Every empty field gets its own error, and focusView is overwritten by each later
		// failure. For example, if company and comment are both empty, both show errors and focus
		// goes to comment, the last field checked.
		if (TextUtils.isEmpty(sCompany)) {
			companyName.setError(getString(R.string.error_field_required));
			focusView = companyName;
			cancel = true;
		}
		if (TextUtils.isEmpty(sPhoneNumber)) {
			userPhone.setError(getString(R.string.error_field_required));
			focusView = userPhone;
			cancel = true;
		}
		if (TextUtils.isEmpty(sReferenceId)) {
			referenceId.setError(getString(R.string.error_field_required));
			focusView = referenceId;
			cancel = true;
		}
		if (TextUtils.isEmpty(sReferenceNumber)) {
			referenceNum.setError(getString(R.string.error_field_required));
			focusView = referenceNum;
			cancel = true;
		}
		if (TextUtils.isEmpty(sComment)) {
			comment.setError(getString(R.string.error_field_required));
			focusView = comment;
			cancel = true;
		}

		if (cancel) {
			// focusView is non-null here because cancel is set only together with it.
			focusView.requestFocus();
		}

		return cancel;
	}

	

	@Override
	public void onSetData(Hashtable<String, Object> data) {

	}

	@Override
	public void doPositiveClick() {

	}

	@Override
	public void doNegativeClick() {

	}

	@Override
	public void onUpdateViewsData() {

	}
}
