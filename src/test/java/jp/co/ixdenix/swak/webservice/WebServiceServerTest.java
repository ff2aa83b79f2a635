/*
 * Calls the example app's web service endpoint with plain HttpURLConnection POSTs over loopback.
 * post() returns the status code and the body joined by one space, so the tests can assert on
 * prefixes such as "200 " or "404 " and parse counts from the rest. The tests check the JSON forms
 * of the swak types, that a failing call leaves the order count unchanged while a successful one
 * raises it by one, 404s for unknown classes, methods and interfaces without an implementation,
 * and the MDC properties on the access log.
 */
package jp.co.ixdenix.swak.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import example.ExampleWebServer;
import jp.co.ixdenix.swak.core.LogCapture;

import org.junit.ClassRule;
import org.junit.Test;

/** The example web app serves example.ws.OrderService (no JAX-RS annotations) as JSON under /ws; plain HTTP over loopback. */
public class WebServiceServerTest {

    /**
     * Request JSON uses the string forms the server expects: a yyyyMMdd date, the price as a
     * string, the zip with a hyphen and status "1".
     */
    private static final String ORDER = "{\"item\":\"tea\",\"orderDate\":\"20240102\",\"price\":\"1500\","
            + "\"zip\":\"123-4567\",\"status\":\"1\"}";

    @ClassRule
    public static final ExampleWebServer server = new ExampleWebServer();

    /** POST a JSON body (or none) to the example app; returns "status body". */
    static String post(String path, String json) throws IOException {
        // Paths have the form /ws/<fully qualified interface>/<method>.
        HttpURLConnection c = (HttpURLConnection) new URL(server.uri(path)).openConnection();
        c.setRequestMethod("POST");
        // A null json sends no body and no content type; the count calls use this.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // HttpURLConnection.getInputStream throws for error statuses, so bodies of 400 and above
        // come from the error stream; that stream can be null, and try-with-resources skips
        // closing a null resource.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) {
                byte[] buf = new byte[4096];
                // With a non-empty buffer, read returns -1 only at the end of the stream, which
                // ends the loop.
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
            }
        }
        // For example, a count of 7 comes back as "200 7".
        return status + " " + body.toString("UTF-8");
    }

    @Test
    public void servesServiceMethodWithSwakTypesAsJson() throws IOException {
        String response = post("/ws/example.ws.OrderService/register", ORDER);
        assertTrue(response, response.startsWith("200 {"));
        // BizDate and Classification as strings, BizCurrency by the registered serializer, ZipCode by its @Json
        // serializer; the tax comes from the @Local TaxService
        for (String field : new String[] {"\"orderDate\":\"20240102\"", "\"price\":\"1500\"", "\"tax\":\"150\"",
                "\"zip\":\"123-4567\"", "\"status\":\"2\""}) {
            assertTrue(response, response.contains(field));
        }
    }

    @Test
    public void eachCallIsUnitOfWorkRolledBackOnFailure() throws IOException {
        String before = post("/ws/example.ws.OrderService/count", null);
        // substring(4) drops the three-digit status and its space, so "200 7" gives 7.
        long count = Long.parseLong(before.substring(4));
        assertTrue(post("/ws/example.ws.OrderService/registerAndFail", ORDER).startsWith("500 "));
        // The count is unchanged after the 500, so the failed call's insert was rolled back.
        assertEquals("200 " + count, post("/ws/example.ws.OrderService/count", null));
        assertTrue(post("/ws/example.ws.OrderService/register", ORDER).startsWith("200 "));
        assertEquals("200 " + (count + 1), post("/ws/example.ws.OrderService/count", null));
    }

    @Test
    public void unknownClassMethodOrImplementationIsNotFound() throws IOException {
        assertTrue(post("/ws/example.ws.NoSuchService/count", null).startsWith("404 "));
        assertTrue(post("/ws/example.ws.OrderService/noSuchMethod", null).startsWith("404 "));
        // an interface without an "Impl" class
        assertTrue(post("/ws/java.lang.Runnable/run", null).startsWith("404 "));
    }

    @Test
    public void callRunsAsConfiguredUserWithRequestAccessLogProperties() throws IOException {
        // Capture starts before the request, so the access log event of this call is recorded.
        LogCapture log = LogCapture.capture("accesslog", Level.INFO);
        assertTrue(post("/ws/example.ws.OrderService/register", ORDER).startsWith("200 "));
        assertTrue(log.messages().toString(), log.list.size() > 0);
        // Only the first captured event is checked; it must carry the request's MDC properties.
        Map<String, String> mdc = log.list.get(0).getMDCPropertyMap();
        // The call runs as the configured user, not as an HTTP session user.
        assertEquals("wsuser", mdc.get("SyoriUserId"));
        assertEquals("127.0.0.1", mdc.get("IpAddress"));
        assertNotNull(mdc.get("RequestId"));
        assertNotNull(mdc.get("SessionId"));
    }
}
