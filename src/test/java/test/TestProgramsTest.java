/*
 * Runs the two sample programs and checks what they print or log.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class TestProgramsTest {

	@Test
	public void ptTestPrintsTheGroupedRecords() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(buffer));
		try {
			PTTest.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String strOut = buffer.toString();
		// Splitting on a marker and subtracting one counts its occurrences: 7 for R3= and 3 for
		// R2=.
		assertEquals(strOut, 7, strOut.split("R3=").length - 1);
		assertEquals(strOut, 3, strOut.split("R2=").length - 1);
		assertTrue(strOut, strOut.contains("R1=111") && strOut.contains("{R3=317}"));
	}

	@Test
	public void ptTest2LoadsTheExecuteSettings() {
		List<String> messages = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// The handler collects messages from the JexWebExecute logger, where PTTest2 is expected
		// to log the configured JSON formatter class.
		Logger.getLogger("jex.web.sys.JexWebExecute").addHandler(handler);
		PTTest2.main(new String[0]);
		assertTrue(messages.toString(), messages.contains("JSON Formatter :: test.JexTestFormatter"));
	}
}
