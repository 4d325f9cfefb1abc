/*
 * Unit tests of the web exception types. They cover messages looked up from codes, code and
 * message taken from a cause or from data, rollback decisions, and the one-line trace of a
 * business exception with sub-errors.
 */
package jex.web.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import example.HelloOut;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.JexDataMap;
import jex.exception.JexException;
import jex.exception.JexSubException;
import jex.sys.JexErrorManager;
import jex.util.JexDomainUtil;

public class JexWebExceptionTest {

	@Test
	public void codeResolvesToTheConfiguredMessage() {
		// The code's configured message fills in the argument, and the localized form puts the
		// code first.
		JexWebBIZException e = new JexWebBIZException("JEXU3000006", "NAME");
		assertEquals("Required field missing: NAME", e.getMessage());
		assertEquals("JEXU3000006 Required field missing: NAME", e.getLocalizedMessage());
		assertTrue(e.isBIZException());
		// For ABC, the localized message is just the code and its arguments joined by spaces.
		assertEquals("ABC x y", new JexWebException("ABC", "x", "y").getLocalizedMessage());
		assertFalse(new JexWebException("ABC").isBIZException());
		// A host exception does not call for rollback, while a plain web exception does.
		assertFalse(JexErrorManager.checkTransactionRollback(new JexWebHostException("ABC")));
		assertTrue(JexErrorManager.checkTransactionRollback(new JexWebException("ABC")));
	}

	@Test
	public void causeGivesCodeAndMessageOnlyWhenItHasThem() {
		JexWebException e = new JexWebException(new JexException("EXB0000001"));
		assertEquals("EXB0000001", e.getCode());
		assertEquals("Order rejected", e.getMessage());
		// A cause without a code gives neither a code nor a message.
		JexWebBIZException plain = new JexWebBIZException(new IllegalStateException("x"));
		assertNull(plain.getCode());
		assertNull(plain.getLocalizedMessage());
	}

	@Test
	public void dataGivesCodeAndMessageFromAttributesOrFields() {
		JexData data = new JexDataMap<String, String>("d");
		JexDomainUtil.setValue(data, "ERROR_CODE", "EXB0000001");
		assertEquals("EXB0000001 Order rejected", new JexWebException(data).getLocalizedMessage());
		// The attributes _ERROR_CODE_ and _ERROR_MESSAGE_ take over from the ERROR_CODE field.
		data.setAttribute("_ERROR_CODE_", "E9");
		data.setAttribute("_ERROR_MESSAGE_", "From attribute");
		assertEquals("E9 From attribute", new JexWebBIZException(data).getLocalizedMessage());
		// Built from this list, the host exception reports no code.
		JexDataList list = new JexDataList();
		list.add(new HelloOut());
		list.add(data);
		assertNull(new JexWebHostException(list).getCode());
	}

	@Test
	public void businessTraceIsOneLineWithSubExceptions() {
		JexWebBIZException e = new JexWebBIZException("EXB0000001");
		e.addSubExcepion(new JexSubException("S1", "Bad"));
		// A null sub-exception adds nothing to the trace.
		e.addSubExcepion(null);
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		// The trace starts with the throwing method and ends with the code, the message and each
		// sub-error in brackets.
		assertTrue(out.toString(), out.toString().startsWith("Business Error [jex.web.exception.JexWebExceptionTest.businessTraceIsOneLineWithSubExceptions("));
		assertTrue(out.toString(), out.toString().trim().endsWith("][EXB0000001][Order rejected]\t Sub[S1][Bad]"));
	}
}
