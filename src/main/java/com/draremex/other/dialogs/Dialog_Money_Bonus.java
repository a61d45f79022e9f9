/*
 * Activity dialog where the driver enters an amount to convert into bonuses for one order. The
 * order id comes from the intent and the amount from a text field that rejects typed "+" and "-".
 * Confirming posts the amount as JSON to the server, and the window closes once either a reply or
 * a failure arrives.
 */
package com.draremex.other.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.draremex.client.BuildConfig;
import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.http.net.OkAsyncPost;
import com.draremex.other.ActivityDialog;

import driver.grand.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_Money_Bonus extends ActivityDialog
{
	Global_vars gv;
	TextView commenView;
	int id_order;
	TextView textArea;
	TextView textDistance;
	TextView comentary_;
	LinearLayout comentary_layoutt;
    String[] new_order;

	RecyclerView list;

	int id=0;
	int seconds=0;
	boolean is_advanced=false;
	boolean active=true;
	ImageView img_com;
	EditText sumatext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_money_to_bonus);

		gv = ((Global_vars)getApplicationContext());
		MenuActivity.writeLastActivity(getBaseContext(), Dialog_Money_Bonus.class);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		sumatext = findViewById(R.id.sumatext);
		sumatext.setFilters(new InputFilter[]{filter});
		Button super_ok = findViewById(R.id.super_ok);
		super_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Empty or non-numeric text makes parseFloat throw, so a toast with the
					// platform "cancel" string is shown and no request is sent.
					MoneyToBonusQuery(Float.parseFloat(sumatext.getText().toString()));
				}catch (Exception e){
					Toast.makeText(getApplicationContext(),android.R.string.cancel,Toast.LENGTH_LONG).show();
				}
			}
		});
		Button ok_but = findViewById(R.id.ok_action);
		ok_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();//Выход
			}
		});
		Intent intent = getIntent();
		try {
			// The id must arrive as a String extra; if it is missing, getStringExtra gives null,
			// parseInt throws and the activity closes.
			id_order = Integer.parseInt(intent.getStringExtra("order_id"));
		} catch (Exception e){
			finish();
		}
	}
	private String blockCharacterSet = "+-";
	/**
	 * Drops an insertion only when the whole inserted text is contained in "+-", such as a typed
	 * "-" or "+". A pasted "-5" is not contained in "+-", so it is let through.
	 */
	private InputFilter filter = new InputFilter(){
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			if (source != null && blockCharacterSet.contains(("" + source))) {
				return "";
			}
			return null;
		}
	};
	public void MoneyToBonusQuery(float value){
		Log.e("Dialog_Money_Bonus","value");
		String host = gv.getS_ip_address();
		// The order id is concatenated into the path before format fills in the host; for example,
		// id 42 gives a path ending in order/42/changeForBonuses.
		String query= String.format("https://%s/taxi/api/v2/driver/order/"+id_order+"/changeForBonuses", host);
		OkAsyncPost post=new OkAsyncPost(getApplicationContext(),query);
		JSONObject data = new JSONObject();
		try
		{
			// If put fails, the body is sent as an empty JSON object.
			data.put("amount", value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		post.addHeader("Content-Type", "application/json");
		post.addHeader("Device", "-1");
		post.addHeader("AppVersion", BuildConfig.VERSION_NAME);
		post.addHeader("Authorization", "Bearer " + gv.getAuthKey());
		post.addBodyString(data.toString());
		// Both outcomes only close the activity; the response text is not read and the driver sees
		// no result message.
		post.doRequest(new OkAsyncPost.CustomCallback(){
			@Override
			public void onSucess(String result)
			{
				finish();//Выход
			}
			@Override
			public void onFailure(String result)
			{
				finish();//Выход
			}
		});
	}
}
