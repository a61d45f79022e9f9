/*
 * Collects a promo code and returns it to the calling activity. The TextWatcher copies the field
 * into mPromoCode on each edit, that value is saved across recreation, and onCreate puts it back
 * into the field. Either the action button or Enter on the field finishes with RESULT_OK and the
 * code under BUNDLE_RESULT; an empty code shows a toast instead. The close button finishes with no
 * result set, and the registration button opens BuildConfig.REGURL when that is non-empty.
 */
package com.draremex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draremex.client.BuildConfig;

import driver.grand.R;

public class Registration extends Activity implements View.OnClickListener, TextWatcher {

	public static final String	BUNDLE_RESULT		= "EnterPromocodeActivityResult";
	/**
	 * Optional boolean extra in the starting Intent: true shows the registration button, false
	 * hides it with GONE, and when the extra is absent the layout's own visibility stays.
	 */
	public static final String	BUNDLE_REG_AVAILABLE= "REG_AVAILABLE";
	public final static int		REQUEST_CODE_OK		= 8888;
	private String				mPromoCode;

	@Override
	protected void onCreate(Bundle stateSavedInstance) {
		super.onCreate(stateSavedInstance);
		setContentView(R.layout.activity_registration);
		findViewById(R.id.close).setOnClickListener(this);
		final EditText editText = findViewById(R.id.promo);
		editText.addTextChangedListener(this);
		// onSaveInstanceState only ever saves a non-empty code, so these checks just keep setText
		// from running with nothing. setText also fires onTextChanged, which writes the same value
		// back to mPromoCode.
		if (stateSavedInstance != null && stateSavedInstance.containsKey("CURRENT_PROMO")) {
			mPromoCode = stateSavedInstance.getString("CURRENT_PROMO");
			if (mPromoCode != null && !mPromoCode.isEmpty()) {
				editText.setText(mPromoCode);
			}
		}
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Handles only the key-down of Enter or the D-pad centre. It reads the field
				// directly rather than mPromoCode, and it returns true on both branches so the key
				// is consumed. Other keys and key-up return false and get default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (editText.getText().toString() != null && !editText.getText().toString().isEmpty()) {
						setResult(Activity.RESULT_OK, new Intent().putExtra(BUNDLE_RESULT, editText.getText().toString()));
						finish();

					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.s_enter_promocode), Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});

		final Button regButton = findViewById(R.id.registration);
		regButton.setOnClickListener(this);
		Bundle params = getIntent().getExtras();
		if (params != null && params.containsKey(BUNDLE_REG_AVAILABLE)) {
			regButton.setVisibility(params.getBoolean(BUNDLE_REG_AVAILABLE) ? View.VISIBLE : View.GONE);
		}
		findViewById(R.id.action).setOnClickListener(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPromoCode != null && !mPromoCode.isEmpty()) {
			outState.putString("CURRENT_PROMO", mPromoCode);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action:
			// Reads mPromoCode, which onTextChanged keeps equal to the field text, so after the
			// field is cleared it is empty and the toast shows.
			if (mPromoCode == null || mPromoCode.isEmpty()) {
				Toast.makeText(this, getResources().getString(R.string.s_enter_promocode), Toast.LENGTH_SHORT).show();
			} else {
				setResult(Activity.RESULT_OK, new Intent().putExtra(BUNDLE_RESULT, mPromoCode));
				finish();

			}
			break;
		case R.id.registration:
			openUrl(BuildConfig.REGURL);
			break;
		case R.id.close:
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
			finish();
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mPromoCode = s.toString();
	}

	/**
	 * A null or empty URL starts nothing, so the registration button then has no effect.
	 */
	private void openUrl(String URL) {
		if (URL != null && !URL.isEmpty()) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
