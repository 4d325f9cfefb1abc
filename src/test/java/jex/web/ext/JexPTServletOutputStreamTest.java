/*
 * Checks that the stream turns the bytes written under each id into text in the constructor's
 * encoding and puts that text into the result map.
 */
package jex.web.ext;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class JexPTServletOutputStreamTest {

	@Test
	public void bytesWrittenUnderAnIdBecomeItsTextInTheEncoding() throws Exception {
		JexPTServletOutputStream out = new JexPTServletOutputStream("EUC-KR");
		Map<String, String> result = new HashMap<String, String>();
		result.put("kept", "k");
		out.setResultMap(result);
		// This byte is written before any id is set, so the test expects it in no entry.
		out.write('x');
		out.setId("a");
		out.write("홍길동".getBytes("EUC-KR"));
		// An id that gets no bytes before the next setId adds no entry.
		out.setId("empty");
		out.setId("b");
		out.write("b1".getBytes("EUC-KR"));
		out.close();
		assertEquals("{a=홍길동, b=b1, kept=k}", new TreeMap<String, String>(result).toString());
	}

	@Test
	public void firstIdKeepsTheTextOfAnEarlierCapture() throws Exception {
		JexPTServletOutputStream out = new JexPTServletOutputStream("UTF-8");
		out.setId("a");
		out.write("한".getBytes("UTF-8"));
		out.close();
		// With the map set to null, the expected result holds only the later capture under c.
		out.setResultMap(null);
		out.setId("c");
		out.write('z');
		out.close();
		assertEquals("{c=z}", out.getResultMap().toString());
	}
}
