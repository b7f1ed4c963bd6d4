/*
 * Exercises CustomHttpClient's static GET and POST helpers against a TestServer on a free port,
 * checking how name-value pairs go on the wire, that concurrent callers each get their own answer,
 * and that a status other than 200 becomes a RuntimeException.
 */
package eltemex.c.app.https;

import static org.junit.Assert.assertEquals;

import com.braneza.mfjshop.TestServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CustomHttpClientTest {
    TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void getSendsPairsAsPathSegments() {
        server.body = "got";
        assertEquals("got", CustomHttpClient.GetFromWebByHttpClient(server.url() + "/api/",
                new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y")));
        // Each pair becomes two path segments, name then value, after the base URL; the space in
        // "x y" is sent as %20, not +.
        assertEquals("/api/a/1/b/x%20y", server.uri);
    }

    @Test
    public void concurrentCallsEachGetTheirAnswer() throws Exception {
        server.body = "got";
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<String>> answers = new ArrayList<Future<String>>();
        // 100 calls over 4 threads, each of which must get the whole body back.
        for (int i = 0; i < 100; i++) {
            answers.add(pool.submit(() -> CustomHttpClient.GetFromWebByHttpClient(server.url() + "/api/")));
        }
        for (Future<String> answer : answers) {
            assertEquals("got", answer.get());
        }
        pool.shutdown();
    }

    @Test
    public void postSendsPairsFormEncoded() {
        server.body = "posted";
        assertEquals("posted", CustomHttpClient.PostFromWebByHttpClient(server.url() + "/form",
                new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x \u5f20")));
        assertEquals("/form", server.uri);
        // Form encoding in UTF-8: the space becomes + and the non-ASCII character its three
        // percent-encoded bytes.
        assertEquals("a=1&b=x+%E5%BC%A0", server.request);
    }

    @Test(expected = RuntimeException.class)
    public void otherThan200Throws() {
        server.status = 404;
        // The test passes only if this call throws RuntimeException on the 404.
        CustomHttpClient.GetFromWebByHttpClient(server.url() + "/missing");
    }
}
