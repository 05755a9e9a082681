/*
 * Drives HttpRequester and WeatherFetcher against two local servers and checks what reaches each
 * callback. A JDK HttpServer on an ephemeral port picks its reply from the request path, and the
 * shared StubServer answers weather requests and missing paths. Every callback writes one string
 * into the concurrent map got under its own key. Each test therefore fires all its requests first,
 * waits with idleUntil until the expected number of keys exists, and then compares the strings.
 */
package com.pelvalix.weather.forecast.network;

import static com.pelvalix.weather.forecast.TestSupport.idleUntil;
import static com.pelvalix.weather.forecast.network.AddressRequestType.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.pelvalix.weather.forecast.TestSupport;
import com.pelvalix.weather.forecast.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Concurrent because callbacks may arrive on worker threads while the test thread polls the
     * map's size.
     */
    Map<String, String> got = new ConcurrentHashMap<>();
    StubServer stub;
    HttpServer own;
    /**
     * A cached pool lets the six-second /slow handler sleep without holding up the other paths
     * that are served at the same time.
     */
    ExecutorService pool = Executors.newCachedThreadPool();
    String base;
    HttpRequester http = new HttpRequester();

    @Before
    public void start() throws Exception {
        stub = TestSupport.startServer(app);
        // Port 0 asks the system for a free port, and base is built from the port actually bound.
        own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.setExecutor(pool);
        own.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            try {
                // An interrupt from shutdownNow in stop() ends the sleep early, and the handler
                // still answers.
                if (p.equals("/slow")) Thread.sleep(6000);
            } catch (InterruptedException e) {
            }
            byte[] b = " ok \n".getBytes();
            // /auth gives 401, /fail gives 500 and every other path gives 200, each with the same
            // five-byte body " ok \n".
            int code = p.equals("/auth") ? 401 : p.equals("/fail") ? 500 : 200;
            // /bad adds a chunked Transfer-Encoding header while a fixed-length body still
            // follows; the error test expects code 102 for this path.
            if (p.equals("/bad")) ex.getResponseHeaders().set("Transfer-Encoding", "chunked");
            // A length of -1 tells HttpServer that there is no body, so /empty sends only headers
            // and must skip the write below.
            ex.sendResponseHeaders(code, p.equals("/empty") ? -1 : b.length);
            if (!p.equals("/empty")) ex.getResponseBody().write(b);
            ex.close();
        });
        own.start();
        base = "http://127.0.0.1:" + own.getAddress().getPort();
    }

    @After
    public void stop() {
        stub.stop();
        own.stop(0);
        pool.shutdownNow();
    }

    /**
     * onFailure drops the message, so a failure string holds only the type and the code, for
     * example "LOCATION_LOOKUP|401".
     */
    AddressCallback rec(String key) {
        return new AddressCallback() {
            public void onSuccess(AddressRequestType t, String r, String d) {
                got.put(key, t + "|" + r + "|" + d);
            }

            public void onFailure(AddressRequestType t, int code, String m) {
                got.put(key, t + "|" + code);
            }
        };
    }

    ResponseCallback plain(String key) {
        // A String result is kept as it is, and any other object is reduced to its simple class
        // name, so a volley error object shows as "ClientError".
        return (ok, r) -> got.put(key, ok + "|" + (r instanceof String ? r : r.getClass().getSimpleName()));
    }

    @Test
    public void weatherFetcherDeliversTheServiceAnswer() throws Exception {
        WeatherFetcher fetcher = new WeatherFetcher(rec("w"));
        fetcher.markAddressLoading("Hanoi");
        fetcher.fetchWeatherByLocation(21.03, 105.85, -1L);
        assertTrue(idleUntil(() -> got.containsKey("w")));
        String[] answer = got.get("w").split("\\|");
        assertEquals("WEATHER_REQUEST", answer[0]);
        assertNotNull(AppUtils.parseWeather(answer[1]).getCurrently().getSummary());
        // A limit of -1 keeps trailing empty fields, so three parts prove that the callback passed
        // a data field, empty or not, after the body.
        assertEquals(3, got.get("w").split("\\|", -1).length);
    }

    @Test
    public void fourFormsDeliverTheBody() throws Exception {
        http.requestWithCallback(base + "/ok", "a", false, plain("cb"));
        http.requestWithTag(base + "/ok", "b", false, rec("tag"), ADDRESS_DETAILS);
        http.requestWithTagAndData(base + "/ok", "c", false, rec("data"), NOTIFI_TEMP_WEATHER, "d1");
        http.requestWithContext(app, base + "/ok", "d", false, plain("ctx"));
        http.requestWithContext(app, base + "/empty", "e", false, plain("ctxEmpty"));
        http.requestWithContext(app, stub.getBaseUrl() + "/nothing", "f", false, plain("ctx404"));
        http.requestWithCallback(stub.getBaseUrl() + "/nothing", "g", false, plain("cb404"));
        http.requestWithCallback(base + "/empty", "h", false, plain("cbEmpty"));
        // There are eight requests with eight distinct keys, so the wait ends once every callback
        // has fired.
        assertTrue(idleUntil(() -> got.size() == 8));
        assertEquals("true|ok", got.get("cb"));
        // The trailing empty field shows that requestWithTag passes an empty data string, because
        // a null would print as "null".
        assertEquals("ADDRESS_DETAILS|ok|", got.get("tag"));
        assertEquals("NOTIFI_TEMP_WEATHER|ok|d1", got.get("data"));
        // requestWithContext hands back the body untrimmed, while requestWithCallback gave "ok"
        // for the same reply.
        assertEquals("true| ok \n", got.get("ctx"));
        assertEquals("false|Server error", got.get("ctxEmpty"));
        // Here the 404 arrives as a string naming the full error class, while requestWithCallback
        // passes the error object itself.
        assertEquals("false|com.android.volley.ClientError", got.get("ctx404"));
        assertEquals("false|ClientError", got.get("cb404"));
        assertEquals("true|", got.get("cbEmpty"));
    }

    @Test
    public void eachErrorKindHasItsCode() throws Exception {
        int closed;
        // Opening and then closing a socket on port 0 yields a port with no listener, so
        // connecting to it fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Tag X is reused two lines down, and the test expects this first request never to call
        // back, with neither a success nor a failure.
        http.requestWithTag(base + "/slow", "X", false, rec("cancelled"), WEATHER_REQUEST);
        http.requestWithTag(stub.getBaseUrl() + "/weather", "X", true, rec("400"), WEATHER_REQUEST);
        // Each pair is an expected code and a URL. The /slow server takes six seconds, so a 408
        // there means the requester reported the failure itself before any reply came.
        String[][] cases = {{"100", stub.getBaseUrl() + "/nothing"}, {"100", base + "/fail"},
                {"401", base + "/auth"}, {"201", "http://127.0.0.1:" + closed + "/"},
                {"102", base + "/bad"}, {"408", base + "/slow"}};
        for (int i = 0; i < cases.length; i++) {
            http.requestWithTag(cases[i][1], "t" + i, false, rec("t" + i), LOCATION_LOOKUP);
            http.requestWithTagAndData(cases[i][1], "d" + i, false, rec("d" + i), LOCATION_LOOKUP, "x");
        }
        // Six cases times two request forms, plus the "400" request, give 13 keys; the first X
        // request adds none.
        assertTrue(idleUntil(() -> got.size() == 13));
        for (int i = 0; i < cases.length; i++) {
            assertEquals("LOCATION_LOOKUP|" + cases[i][0], got.get("t" + i));
            assertEquals("LOCATION_LOOKUP|" + cases[i][0], got.get("d" + i));
        }
        // The key is named "400", yet the failure recorded for the stub's /weather with the flag
        // set to true carries code 100.
        assertEquals("WEATHER_REQUEST|100", got.get("400"));
        assertNull(got.get("cancelled"));
    }
}
