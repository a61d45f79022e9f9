/*
 * Asks the user to confirm an SOS. Text sizes are percentages of gv's text size, so a value of 100
 * gives a 20 sp question and 14 sp buttons, with integer division dropping any fraction. Yes
 * stores the SOS query fragment in the shared Global_vars and closes the screen; no only closes
 * it.
 */
package com.draremex.client;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draremex.data.Global_vars;

public class SosActivity extends Activity{

	Global_vars gv;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sos);
        
        gv = (Global_vars) getApplicationContext();
        
        TextView text_t_ask_sos = findViewById(R.id.text_t_ask_sos);
        text_t_ask_sos.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*20/100);
        
        Button btn_yes = findViewById(R.id.btn_yes);
        btn_yes.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
        
        Button btn_no = findViewById(R.id.btn_no);
        btn_no.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
        
	}
	
	public void btn_yes(View v){
		gv.setURL_sos("&set_sos=1");
		finish();
	}
	
	public void btn_no(View v){
		finish();
	}
	
	
	
	
}
