/*
 * Time helpers that work in whole epoch seconds, and URL query helpers built on URLEncoder with
 * UTF-8.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class UrlUtils {
	public static long futureTimestamp(long seconds) {
		long currentTime = System.currentTimeMillis() / 1000l;
		return currentTime + seconds;
	}
	
	/**
	 * A current time strictly later than the timestamp counts as expired, so the same second does
	 * not, and 0 always does.
	 */
	public static boolean isExpired(long timestamp) {
		long currentTime = System.currentTimeMillis() / 1000l;
		
		return ( (currentTime - timestamp) > 0);
	}
	
	public static String urlEncode(String value) {
		if (value == null)
			return "";

		try {
			// Example: "a b*~" encodes to "a+b*%7E" and then becomes a%20b%2A~ after the three
			// replacements.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20")
					.replace("*", "%2A").replace("%7E", "~");

		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}		
	}
	
	public static String buildQuery(Map<String, String> datas) {
		Set<String> names = datas.keySet();
		StringBuilder builder = new StringBuilder("");

		// Skips pairs with a null name or value. Names are appended unencoded, and the order
		// follows the map's iteration.
		for (String name : names) {

			String value = datas.get(name);
			if (name == null || value == null)
				continue;

			if (builder.length() > 0)
				builder.append("&");

			builder.append(name);
			builder.append("=");

			try {
				builder.append(urlEncode(value));
			} catch (RuntimeException ex) {
				builder.append(value);
			}
		}

		return builder.toString();
	}	
}
