/* Part of the STAND-IN for the app's backend (see Backend.java): ordered request parameters. */
package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend replacement (see Backend.java): the decoded form parameters of a request, in
 * the order they came, so the signed text can be rebuilt exactly as the client's
 * RequestParams.toString() wrote it ("k=v&k=v", values raw).
 */
final class Params {

    final List<String[]> pairs;

    Params(List<String[]> pairs) {
        this.pairs = new ArrayList<>(pairs);
    }

    /** The first value of the key, or null. */
    String get(String key) {
        for (String[] kv : pairs) {
            if (kv[0].equals(key)) {
                return kv[1];
            }
        }
        return null;
    }

    String get(String key, String fallback) {
        String v = get(key);
        return v != null ? v : fallback;
    }

    int getInt(String key, int fallback) {
        try {
            return Integer.parseInt(get(key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The params part of the signed data. */
    String signed() {
        StringBuilder sb = new StringBuilder();
        for (String[] kv : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(kv[0]).append('=').append(kv[1]);
        }
        return sb.toString();
    }
}
