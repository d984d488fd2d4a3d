package dolphin.widget.bookmarks.common;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Sends requests through Apache HttpClient, honouring the standard proxy system properties
 * (http.proxyHost, http.proxyPort). Plain http only: HttpClient's SSL socket factory clashes with
 * the older org.apache.http.conn.ssl classes that Android itself carries.
 */
public class HttpClient {

    private final org.apache.http.client.HttpClient mClient;

    private HttpClient(org.apache.http.client.HttpClient client) {
        mClient = client;
    }

    public static HttpClient newInstance() {
        return new HttpClient(HttpClientBuilder.create().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                                .build()))
                .build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }
}
