package pt.staples.app.custom.utils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Cache entries for the app's GET answers. Every answer gets an entry, even one the server marks
 * no-cache or no-store, so that a failed request can still be answered from the last copy. The
 * soft TTL is extended to the hard TTL, so an entry is either fresh (served without asking the
 * server) or expired (asked again), and never delivered twice.
 */
public final class StaplesHttpHeaderParser {

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            // The standard parser drops no-cache and no-store answers. Keep them, already expired.
            Map<String, String> headers = response.headers;
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = headers.get("ETag");
            entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headers.get("Date"));
            entry.lastModified = HttpHeaderParser.parseDateAsEpoch(headers.get("Last-Modified"));
            entry.responseHeaders = headers;
        }
        entry.softTtl = entry.ttl;
        return entry;
    }
}
