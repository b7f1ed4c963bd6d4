package eltemex.c.app.https;

import static org.junit.Assert.assertEquals;

import com.braneza.mfjshop.TestServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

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
                new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "2")));
        assertEquals("/api/a/1/b/2", server.uri);
    }

    @Test
    public void postSendsPairsFormEncoded() {
        server.body = "posted";
        assertEquals("posted", CustomHttpClient.PostFromWebByHttpClient(server.url() + "/form",
                new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y")));
        assertEquals("/form", server.uri);
        assertEquals("a=1&b=x+y", server.request);
    }

    @Test(expected = RuntimeException.class)
    public void otherThan200Throws() {
        server.status = 404;
        CustomHttpClient.GetFromWebByHttpClient(server.url() + "/missing");
    }
}
