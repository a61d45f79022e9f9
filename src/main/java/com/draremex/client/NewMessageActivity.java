/*
 * Shows an incoming message, or an empty form for writing one, and lets the user answer it.
 * onCreate reads the message text and its id from the shared application object Global_vars. For
 * an incoming message it also starts a background thread that posts to a main-thread handler, and
 * the handler calls play_sound to replay the alert. The shared flag active stops that thread from
 * posting once the dialog is closed by back, by the button, or by destruction. The answer text
 * switches the button between send and close, and btnCloseClick hands any answer back to
 * Global_vars as query parameters before finishing.
 */
package com.draremex.client;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class NewMessageActivity extends ActivityDialog {

    /**
     * Intent extra key. The value OWN_MESSAGE opens the form without an incoming message; any
     * other value, or a missing key, is treated as NEW_MESSAGE.
     */
    public final static String MESSAGE_FLAG = "CURRENT_MESSAGE_FLAG";
    public static final int NEW_MESSAGE = 0;
    public static final int OWN_MESSAGE = 1;
    private Button btn_send;
    private EditText editAnswer;
    /**
     * Read by the timer thread on each pass. It is cleared on back, on the close button and in
     * onDestroy, so no more sounds are queued after that.
     */
    boolean active = true;
    Global_vars gv;
    Thread timer;
    /**
     * Counts the sound repeats; the timer loop stops after two.
     */
    int sound_repeat_count = 0;
    /**
     * Last player started by play_sound. It is passed back in on the next call so it gets stopped
     * and released.
     */
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_message_dialog);
        int messageFlag = NEW_MESSAGE;
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            if (extras.containsKey(MESSAGE_FLAG) && extras.getInt(MESSAGE_FLAG) == OWN_MESSAGE){
                messageFlag = OWN_MESSAGE;
            }
        }
        gv = (Global_vars) getApplicationContext();
        // An incoming-message dialog with a null or empty message array closes at once, before any
        // views or the timer are set up.
        if (messageFlag == NEW_MESSAGE && (gv.getMessage() == null || gv.getMessage().length == 0)){
            finish();
            return;
        }
        editAnswer = findViewById(R.id.editAnswer);
        btn_send = findViewById(R.id.button1);
        // Sizes scale with the stored text size. A stored size of 100 gives 14 sp here and 24 sp
        // for the message text below.
        editAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
        btn_send.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
        setTitle(messageFlag ==OWN_MESSAGE ? R.string.t_new_message : R.string.t_your_message);
        TextView textMessage = findViewById(R.id.textMessage);
        textMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (messageFlag == NEW_MESSAGE) {
            // Only the first row of the message array is used: [0][0] is the text shown and [0][1]
            // is the id the answer refers to.
            if (gv.getMessage()!= null && gv.getMessage()[0] != null && gv.getMessage()[0][0] != null) textMessage.setText(gv.getMessage()[0][0]);
            // If the first row has no second entry, the id falls back to "0".
            if (gv.getMessage()!= null && gv.getMessage()[0] != null && gv.getMessage()[0].length > 1) {
                gv.setId_msg(gv.getMessage()[0][1]);
            } else
                gv.setId_msg("0");

            textMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 24 / 100);
        } else {
            // A new own message has no text to show, so the view is removed from the layout.
            textMessage.setVisibility(View.GONE);
        }

        if (gv.getStyle_light()==1) {
            LinearLayout newMessage = findViewById(R.id.LL_NewMessage);
            newMessage.setBackgroundResource(R.drawable.background_white);
            textMessage.setTextColor(Color.BLACK);
            ((TextView) findViewById(R.id.textAnswer)).setTextColor(Color.BLACK);
            btn_send.setBackgroundResource(R.drawable.button_style_w);
            btn_send.setTextColor(Color.BLACK);
        }

        // Phone numbers in the message become tappable links.
        Linkify.addLinks(textMessage, Linkify.PHONE_NUMBERS);

        if (messageFlag == NEW_MESSAGE) {
            // Created on the main thread in onCreate, so handleMessage and the sound playback run
            // there even though the timer posts from a background thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    play_sound(player);
                }
            };

            // repeat the notification sound twice, every 10 seconds, while the dialog is open
            sound_repeat_count = 0;
            timer = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (active && sound_repeat_count < 2) {
                        try {
                            // An interrupt is only logged; the loop still counts the pass and
                            // checks active again.
                            TimeUnit.SECONDS.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sound_repeat_count++;
                        // active is checked again after the sleep because the dialog may have
                        // closed while the thread slept.
                        if (active) handler.sendEmptyMessage(0);
                    }
                }
            });

            timer.start();
        }
        editAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With any text the button reads as send, and once the text is cleared it reads as
                // close again. This matches btnCloseClick, which sends nothing for empty text.
                if (editAnswer.getText().toString().length() > 0){
                    btn_send.setText(getResources().getString(R.string.btn_send_answer));
                } else if (editAnswer.getText().toString().length() == 0){
                    btn_send.setText(getResources().getString(R.string.btn_close_dialog));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * A fresh player is created on every call and kept in player; the one passed in is only
     * stopped and released.
     */
    protected void play_sound(MediaPlayer mp) {
        try {
            File file = new File(gv.getS_sound_path(), "message.mp3");

            // The previous player is stopped and released before a new one is created, so repeats
            // do not overlap.
            if (mp != null && mp.isPlaying()) mp.stop();

            if (mp != null) mp.release();

            // A message.mp3 in the configured sound folder takes priority. Otherwise the entry at
            // index 2 of the sound list is played, but only when that list has more than four
            // entries.
            if (file.exists()) {
                mp = MediaPlayer.create(this, Uri.fromFile(file));
                mp.start();
            } else {
                if (gv.getSound_list().size() > 4) {
                    mp = MediaPlayer.create(getBaseContext(), gv.getSound_list().get(2));
                    mp.start();
                }
            }
            player = mp;
        } catch (Exception e){
            Log.e("NewMessageActivity", "Sound error: "+ e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            active = false;
            // Dropping the reference does not stop the thread; the thread ends when it next sees
            // active false.
            timer = null;

        }
        return super.onKeyDown(keyCode, event);
    }

    public void btnCloseClick(View view){
        final EditText editAnswer = findViewById(R.id.editAnswer);
        String text = editAnswer.getText().toString();
        try {
            // URL-encoding lets the answer sit inside a query string. If UTF-8 encoding failed,
            // the raw text would be used.
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty answer sends nothing. Otherwise the id stored in onCreate is sent with the
        // text: id 57 and "ok now" give "&set_message=1&id_msg=57&text=ok+now".
        if (text.length() > 0) gv.setURL_message("&set_message=1&id_msg="+gv.getId_msg()+"&text="+text);
        // The id is reset to "0" after every close, whether or not an answer was sent.
        gv.setId_msg("0");
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editAnswer.getWindowToken(), 0);
        active = false;
        timer = null;
        finish();
    }

    @Override
    public void onResume() {
        // Records this screen as the last one shown, through MenuActivity, before resuming.
        MenuActivity.writeLastActivity(getBaseContext(), NewMessageActivity.class);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active =false;
    }
}
