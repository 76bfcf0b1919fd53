/*
 * Stand-in for the network: routes the host names the app and the Facebook SDK call to the
 * stand-in servers on this machine (ports set as system properties "standin.<host>"), and
 * leaves chunked streaming mode aside as Android's HttpURLConnection does, so that the SDK's GETs
 * go through on the JVM. Loopback goes straight through; any other host is unknown. Like Android
 * for an app that targets API 28 or later, it refuses cleartext http to the routed hosts.
 */
package standin;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public final class Network extends URLStreamHandler {

    private Network() {
    }

    /** Routes host to a stand-in listening on port of this machine. */
    public static synchronized void route(String host, int port) {
        if (System.getProperty("standin.installed") == null) {
            URL.setURLStreamHandlerFactory(protocol ->
                    protocol.equals("http") || protocol.equals("https") ? new Network() : null);
            System.setProperty("standin.installed", "true");
        }
        System.setProperty("standin." + host, String.valueOf(port));
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String host = url.getHost();
        String port = System.getProperty("standin." + host);
        if (port != null) {
            if (!url.getProtocol().equals("https"))
                throw new IOException("CLEARTEXT communication to " + host + " not permitted by network security policy");
            // Unlike Android, the routed https request goes as plain http to loopback, without
            // TLS.
            url = new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile(), this);
        } else if (!host.equals("127.0.0.1") && !host.equals("localhost")) {
            throw new UnknownHostException(host);
        }
        return new Connection(url);
    }

    private static final class Connection extends sun.net.www.protocol.http.HttpURLConnection {
        Connection(URL url) throws IOException {
            super(url, Proxy.NO_PROXY);
        }

        @Override
        public void setChunkedStreamingMode(int chunkLength) {
        }
    }
}
