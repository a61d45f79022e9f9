/*
 * Asks the update server for the release list in the device language and parses it into rows of
 * version plus change notes. On the UI thread it offers the highest version above the installed
 * one in a dialog. doInBackground fetches the list through OkSimple and returns the rows,
 * onPostExecute picks the version and formats its notes, and openAlert builds the dialog whose
 * update button starts UpdateApp. onPreExecute sets gv, which onPostExecute and openAlert use for
 * the installed version.
 */
package com.draremex.http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.http.net.OkSimple;

import driver.grand.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHTTPAppUpdates2 extends AsyncTask<Void, Void, String[][]> {
    private Global_vars gv;
    Context ctx;
    /**
     * Read once when the task object is constructed, not when it runs.
     */
    private String lang = Locale.getDefault().getLanguage();

    /**
     * Each row has the version at index 0 and notes after it. Unparseable JSON yields an empty
     * array, while a failure part-way returns the rows filled so far, with the remaining rows left
     * null.
     */
    private String[][] parseJsonResponse(String response) {
        String[][] updates = new String[0][];
        try {
            JSONObject json = new JSONObject(response);
            JSONArray new_apps = json.getJSONArray("apps");
            updates = new String[new_apps.length()][];

            for (int i = 0; i < new_apps.length(); i++) {
                JSONArray changes = new_apps.getJSONObject(i).getJSONArray("updates");
                updates[i] = new String[changes.length() + 1];

                updates[i][0] = new_apps.getJSONObject(i).getString("version");
                for (int j = 0; j < changes.length(); j++) {
                    updates[i][j + 1] = changes.getString(j);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updates;
    }

    /**
     * ctx is used only to build the OkSimple client; the dialog and gv come from
     * MenuActivity.context.
     */
    public GetHTTPAppUpdates2(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        gv = (Global_vars) MenuActivity.context.getApplicationContext();
    }

    @Override
    protected String[][] doInBackground(Void... params) {
        String url = String.format("%sinfo.php?lang=%s", "https://updates.example/app/", lang);
        String[][] updates = new String[0][];
        // One-element array so the anonymous callback can store the body in a variable captured
        // from this method.
        String[] reply = new String[1];

        OkSimple okp = new OkSimple(ctx);
        okp.Query(url, new Callback() {
            // A failure leaves reply[0] null, so the task returns an empty array and no dialog
            // appears.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    ResponseBody body = response.body();
                    reply[0] = body != null ? body.string() : null;
                }
            }
        });

        // Read right after Query returns, so the body is used only if onResponse has stored it by
        // then; a null or empty body leaves the empty array.
        if (reply[0] != null && !reply[0].isEmpty()) {
            updates = parseJsonResponse(reply[0]);
        }

        return updates;
    }

    @Override
    protected void onPostExecute(String[][] updates) {
        super.onPostExecute(updates);
        // 0 means no newer version was found, which suppresses the dialog.
        double new_version = 0;
        int new_version_index = 0;
        //Проверка версии на обновление
        if (updates != null) {
            // Keeps the row whose version is above the installed one and above the best so far.
            // Example: installed 2.0 and rows 2.1, 1.9, 2.4 give index 2. An unparseable version
            // is printed and skipped.
            for (int i = 0; i < updates.length; i++) {
                try {
                    if ((gv.getVersionOfApp() < Double.parseDouble(updates[i][0])) && (new_version < Double
                            .parseDouble(updates[i][0]))) {
                        new_version = Double.parseDouble(updates[i][0]);
                        new_version_index = i;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            //проверка такое ли старое
            if (new_version != 0) {
                StringBuilder list_of_updates = new StringBuilder();
                // Starts at 1 to skip the version. Notes a and b become "- a;\n- b." after
                // stripping any \n and \r inside them.
                for (int i = 1; i < updates[new_version_index].length; i++) {
                    if (updates[new_version_index][i].contains("\n")) {
                        updates[new_version_index][i] = updates[new_version_index][i].replaceAll("\n", "");
                    }
                    if (updates[new_version_index][i].contains("\r")) {
                        updates[new_version_index][i] = updates[new_version_index][i].replaceAll("\r", "");
                    }
                    list_of_updates.append("- ");
                    list_of_updates.append(updates[new_version_index][i]);
                    if (i != updates[new_version_index].length - 1) {
                        list_of_updates.append(";\n");
                    } else {
                        list_of_updates.append(".");
                    }
                }
                try {
                    // Re-decodes the notes by treating each character as an ISO-8859-1 byte and
                    // reading the bytes as UTF-8.
                    list_of_updates = new StringBuilder(new String(list_of_updates.toString().getBytes("ISO-8859-1"), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                openAlert(updates[new_version_index][0], list_of_updates.toString()).show();
            }
        }
    }

    /**
     * The version stays a string so the title and the .apk address show it as received; it is
     * parsed to a number only when the button is pressed.
     */
    private AlertDialog.Builder openAlert(final String version, String message){
        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(MenuActivity.context);
        alert_dialog.setMessage(
                MenuActivity.context.getResources().getString(
                        R.string.t_your_current_version) + " " + gv.getVersionOfApp() + "\n" + MenuActivity.context
                        .getResources().getString(R.string.t_list_of_updates) + "\n\n" + message)
                .setTitle(MenuActivity.context.getResources().getString(R.string.t_is_found_new_version) + " " + version)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UpdateApp updateApp = new UpdateApp();
                        String updateURL = String.format("%s%s.apk", "https://updates.example/app/", version);

                        updateApp.setContext(MenuActivity.context);
                        updateApp.setVersion(Double.parseDouble(version));
                        updateApp.execute(updateURL);
                    }
                }).setNegativeButton(R.string.btn_hide, null);
        return alert_dialog;
    }
}
