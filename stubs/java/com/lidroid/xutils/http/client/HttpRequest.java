// Stand-in for xUtils 2's HttpRequest (library not served here): only the method names the app sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET
    }
}
