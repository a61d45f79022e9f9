/*
 * Fetches the published release list for the device language on a background thread and stores it
 * in the shared application object. Back on the UI thread, it picks the highest version above the
 * installed one and offers it in a dialog. doInBackground turns the JSON into rows where element 0
 * is the version string and the later elements are change notes, then hands them to gv.
 * onPostExecute reads the rows back from gv and formats the notes of the chosen row, and the
 * dialog's update button starts UpdateApp on the matching .apk address. onPreExecute must run
 * first because it sets gv and the language sent in the query.
 */
package com.draremex.http;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;

import driver.grand.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHTTPAppUpdates extends AsyncTask<Void, Void, Void> {
    Global_vars gv;
    /**
     * Rows built from the JSON: updates[i][0] is a version string and updates[i][1..] are its
     * change notes.
     */
    String[][] updates;
    /**
     * Highest version found above the installed one; 0 means none was found, which suppresses the
     * dialog.
     */
    double new_version = 0;
    /**
     * Row index of new_version in the update list, meaningful only when new_version is not 0.
     */
    int new_version_index = 0;//актуальная версия
    /**
     * Replaced in onPreExecute by the device language code, which is sent as the lang query
     * parameter.
     */
    String lang = "ru";

    @Override protected void onPreExecute() {
        super.onPreExecute();
        // Reads the static MenuActivity context, so that activity must have set it before this
        // task runs; the cast requires the application object to be a Global_vars.
        gv = (Global_vars) MenuActivity.context.getApplicationContext();
        lang = Locale.getDefault().getLanguage();
    }

    /**
     * Builds a client with HTTP/1.1, UTF-8 content charset and a 20 second connect timeout, with
     * http on port 80 and https on port 443 through MySSLSocketFactory; if any step throws, it
     * returns a plain DefaultHttpClient with the same parameters instead.
     */
    private HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

            // A KeyStore must be loaded before use; load(null, null) initialises it empty.
            trustStore.load(null, null);

            MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // The scheme registry reaches the client only through a connection manager, so one is
            // built around it.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
            return new DefaultHttpClient(params);
        }
    }

    /**
     * Example: {"apps":[{"version":"1.5","updates":["a","b"]}]} becomes updates =
     * {{"1.5","a","b"}}. A missing key throws JSONException, which is printed, and an IOException
     * is ignored; in both cases gv is not updated and the method returns null.
     */
    @Override protected Void doInBackground(Void... params) {
        try {
            HttpClient httpClient = getNewHttpClient();
            String url = String.format("%sinfo.php?lang=%s", "https://updates.example/app/", lang);
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();
            String resultData = EntityUtils.toString(httpEntity);

            JSONObject json = new JSONObject(resultData);
            JSONArray new_apps = json.getJSONArray("apps");
            updates = new String[new_apps.length()][];

            for (int i = 0; i < new_apps.length(); i++) {
                JSONArray changes = new_apps.getJSONObject(i).getJSONArray("updates");
                // One extra slot holds the version at position 0, so each note is stored at j + 1.
                updates[i] = new String[changes.length() + 1];

                updates[i][0] = new_apps.getJSONObject(i).getString("version");
                for (int j = 0; j < changes.length(); j++) {
                    updates[i][j + 1] = changes.getString(j);
                }
            }
            gv.setListOfUpdates(updates);
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override protected void onPostExecute(Void _result) {
        super.onPostExecute(_result);
        //Проверка версии на обновление
        if (gv.getListOfUpdates() != null) {
            // Keeps a row only if its version exceeds both the installed version and the best
            // found so far. Example: installed 1.2 and rows 1.1, 1.5, 1.3 give new_version 1.5 at
            // index 1, because 1.3 is not above 1.5. A version that fails to parse is printed and
            // skipped.
            for (int i = 0; i < gv.getListOfUpdates().length; i++) {
                try {
                    if ((gv.getVersionOfApp() < Double.parseDouble(gv.getListOfUpdates()[i][0])) && (new_version < Double
                                    .parseDouble(gv.getListOfUpdates()[i][0]))) {
                        new_version = Double.parseDouble(gv.getListOfUpdates()[i][0]);
                        new_version_index = i;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            //проверка такое ли старое
            if (new_version != 0) {
                String list_of_updates = "";
                // Starts at 1 because element 0 is the version. Line breaks inside a note are
                // stripped and written back into the shared array, and each note becomes "-
                // note;\n" except the last, which becomes "- note."; notes a and b give "- a;\n-
                // b.".
                for (int i = 1; i < gv.getListOfUpdates()[new_version_index].length; i++) {
                    if (gv.getListOfUpdates()[new_version_index][i].contains("\n")) {
                        gv.getListOfUpdates()[new_version_index][i] = gv.getListOfUpdates()[new_version_index][i].replaceAll("\n", "");
                    }
                    if (gv.getListOfUpdates()[new_version_index][i].contains("\r")) {
                        gv.getListOfUpdates()[new_version_index][i] = gv.getListOfUpdates()[new_version_index][i].replaceAll("\r", "");
                    }
                    if (i != gv.getListOfUpdates()[new_version_index].length - 1) {
                        list_of_updates = list_of_updates + "- " + gv.getListOfUpdates()[new_version_index][i] + ";\n";
                    } else {
                        list_of_updates = list_of_updates + "- " + gv.getListOfUpdates()[new_version_index][i] + ".";
                    }
                }
                try {
                    // Reinterprets the text's characters as ISO-8859-1 bytes and decodes those
                    // bytes as UTF-8, turning UTF-8 text that was read as Latin-1 back into its
                    // intended characters.
                    list_of_updates = new String(list_of_updates.getBytes("ISO-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The title carries the chosen version, and the message shows the installed
                // version followed by the formatted notes.
                AlertDialog.Builder alert_dialog = new AlertDialog.Builder(MenuActivity.context);
                alert_dialog.setMessage(
                                MenuActivity.context.getResources().getString(R.string.t_your_current_version) + " " + gv.getVersionOfApp() + "\n" + MenuActivity.context
                                                .getResources().getString(R.string.t_list_of_updates) + "\n\n" + list_of_updates)
                                .setTitle(MenuActivity.context.getResources().getString(R.string.t_is_found_new_version) + " " + gv.getListOfUpdates()[new_version_index][0])
                                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        UpdateApp updateApp = new UpdateApp();
                                        // The download address is the update base followed by the
                                        // version string and .apk, so version 1.5 ends in 1.5.apk;
                                        // UpdateApp also receives the version parsed as a number.
                                        String updateURL = String.format("%s%s.apk", "https://updates.example/app/", gv.getListOfUpdates()[new_version_index][0]);

                                        updateApp.setContext(MenuActivity.context);
                                        updateApp.setVersion(Double.parseDouble(gv.getListOfUpdates()[new_version_index][0]));
                                        updateApp.execute(updateURL);
                                    }
                                }).setNegativeButton(R.string.btn_hide, null);
                alert_dialog.create();
                alert_dialog.show();
            }
        }
    }

}
