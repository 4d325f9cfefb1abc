/*
 * Integration tests that post a multipart form with a title and one file to the upload service.
 * The page reports the saved path, and the tests check its generated name and that the file is
 * removed after the request.
 */
package jex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class UploadIT {

	private Http _http = new Http();

	private HttpResponse<String> upload(String content, String... headers) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body uses the boundary XX and ends with the closing --XX-- marker.
		String strPart = "--XX\r\nContent-Disposition: form-data; name=\"TITLE\"\r\n\r\nNotes\r\n"
				+ "--XX\r\nContent-Disposition: form-data; name=\"FILE\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ content + "\r\n--XX--\r\n";
		body.write(strPart.getBytes(StandardCharsets.UTF_8));
		// The multipart content type goes first, followed by any extra header pairs.
		String[] all = new String[headers.length + 2];
		all[0] = "Content-Type";
		all[1] = "multipart/form-data; boundary=XX";
		System.arraycopy(headers, 0, all, 2, headers.length);
		return _http.post("upload.act", body.toByteArray(), all);
	}

	private File saved(String body) {
		Matcher matcher = Pattern.compile("saved (\\S+)</p>").matcher(body);
		assertTrue(body, matcher.find());
		return new File(matcher.group(1));
	}

	@Test
	public void uploadIsSavedUnderGeneratedNameAndDeletedAfterTheRequest() throws Exception {
		String strBody = upload("first line").body();
		assertTrue(strBody, strBody.contains("title Notes") && strBody.contains("name notes.txt") && strBody.contains("content first line"));
		File file = saved(strBody);
		// A saved name is File_, then digits, then an underscore and six more digits, for example
		// File_12_345678.
		assertTrue(file.getName(), file.getName().matches("File_\\d+_\\d{6}"));
		assertFalse(file.exists());
	}

	@Test
	public void base64BodyIsDecoded() throws Exception {
		// With the JEX_AJAX header, a base64 data URL is decoded before saving, and the saved name
		// gets a .base64 ending.
		String strBody = upload("data:text/plain;base64,SGVsbG8gYmFzZTY0", "JEX_AJAX", "file").body();
		assertTrue(strBody, strBody.contains("content Hello base64"));
		assertTrue(saved(strBody).getName().endsWith(".base64"));
		// This second request, with a data URL lacking base64 and the header value FILE, ends in
		// JEXU3000006, the required-field error.
		HttpResponse<String> response = upload("data:text/plain,plain", "JEX_AJAX", "FILE");
		assertEquals(500, response.statusCode());
		assertTrue(response.body(), response.body().contains("Error JEXU3000006"));
	}
}
