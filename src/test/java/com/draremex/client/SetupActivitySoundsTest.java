package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draremex.DriverAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Settings -> sounds: the five event sounds, another one picked for an event, saved, played by the service. */
public class SetupActivitySoundsTest extends DriverAppTest {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Skips other started screens. If none matches, the null intent throws.
        while (!intent.getComponent().getClassName().equals(screen.getName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return open(screen, intent).get();
    }

    /** The sound last started. */
    private int playing() {
        // Throws if no sound was ever created.
        ShadowMediaPlayer p = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
        return p.getSourceResId();
    }

    @Test
    public void aSoundPickedForMessagesIsSavedAndPlayedByTheService() {
        // the device can play every sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records every player, including those the service creates later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        MenuActivity menu = open(MenuActivity.class, null).get();
        menu.findViewById(R.id.btn_setup).performClick();
        SetupActivity setup = next(menu, SetupActivity.class);
        setup.findViewById(R.id.setup_btn_sounds).performClick();
        SoundSetupActivity sounds = next(setup, SoundSetupActivity.class);
        // the screen a start from the notification brings back (MenuActivity.startLastActivity)
        assertEquals(SoundSetupActivity.class.getName(),
                gv.getSharedPreferences("sharedPrefsName", 0).getString("lastActivity", null));

        ViewGroup events = sounds.findViewById(R.id.sound_list);
        // Five event rows; row 2 is the message sound.
        assertEquals(5, events.getChildCount());
        TextView messageSound = events.getChildAt(2).findViewById(R.id.sound_name);
        assertEquals(sounds.getString(R.string.t_new_message), messageSound.getText().toString());
        messageSound.performClick();
        assertEquals(R.raw.message, playing());

        // new orders: a sound tried and then left with Back keeps the old one
        events.getChildAt(0).findViewById(R.id.sound_setup).performClick();
        SoundSelectActivity select = next(sounds, SoundSelectActivity.class);
        ((ViewGroup) select.findViewById(R.id.sound_select_list)).getChildAt(3).performClick();
        assertEquals(R.raw.sound3, playing());
        select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back does not save, so new orders keep neworder at index 0.
        assertEquals(R.raw.neworder, (int) gv.getSound_list().get(0));

        // messages: sound 7, saved
        events.getChildAt(2).findViewById(R.id.sound_setup).performClick();
        select = next(sounds, SoundSelectActivity.class);
        ((ViewGroup) select.findViewById(R.id.sound_select_list)).getChildAt(7).performClick();
        assertEquals(R.raw.sound7, playing());
        // its save button, the one below the list
        ((ViewGroup) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        messageSound.performClick();
        assertEquals(R.raw.sound7, playing());
        // Writes the chosen sounds to the file.
        sounds.findViewById(R.id.btn_save).performClick();

        // as after a restart: the service loads the file when it starts and plays sound 7 for the
        // dispatcher's message
        gv.getSound_list().clear();
        goOnline();
        // Counted first, so the wait needs a new player.
        int before = players.size();
        dispatch.sendMessage("17", "Come to the office");
        waitFor("the message sound", () -> players.size() > before);
        assertEquals(R.raw.sound7, playing());
    }
}
