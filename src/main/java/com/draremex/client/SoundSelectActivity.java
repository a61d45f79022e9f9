/*
 * Lets the user choose the sound for one event slot, whose index comes in the id_sound extra. The
 * choices are a default row followed by 55 raw sounds named sound1 to sound55. A tap marks that
 * row's radio button, clears the others, writes the choice straight into gv's sound list and plays
 * it. Playback goes through one static MediaPlayer that stops any earlier preview. Because the
 * list changes at once, the back key puts back the value read on entry, while btn_save writes the
 * whole list to a private file. The player is released in onDestroy.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoundSelectActivity extends Activity {

	Global_vars gv;
	/**
	 * Static, so the click listeners can read it; it holds the list of the latest instance.
	 */
	private static LinearLayout sound_select_list;
	 /**
	  * One player for previews; each tap stops and releases the old one before making a new one.
	  */
	 private static MediaPlayer mp = null;
	 
	 /**
	  * Slot index in gv's sound list; it is 0 when there are no extras or no such key.
	  */
	 int id_sound = 0;
	 
	/**
	 * Raw resource ids in row order; getIdentifier gives 0 for a name with no resource.
	 */
	List<Integer> sounds = new ArrayList<Integer>();
	/**
	 * The slot's value on entry, put back by the back key.
	 */
	int current_sound = 0;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sound_select_layout);
        
        gv = (Global_vars) getApplicationContext();
        Bundle g_extras = getIntent().getExtras();
		if (g_extras != null) {
			id_sound = g_extras.getInt("id_sound");
					
		}
		Log.e("SoundSelectActivity", id_sound+" |");
        // Entry i holds the id of sound(i+1).
        for(int i = 0; i < 55; i++)
        	sounds.add(getResources().getIdentifier("sound"+(i+1), "raw", getPackageName()));
        
        sound_select_list = findViewById(R.id.sound_select_list);
        
        // Read before any tap can change the slot.
        current_sound = gv.getSound_list().get(id_sound);
        {
        	

    		        	
		       	
		     	LayoutInflater inflater = (LayoutInflater) MenuActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View row = inflater.inflate(R.layout.sound_select_item, null);
		        TextView sound_name = row.findViewById(R.id.sound_name);
		        sound_name.setText(getResources().getString(R.string.t_standart_sound));
		        
		        sound_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		        ImageView sound_radio_button = row.findViewById(R.id.sound_radio_button);
	           
		        // The default row starts checked only when the slot still holds its own built-in
		        // sound: neworder for 0, ordersapply for 1, message for 2, newprorder for 3 and
		        // offline for 4. For example, slot 2 holding R.raw.message is checked.
		        if(id_sound == 0 && gv.getSound_list().get(id_sound) == R.raw.neworder){
		        	sound_radio_button.setTag("on");
		        	sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
		        }
		        if(id_sound == 1 && gv.getSound_list().get(id_sound) == R.raw.ordersapply){
		        	sound_radio_button.setTag("on");
		        	sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
		        }
		        if(id_sound == 2 && gv.getSound_list().get(id_sound) == R.raw.message){
		        	sound_radio_button.setTag("on");
		        	sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
		        }
		        if(id_sound == 3 && gv.getSound_list().get(id_sound) == R.raw.newprorder){
		        	sound_radio_button.setTag("on");
		        	sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
		        }
		        if(id_sound == 4 && gv.getSound_list().get(id_sound) == R.raw.offline){
		        	sound_radio_button.setTag("on");
		        	sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
		        }
		        
		        
		        // here we set an onclick listener for radio button for
		        // changing its image 

		        row.setOnClickListener(new View.OnClickListener() {
		                        @Override
		                        public void onClick(View v) {
		                        	
		                        	// Walks all rows so only the tapped one ends "on", with the
		                        	// tag and image kept in step.
		                        	for(int i = 0; i < sound_select_list.getChildCount(); i++){
		                  			  
		                        	   
		                        	   if(sound_select_list.getChildAt(i).equals(v))
		                        	   {
		                        		   ImageView indic = v.findViewById(R.id.sound_radio_button);
		                        			indic.setBackgroundResource(R.drawable.radio_button_on);
		                                	indic.setTag("on");
		                                	
		                        	   }
		                        	   else
		                        	   {
		                        		   ImageView indic = sound_select_list.getChildAt(i).findViewById(R.id.sound_radio_button);				                        		   
		                        		   indic.setBackgroundResource(R.drawable.radio_button_off);
				                           indic.setTag("off");
		                        	   }
		                           }
		                        	// Maps the slot to its built-in sound, using the same pairs as
		                        	// the checked test above; a slot outside 0 to 4 leaves it at
		                        	// 0.
		                        	int defaultSoundId = 0;
		                        	
		                        	switch (id_sound){
		                        		case 0:{
		                        			defaultSoundId = R.raw.neworder;
		                        			break;
		                        		}
		                        		case 1:{
		                        			defaultSoundId = R.raw.ordersapply;
		                        			break;
		                        		}
		                        		case 2:{
		                        			defaultSoundId = R.raw.message;
		                        			break;
		                        		}
		                        		case 3:{
		                        			defaultSoundId = R.raw.newprorder;
		                        			break;
		                        		}
		                        		case 4:{
		                        			defaultSoundId = R.raw.offline;
		                        			break;
		                        		}
		                        	}
		                        	// The change is live in gv at once; the back key undoes it.
		                        	gv.getSound_list().set(id_sound, defaultSoundId);
		                        	// The ring stream's volume index is passed to setVolume for
		                        	// both channels.
		                        	int volume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
		                           if(mp != null && mp.isPlaying())
			            				   mp.stop();
		                           if (mp != null) {	
		                               mp.release();
		                               mp = null;
		                           }
		                           	// MediaPlayer.create returns a player that is already
		                           	// prepared, so start can follow at once.
		                           	mp = MediaPlayer.create(SoundSelectActivity.this, defaultSoundId);	
		                           	mp.setVolume(volume, volume);
		                           	mp.start();
		                           		
		                        }
		    });
		        
		        // The default row goes to index 0 and each sound row to i+1, so a row's child
		        // index is its list index plus one.
		        sound_select_list.addView(row, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
		        for(int i = 0; i < sounds.size(); i++){
		        	LayoutInflater inflater = (LayoutInflater) MenuActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View row = inflater.inflate(R.layout.sound_select_item, null);
			        TextView sound_name = row.findViewById(R.id.sound_name);
			        sound_name.setText(getResources().getResourceEntryName(sounds.get(i)));
			        
			        sound_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
			        ImageView sound_radio_button = row.findViewById(R.id.sound_radio_button);
		            
			        // equals compares the Integer values, while == on two boxed Integers would
			        // compare references.
			        if(sounds.get(i).equals(gv.getSound_list().get(id_sound))){
			        	sound_radio_button.setTag("on");
			        	sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
			        }
			        
			        // Final copy of i for the listener.
			        final int id = i;
			        // here we set an onclick listener for radio button for
			        // changing its image 

			        row.setOnClickListener(new View.OnClickListener() {
			                        @Override
			                        public void onClick(View v) {
			                        	
			                        	for(int i = 0; i < sound_select_list.getChildCount(); i++){
			                  			  
			                        	   
			                        	   if(sound_select_list.getChildAt(i).equals(v))
			                        	   {
			                        		   ImageView indic = v.findViewById(R.id.sound_radio_button);
			                        			indic.setBackgroundResource(R.drawable.radio_button_on);
			                                	indic.setTag("on");
			                                	
			                        	   }
			                        	   else
			                        	   {
			                        		   ImageView indic = sound_select_list.getChildAt(i).findViewById(R.id.sound_radio_button);				                        		   
	                                      	    
			                        		   indic.setBackgroundResource(R.drawable.radio_button_off);
					                           indic.setTag("off");
			                        	   }
			                           }
			                        	
			                           // Stores the resource id of the tapped sound in the slot.
			                           gv.getSound_list().set(id_sound, sounds.get(id));
			                           int volume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
			                           if(mp != null && mp.isPlaying())
				            				   mp.stop();
			                           if (mp != null) {	
			                               mp.release();
			                               mp = null;
			                           }
			                           
			                           	mp = MediaPlayer.create(SoundSelectActivity.this, sounds.get(id));	
			                           	mp.setVolume(volume, volume);
			                           	mp.start();
			                           		
			                        }
			    });
			        
			        sound_select_list.addView(row, i+1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		        }
		    }
		        
		@Override
		protected void onResume() {
			MenuActivity.writeLastActivity(getBaseContext(), SoundSelectActivity.class);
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
		        
		        @Override
		    public boolean onKeyDown(int keyCode,KeyEvent event) {      
		    	if(keyCode == KeyEvent.KEYCODE_BACK)
		    	{
		    		// Only the back key restores the entry value. Leaving by btn_save keeps the
		    		// choice, and onDestroy leaves whatever the last tap set.
		    		gv.getSound_list().set(id_sound, current_sound);
		    	}
		            return super.onKeyDown(keyCode, event);
		    	}
		        
		        /*
				 * Save settings Button
				 */
			    public void btn_save(View v) {
			    	
			    	// Writes each slot's id as text, with CRLF between values and none after the
			    	// last, so [3, 5, 8] becomes "3\r\n5\r\n8". MODE_PRIVATE replaces any earlier
			    	// contents. The screen finishes whether or not the write succeeds.
			    	FileOutputStream outputStream;
			    	try {
			    		 outputStream = openFileOutput(gv.getF_selected_sounds(), Context.MODE_PRIVATE);

			    	 String data = "";
			    	 for(int i = 0; i < gv.getSound_list().size(); i++){
			    		 if (data == "") {
			    			 data = ""+String.valueOf(gv.getSound_list().get(i));
						}
			    		 else {
			    			 data += "\r\n"+String.valueOf(gv.getSound_list().get(i));
						}
			    	 }
			    	

				    outputStream.write(data.getBytes());
				    outputStream.close();
			    	} catch (FileNotFoundException e) {
			    	} catch (IOException e) {
			    		e.printStackTrace();
			    	}
			    	
			            finish();
			    }

    		   
}
