/*
 * Stand-in for a behaviour of Android's HTTP stack that the host JVM lacks: Android's HttpURLConnection
 * ignores chunked streaming mode on a request without a body, while the JDK's tries to write one and fails
 * ("cannot write to a URLConnection if doOutput=false"). The Facebook SDK sets that mode on every Graph
 * connection, so its GET requests (the "me" request) never left the host. This opens the same connection
 * with the same headers, without that mode. Registered in src/test/resources/robolectric.properties.
 */
package com.alvalia.host;

import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

@Implements(GraphRequest.class)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", ReflectionHelpers.<String>callStaticMethod(GraphRequest.class, "getUserAgent"));
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
