// Stand-in for the core framework: Base64 text of bytes.
package jex.util;

import java.util.Base64;

public class BASE64 {

	public static String encodeBuffer(byte[] buffer) {
		return Base64.getEncoder().encodeToString(buffer);
	}
}
