/*
 * Runs a polling loop on its own thread. While the shared Global_vars allows it, the loop sends
 * one GET per round to the active server and passes the response body to the handler as message 1.
 * Each round rebuilds the query from gv: a login request when a login fragment is set, otherwise
 * one combined request joining fragments for orders, position, status, messages, payments,
 * tracking and pending order actions. The pause between rounds is 1 second while an order action
 * is pending, and otherwise follows gv's HTTP timer. The loop stops once set_do_action(false) is
 * called from another thread.
 */
package com.draremex.http;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draremex.client.BuildConfig;
import com.draremex.data.Global_vars;

import java.security.KeyStore;
import java.util.Random;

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

public class GetHTTPdata extends Thread {
    Global_vars gv;

    Handler handler;

    /**
     * Body of the last successful request, or null after a failed one; it is sent to the handler
     * after each round.
     */
    public String http_response;
    /**
     * Counts request rounds.
     */
    private int sec = 0;
    /**
     * Loop condition, cleared through set_do_action.
     */
    private Boolean do_action = true;

    public GetHTTPdata(Handler _handler, Global_vars _gv) {
        handler = _handler;
        gv = _gv;
    }

    /**
     * Same client setup with 5 second connect and socket read timeouts; if the keystore or socket
     * factory setup throws, a plain client with the same timeouts is returned.
     */
    private HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

            trustStore.load(null, null);

            MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
            HttpConnectionParams.setSoTimeout(params, 5 * 1000);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
            HttpConnectionParams.setSoTimeout(params, 5 * 1000);
            return new DefaultHttpClient(params);
        }
    }

    public void run() {

        HttpClient httpclient;
        HttpGet httpGet_p_l;
        HttpGet httpGet = null;

        HttpEntity httpEntity;

        while (do_action) { // основной воркер для http запросов он может только отрабатывать запросы на сервер
            if (gv.getUpdate_http()) {   //если сейчас мы можем дернуть апи
                // A round runs only when server address, login and password are all set.
                if ((gv.getS_ip_address_active() != "") && (gv.getS_login() != "") && (gv.getS_pass() != "")) {
                    sec++;
                    // A new client is built for every round.
                    httpclient = getNewHttpClient();
                    httpGet = null;
                    try {
                        // Login and password go through Uri.encode so characters such as & or = in
                        // them cannot break the query.
                        gv.setURL_p_l("id_car=" + Uri.encode(gv.getS_login()) + "&pass=" + Uri.encode(gv.getS_pass()));
                        gv.setURL_orders("&get_order=1");
                        // x carries latitude and y carries longitude.
                        gv.setURL_set_x_y("&x=" + gv.getLatitude() + "&y=" + gv.getLongitude());
                        gv.setURL_my_orders("&get_my_order=1");

                        String url_external = "";
                        // Only element 0 of each pending-action list is sent per round.
                        if (gv.getURL_set_order_list()[0] != null) {
                            url_external = gv.getURL_set_order_list()[0];
                        }

                        String url_tmp = "";
                        if (gv.getURL_take_order_list()[0] != null) {
                            // The take-order fragment pairs element 0 of the request list with
                            // element 0 of the id list.
                            url_tmp = gv.getURL_take_order_list()[0] + "&take_order_id="
                                            + gv.getURL_take_order_id_list()[0];
                        }

                        String url_left_order = "";
                        if (gv.getURL_left_order()[0] != null) {
                            url_left_order = gv.getURL_left_order()[0] + "&left_order_id="
                                            + gv.getURL_left_order_id()[0];
                        }

                        String url_set_auction = "";
                        if (gv.getURL_set_auction()[0] != null) {
                            url_set_auction = gv.getURL_set_auction()[0];
                        }

                        if (gv.getURL_login() != "") { // если мы на экране логина
                            if (gv.getURL_login_id() == null || gv.getURL_login_id().equals(""))
                            {
                                // A login id from 0 to 998 is generated once and reused on later
                                // rounds while gv keeps it set.
                                Random random = new Random();
                                gv.setURL_login_id("&login_id=" + String.valueOf(random.nextInt(999)));
                            }
                            httpGet_p_l = new HttpGet("https://" + gv.getS_ip_address_active() + "/taxi/index.php?"
                                            + gv.getURL_p_l() + gv.getURL_login() + gv.getURL_login_id() + getSysAppInfo());
                            Log.i("LOGIN 1",
                                            "https://" + gv.getS_ip_address_active() + "/taxi/index.php?"
                                                            + gv.getURL_login()
                                                            + gv.getURL_login_id() + getSysAppInfo());

                        }
                        else {
                            // Fragments are joined as-is, so each getter must return an empty
                            // string when it has nothing to send; a null would add the text null
                            // to the query.
                            httpGet_p_l = new HttpGet(
                                            "https://" + gv.getS_ip_address_active()
                                                            + "/taxi/index.php?&get_time=1&"
                                                            + gv.getURL_p_l() + gv.getURL_orders()
                                                            + gv.getURL_my_orders()
                                                            + url_external
                                                            + gv.getURL_sector_info()
                                                            + gv.getURL_set_car_line()
                                                            + url_tmp
                                                            + gv.getURL_get_car_line_areas()
                                                            + gv.getURL_sos() + gv.getURL_set_x_y()
                                                            + gv.getURL_set_work_status()
                                                            + url_left_order + gv.getURL_get_account_info()
                                                            + gv.getURL_message() + gv.getURL_get_setup()
                                                            + gv.getURL_get_cars_position() + gv.getURL_set_phone_to_client()
                                                            + gv.getPaymentQueryParameter()
                                                            + gv.getCurrentPaymentStatusByQuery() + gv.getTrackerCurrentData()
                                                            + url_set_auction);
                            if(httpGet_p_l.getURI()!=null)
                            {
                                Log.i("LOGIN 2",httpGet_p_l.getURI().getPath());
                                Log.e("HttpRequestProccessing",httpGet_p_l.getURI().getPath());
                            }
                        }
                        httpGet = httpGet_p_l;
                    } catch (NullPointerException e) {
                        // If building throws here, httpGet stays null and no request is sent, so
                        // the message below carries the http_response left from the previous
                        // round.
                        Log.i("HttpRequestProccessing", "ATTENTION=" + (httpGet != null ? httpGet.getURI().getPath() : null));
                        Log.i("HttpRequestProccessing", "ATTENTION=" + http_response);
                        e.printStackTrace();
                    }

                    try {
                        Log.i("HttpRequestProccessing", "1");
                        if (httpGet != null) {
                            HttpResponse httpResponse = httpclient.execute(httpGet);
                            httpEntity = httpResponse.getEntity();
                            http_response = EntityUtils.toString(httpEntity);
                        }
                    } catch (Exception e) {
                        Log.i("HttpRequestProccessing", "Exceprion " + e.getMessage());
                        Log.i("HttpRequestProccessing", "ATTENTION request=" + httpGet.getURI().getPath());
                        Log.i("HttpRequestProccessing", "ATTENTION responce=" + http_response);
                        // A failed request reports null to the handler.
                        http_response = null;
                    }

                    // The message's what is 1 and its obj is the response string, which may be
                    // null.
                    Message msg = handler.obtainMessage(1, http_response);
                    handler.sendMessage(msg);

                }
            }
            try {
                // Always pauses 1 second. With no pending set, take or left order and a timer of
                // at least 2000 ms, it pauses a further timer - 1000 ms, so a 5000 ms timer gives
                // 5 seconds per round; a timer under 2000 ms or a pending action gives 1 second.
                Thread.sleep(1000);
                if (gv.getURL_set_order_list()[0] == null && gv.getURL_take_order_list()[0] == null
                                && gv.getURL_left_order()[0] == null) {
                    if (gv.getHttp_timer() >= 2000) {
                        Thread.sleep(gv.getHttp_timer() - 1000);
                    }
                }

            } catch (InterruptedException e) {
                Log.i("HttpRequestProccessing", "ATTENTION=" + http_response);
                e.printStackTrace();

            }
        }
    }

    /**
     * The running loop sees the new value at its next check, after finishing its current round and
     * pause.
     */
    public void set_do_action(boolean _do_action) {
        do_action = _do_action;
    }

    /**
     * Adds the app version name, the Android release and a fixed device_type of -1 to the login
     * request.
     */
    private String getSysAppInfo() {
        return String.format("&app_version=%1$s&version_os=%2$s&device_type=-1", BuildConfig.VERSION_NAME, Build.VERSION.RELEASE);
    }

}
