package com.draremex.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draremex.data.Processing;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dispatch stand-in answers the app's requests as the app's parser reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DispatchServerTest {

    private final Processing processing = new Processing();
    private final Dispatch dispatch = new Dispatch();
    private DispatchServer server;
    private String host;
    private Driver driver;

    @Before
    public void setUp() throws IOException {
        server = new DispatchServer(dispatch);
        host = server.start();
        driver = dispatch.addDriver("17", "secret", "A17");
        dispatch.addTariff("Standard", 50, 10);
    }

    @After
    public void tearDown() throws IOException {
        server.close();
    }

    @Test
    public void logsInPollsAndTakesAnOrder() throws IOException {
        String login = get("id_car=17&pass=secret&log_in=1&login_id=42&app_version=2.33.51&version_os=15&device_type=-1");

        String[] row = processing.parser("login", login)[0];
        assertEquals(84, row.length);
        assertEquals(driver.authKey, row[70]);
        assertEquals("42", processing.parser("login_id", login)[0][0]);
        assertEquals("Standard", processing.parser("tarif", login)[1][0]);

        Order order = dispatch.addOrder("Main st 1", 50.45, 30.52, 1);
        String poll = get("&get_time=1&id_car=17&pass=secret&get_order=1&get_my_order=1&x=50.4&y=30.5");
        assertEquals(String.valueOf(order.id), processing.parser("order", poll)[0][0]);
        assertNull(processing.parser("my_order", poll));

        String id = String.valueOf(order.id);
        poll = get("&get_time=1&id_car=17&pass=secret&get_order=1&get_my_order=1&set_order=1&id_order=" + id);
        assertArrayEquals(new String[]{"1"}, processing.parser("set_order", poll)[0]);
        assertEquals(id, processing.parser("order_assigned", poll)[0][0]);

        // the same take_order twice (its acknowledgement lost): applied once
        for (int i = 0; i < 2; i++) {
            poll = get("&get_time=1&id_car=17&pass=secret&get_order=1&get_my_order=1&take_order=1&minutes=5&id_order="
                    + id + "&take_order_id=456");
            assertEquals("456", processing.parser("take_order", poll)[0][0]);
            assertEquals(id, processing.parser("my_order", poll)[0][0]);
            assertNull(processing.parser("order", poll));
            assertNull(processing.parser("order_assigned", poll));
        }
        assertEquals(1, driver.sent("take_order").size());
        assertEquals(Order.State.ACCEPTED, order.state);
    }

    @Test
    public void restOverTlsChecksTheBearerKey() throws IOException {
        OkHttpClient client = new OkHttpClient();
        String body = "{\"points\":[{\"lat\":38.5,\"lng\":-120.2},{\"lat\":40.7,\"lng\":-120.95},"
                + "{\"lat\":43.252,\"lng\":-126.453}]}";
        Request.Builder request = new Request.Builder().url("https://" + host + "/taxi/api/v2/driver/route")
                .post(RequestBody.create(body, MediaType.get("application/json")));

        try (Response ok = client.newCall(request.header("Authorization", "Bearer " + driver.authKey).build()).execute()) {
            JSONObject json = new JSONObject(ok.body().string());
            assertTrue(json.getBoolean("status"));
            assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", json.getJSONObject("response").getString("route"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        try (Response denied = client.newCall(request.header("Authorization", "Bearer other").build()).execute()) {
            assertEquals(401, denied.code());
        }
    }

    private String get(String query) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "/taxi/index.php?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
