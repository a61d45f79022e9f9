/*
 * Fills the form in onCreate from the '|'-separated setup file and from several preference stores,
 * then btn_setup_save checks the fields, rewrites the file, writes each preference store, copies
 * the new values into the shared Global_vars and starts MenuActivity. Every check runs before the
 * file is written, and a failed write returns before any preference is touched, so a rejected save
 * leaves all stored settings as they were. fromMenu, set once from the intent, decides whether
 * Back leaves the screen or only hides the app.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.draremex.data.Global_vars;
import com.draremex.other.InlinePermissions;
import com.draremex.other.NavigationApps;
import com.draremex.other.printer.device.BluetoothPrinter;
import com.draremex.other.printer.device.BondedDevice;
import com.draremex.other.printer.device.CustomAdapter;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen. Writes the 'setup' file (server|key|login|pass|sound path|server2|key2|text
 * size|new-order window delay) and hands it back to MenuActivity, whose open_file checks it, and
 * keeps the preferences that MenuActivity, OrderActivity, TrackerActivity and PrinterHelper read.
 */
public class SetupActivity extends Activity {

    /**
     * The application object, cast from the application context; it names the setup file and holds
     * the running values that a save updates.
     */
    Global_vars gv;
    // true when opened from the menu's Settings button, false when open_file found no valid setup
    private boolean fromMenu;

