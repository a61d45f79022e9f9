/*
 * Lists the five event slots by name. Tapping a name plays the sound that gv's sound list holds
 * for that slot, through a static MediaPlayer that replaces any earlier preview and is released in
 * onDestroy. Tapping the row's setup icon opens SoundSelectActivity with the slot index as
 * id_sound. The list is read at tap time, so a choice made in SoundSelectActivity is heard here at
 * once.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.draremex.data.Global_vars;

public class SoundSetupActivity extends Activity{
	
	
	Global_vars gv;
	private static MediaPlayer mp = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sound_list_layout);
        
        gv = (Global_vars) getApplicationContext();
        
        TextView sound_list_text = findViewById(R.id.sound_list_text);
        sound_list_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*18/100);
        Button btn_save = findViewById(R.id.btn_save);
        btn_save.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
        
		// Index i names slot i, the same index SoundSelectActivity uses to pick its built-in
		// sounds.
		String[] sound_names = new String[5];
		sound_names[0] = getResources().getString(R.string.t_new_order);
		sound_names[1] = getResources().getString(R.string.t_assign_order);
		sound_names[2] = getResources().getString(R.string.t_new_message);
		sound_names[3] = getResources().getString(R.string.t_new_rsrvd_order);
		sound_names[4] = getResources().getString(R.string.t_no_server_connection);
		
		LinearLayout sound_list = findViewById(R.id.sound_list);
		for(int i = 0; i < 5; i++){
			LayoutInflater inflater = (LayoutInflater) MenuActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View row = inflater.inflate(R.layout.sound_list_item, null);
	        
	        
	       
	        TextView sound_name = row.findViewById(R.id.sound_name);
	        sound_name.setText(sound_names[i]);
	        sound_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
	        // Final copy of i, shared by both listeners of this row.
	        final int id = i;
	        sound_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Any exception during the preview is caught and dropped, so a failed play
                	// leaves the screen as it was.
                	try{
                		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        				// Ring stream volume index, used for both channels.
        				int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        				if(mp != null && mp.isPlaying())
        				   mp.stop();
        			    if (mp != null) {	
        		                mp.release();
        		                mp = null;
        			    }	
        		       
        				// Reads the slot at tap time rather than when the row is built.
        				mp = MediaPlayer.create(SoundSetupActivity.this, gv.getSound_list().get(id));

        				mp.setVolume(volume, volume);	
        				mp.start();	
                	}
                    catch(Exception e ){

                    }
                }
	        });
	        ImageView sound_setup = row.findViewById(R.id.sound_setup);
	        sound_setup.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                	
	                        	Intent intent = new Intent(SoundSetupActivity.this, SoundSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	                            intent.putExtra("id_sound", id);
	                        	startActivity(intent);
	                
	                        }
	                });  
	        // Rows are added at index i, so they keep slot order.
	        sound_list.addView(row, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	@Override
	protected void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(), SoundSetupActivity.class);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The preview player is static, so it is released with the screen.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
	
	/*
	 * Save settings Button
	 */
    public void btn_save(View v) {
    	       
            // Only closes the screen; the sound file is written by SoundSelectActivity.btn_save.
            finish();
    }
}
