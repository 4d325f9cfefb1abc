/*
 * Subclasses PrintWriter with one constructor for each of PrintWriter's eight public constructors,
 * and each passes its arguments unchanged to super. It adds no methods or overrides, so it behaves
 * exactly as a PrintWriter built with the same arguments, including the file and charset variants.
 */
package jex.web.ext.writer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class JexPausePrintWriter extends PrintWriter {

	public JexPausePrintWriter(Writer out) {
		super(out);
	}

	public JexPausePrintWriter(OutputStream out) {
		super(out);
	}

	public JexPausePrintWriter(String fileName) throws FileNotFoundException {
		super(fileName);
	}

	public JexPausePrintWriter(File file) throws FileNotFoundException {
		super(file);
	}

	public JexPausePrintWriter(Writer out, boolean autoFlush) {
		super(out, autoFlush);
	}

	public JexPausePrintWriter(OutputStream out, boolean autoFlush) {
		super(out, autoFlush);
	}

	/**
	 * Throws UnsupportedEncodingException when csn names no supported charset, as PrintWriter
	 * does.
	 */
	public JexPausePrintWriter(String fileName, String csn)
			throws FileNotFoundException, UnsupportedEncodingException {
		super(fileName, csn);
	}

	public JexPausePrintWriter(File file, String csn)
			throws FileNotFoundException, UnsupportedEncodingException {
		super(file, csn);
	}

}