    /**
     * Filled in onCreate and read back in btn_setup_save; the file-backed fields map to the file's
     * parts in this order, followed by the two radius fields, which are kept in preferences.
     */
    EditText setup_server, setup_key, setup_login, setup_pass, setup_sound_path, setup_server2,
            setup_key2, setup_text_size, setup_window_delay, setup_radius, setup_autoget_radius;
    CheckBox setup_show_map, setup_window_up, setup_toasts, setup_hide_swipe, setup_printer,
            setup_transcription;
    Spinner setup_navigation, setup_printer_device;
    /**
     * Paired devices, or just the placeholder; getDevicePosition turns the stored address into the
     * row to select.
     */
    CustomAdapter printerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setup_layout);
        gv = (Global_vars) getApplicationContext();
        // Only an int extra of exactly 1 counts; a missing extra reads as 0, so the screen treats
        // itself as the forced first setup.
        fromMenu = getIntent().getIntExtra("btnSettings", 0) == 1;

        setup_server = findViewById(R.id.setup_server);
        setup_key = findViewById(R.id.setup_key);
        setup_login = findViewById(R.id.setup_login);
        setup_pass = findViewById(R.id.setup_pass);
        setup_sound_path = findViewById(R.id.setup_sound_path);
        setup_server2 = findViewById(R.id.setup_server2);
        setup_key2 = findViewById(R.id.setup_key2);
        setup_text_size = findViewById(R.id.setup_text_size);
        setup_window_delay = findViewById(R.id.setup_window_delay);
        setup_radius = findViewById(R.id.setup_radius);
        setup_autoget_radius = findViewById(R.id.setup_autoget_radius);
        setup_show_map = findViewById(R.id.setup_show_map);
        setup_window_up = findViewById(R.id.setup_window_up);
        setup_toasts = findViewById(R.id.setup_toasts);
        setup_hide_swipe = findViewById(R.id.setup_hide_swipe);
        setup_printer = findViewById(R.id.setup_printer);
        setup_transcription = findViewById(R.id.setup_transcription);
        setup_navigation = findViewById(R.id.setup_navigation);
        setup_printer_device = findViewById(R.id.setup_printer_device);

        // The fields show the file as stored, also when its check failed
        String[] settings = readSetupFile();
        // A missing or empty part shows the default: a file holding "host|5" splits into two
        // parts, so login (index 2) and every later field fall back.
        setup_server.setText(field(settings, 0, ""));
        setup_key.setText(field(settings, 1, ""));
        setup_login.setText(field(settings, 2, ""));
        setup_pass.setText(field(settings, 3, ""));
        setup_sound_path.setText(field(settings, 4, ""));
        setup_server2.setText(field(settings, 5, ""));
        setup_key2.setText(field(settings, 6, ""));
        // Text size and window delay fall back to the values Global_vars holds now rather than to
        // an empty field.
        setup_text_size.setText(field(settings, 7, String.valueOf(gv.getTextSize())));
        setup_window_delay.setText(field(settings, 8, String.valueOf(gv.getNew_order_window_delay())));

        SharedPreferences filter = getSharedPreferences("FilterSetup", MODE_PRIVATE);
        // Stored as floats, so an unset radius shows as "0.0".
        setup_radius.setText(String.valueOf(filter.getFloat("radius_value", 0)));
        setup_autoget_radius.setText(String.valueOf(filter.getFloat("autoget_radius_value", 0)));
        // Defaults differ per store: map and toasts start on, hiding by swipe starts off, and the
        // window flag is an int where 1 means on.
        setup_show_map.setChecked(getSharedPreferences("MapSetup", MODE_PRIVATE).getString("show_map_in_orders", "t").equals("t"));
        setup_window_up.setChecked(getSharedPreferences("assignWindowUpSetup", MODE_PRIVATE).getInt("assing_window_up", 0) == 1);
        setup_toasts.setChecked(getSharedPreferences("toasts_about_new_orders", MODE_PRIVATE).getString("show_toasts_about_new_orders", "t").equals("t"));
        setup_hide_swipe.setChecked(getSharedPreferences("hideOrdersSetup", MODE_PRIVATE).getString("t_hide_orders_swipe", "f").equals("t"));

        // The window over other apps needs the overlay permission; the check asks for it if missing
        setup_window_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checking the box asks; at save time the permission is checked again, so a
                // refusal still gives dialog type 0.
                if (setup_window_up.isChecked()) {
                    new InlinePermissions(SetupActivity.this).checkInlinePermissions(SetupActivity.this);
                }
            }
        });

        // The position in the list is the ordinal stored in "navigation_application"
        setup_navigation.setAdapter(new ArrayAdapter<NavigationApps.Apps>(this,
                android.R.layout.simple_spinner_item, NavigationApps.Apps.values()));
        // An ordinal outside the enum leaves the spinner on its first entry.
        int navigation = getSharedPreferences("NavigationApp", MODE_PRIVATE).getInt("navigation_application", 0);
        if (navigation >= 0 && navigation < NavigationApps.Apps.values().length) {
            setup_navigation.setSelection(navigation);
        }

        SharedPreferences printer = PreferenceManager.getDefaultSharedPreferences(this);
        setup_printer.setChecked(printer.getBoolean("bluetooth_printer", false));
        setup_transcription.setChecked(printer.getBoolean("bluetooth_transcription", false));
        List<BondedDevice> devices;
        try {
            // The placeholder label is passed in so the list always has a "none" choice.
            devices = new BluetoothPrinter().getDevices(getString(R.string.setup_printer_none));
        } catch (Exception e) {
            // No Bluetooth adapter or no permission to list paired devices: only the placeholder
            devices = new ArrayList<BondedDevice>();
            devices.add(new BondedDevice(getString(R.string.setup_printer_none)));
        }
        printerAdapter = new CustomAdapter(this, devices);
        setup_printer_device.setAdapter(printerAdapter);
        // No stored address reads as "", which getDevicePosition maps to a row of the list.
        setup_printer_device.setSelection(printerAdapter.getDevicePosition(printer.getString("bluetooth_mac", "")));
    }

    // Without valid settings the menu is not reachable: Back only hides the app
    @Override
    public void onBackPressed() {
        if (fromMenu) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * The sound screen opens on top; this one stays beneath it with its unsaved field values.
     */
    public void btn_setup_sounds(View v) {
        startActivity(new Intent(this, SoundSetupActivity.class));
    }

    /*
     * Save settings Button
     */
    public void btn_setup_save(View v) {
        String server = text(setup_server);
        String key = text(setup_key);
        String login = text(setup_login);
        String pass = setup_pass.getText().toString();
        String sound_path = text(setup_sound_path);
        String server2 = text(setup_server2);
        String key2 = text(setup_key2);
        String text_size = text(setup_text_size);
        String window_delay = text(setup_window_delay);

        // open_file reads the fields split by '|' and parses the keys and numbers without a catch
        for (String s : new String[]{server, key, login, pass, sound_path, server2, key2}) {
            // A bar inside a value would shift every later part: the login "a|b" would turn the
            // password into the sound path.
            if (s.contains("|")) {
                Toast.makeText(getApplicationContext(), getString(R.string.setup_t_no_bar), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // && binds before ||: the save fails when the key is not an int, or when a second server
        // is set and its key is not. Key "12" with an empty second server passes whatever key2
        // holds.
        if (!isInt(key) || !server2.isEmpty() && !isInt(key2)) {
            Toast.makeText(getApplicationContext(), getString(R.string.setup_t_wrong_key), Toast.LENGTH_LONG).show();
            return;
        }
        if (server2.isEmpty()) {
            // Without a second server its key is stored empty, so a leftover value cannot reach
            // the file.
            key2 = "";
        }
        // Integer.parseInt rejects "", "1.5" and values beyond the int range such as "3000000000",
        // but accepts "-3".
        if (!isInt(text_size) || !isInt(window_delay)) {
            Toast.makeText(getApplicationContext(), getString(R.string.setup_t_wrong_number), Toast.LENGTH_LONG).show();
            return;
        }
        float radius, autoget_radius;
        try {
            // Float.parseFloat accepts forms such as "2.5" or "1e3"; an empty field throws and
            // stops the save.
            radius = Float.parseFloat(text(setup_radius));
            autoget_radius = Float.parseFloat(text(setup_autoget_radius));
        } catch (NumberFormatException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.setup_t_wrong_number), Toast.LENGTH_LONG).show();
            return;
        }

        // For example server "srv", key "7", login "user", pass "pw", empty sound path and second
        // server, size 14 and delay 5 give "srv|7|user|pw||||14|5"; empty middle parts keep their
        // places.
        String str = server + "|" + key + "|" + login + "|" + pass + "|" + sound_path + "|" + server2 + "|" +
                key2 + "|" + text_size + "|" + window_delay;
        try {
            // MODE_PRIVATE replaces the old content; getBytes uses the platform's default charset.
            FileOutputStream fOut = openFileOutput(gv.getF_setup(), MODE_PRIVATE);
            fOut.write(str.getBytes());
            fOut.close();
        } catch (IOException e) {
            // The screen stays open with the entered values, and no preference has been written
            // yet.
            Toast.makeText(getApplicationContext(), getString(R.string.setup_t_not_saved), Toast.LENGTH_LONG).show();
            return;
        }

        // commit writes synchronously, so each store is on disk before this activity finishes.
        getSharedPreferences("FilterSetup", MODE_PRIVATE).edit()
                .putFloat("radius_value", radius)
                .putFloat("autoget_radius_value", autoget_radius).commit();
        getSharedPreferences("MapSetup", MODE_PRIVATE).edit()
                .putString("show_map_in_orders", setup_show_map.isChecked() ? "t" : "f").commit();
        getSharedPreferences("assignWindowUpSetup", MODE_PRIVATE).edit()
                .putInt("assing_window_up", setup_window_up.isChecked() ? 1 : 0).commit();
        getSharedPreferences("toasts_about_new_orders", MODE_PRIVATE).edit()
                .putString("show_toasts_about_new_orders", setup_toasts.isChecked() ? "t" : "f").commit();
        getSharedPreferences("hideOrdersSetup", MODE_PRIVATE).edit()
                .putString("t_hide_orders_swipe", setup_hide_swipe.isChecked() ? "t" : "f").commit();
        getSharedPreferences("NavigationApp", MODE_PRIVATE).edit()
                .putInt("navigation_application", setup_navigation.getSelectedItemPosition()).commit();
        // With an empty spinner getSelectedItem is null and an empty address is stored.
        BondedDevice device = (BondedDevice) setup_printer_device.getSelectedItem();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("bluetooth_printer", setup_printer.isChecked())
                .putBoolean("bluetooth_transcription", setup_transcription.isChecked())
                .putString("bluetooth_mac", device != null ? device.getMac() : "").commit();

        // MenuActivity loads these in onCreate only; the running app gets them here
        gv.setRadius_filter(radius);
        gv.setAutoget_radius_filter(autoget_radius);
        gv.setT_show_map_in_orders(setup_show_map.isChecked() ? "t" : "f");
        // 1 only when the box is checked and the overlay permission is granted at this moment.
        gv.setAssign_order_dialog_type(setup_window_up.isChecked() && new InlinePermissions(this).isCanDrawOverlays() ? 1 : 0);
        gv.setT_show_toasts_about_new_orders(setup_toasts.isChecked() ? "t" : "f");
        gv.setT_hide_orders_swipe(setup_hide_swipe.isChecked() ? "t" : "f");

        // open_file makes the active server the checked one only while none is active
        if (!server.equals(gv.getS_ip_address())) {
            // A main server equal to the one Global_vars holds keeps its active address.
            gv.setS_ip_address_active("");
        }
        // Set on every save, whether or not the login or password changed.
        gv.setURL_login("&log_in=1");

        // MenuActivity is singleTask: onNewIntent runs open_file, which checks the file and opens
        // this screen again if the check fails
        startActivity(new Intent(this, MenuActivity.class));
        // Finishing removes this screen, so Back from the menu does not return to it.
        finish();
    }

    private String[] readSetupFile() {
        String str = "";
        try {
            // A missing file raises FileNotFoundException, an IOException, which leaves str empty.
            BufferedReader input = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_setup())));
            String line;
            while ((line = input.readLine()) != null) {
                // Lines are joined with nothing between them; the saved form is one line, but a
                // line break inside a value would vanish.
                str += line;
            }
            input.close();
        } catch (IOException e) {
        }
        // An empty string splits into one empty part, so a missing file gives every default; split
        // also drops trailing empty parts, which field's length check covers.
        return str.split("\\|");
    }

    private static String field(String[] settings, int i, String def) {
        // Both checks are needed: an index past the end and an empty part each fall back to def.
        return settings.length > i && !settings[i].isEmpty() ? settings[i] : def;
    }

    // Spaces around a value are dropped; the password is taken as typed
    private static String text(EditText e) {
        return e.getText().toString().trim();
    }

    private static boolean isInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
