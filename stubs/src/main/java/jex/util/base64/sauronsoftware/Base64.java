// Stand-in for the core framework: decodes a Base64 stream.
package jex.util.base64.sauronsoftware;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64 {

	public static void decode(InputStream input, OutputStream output) throws IOException {
		java.util.Base64.getMimeDecoder().wrap(input).transferTo(output);
	}
}
