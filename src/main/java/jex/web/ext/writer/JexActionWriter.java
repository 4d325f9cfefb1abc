/*
 * Collects characters in memory only between startBuffer and endBuffer, and drops writes made
 * outside that window; toString returns what was collected.
 */
package jex.web.ext.writer;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class JexActionWriter extends Writer {

	StringWriter _writer = null;
	private boolean _bStartBuffer = false;
	public JexActionWriter(){
		_writer = new StringWriter();
	}
	
	public void flush() throws IOException {
		_writer.flush();
	}

	public void write(char[] cbuf, int off, int len) throws IOException {
		if(_bStartBuffer)
			_writer.write(cbuf,off,len);
	}
	
	/**
	 * Clears earlier content, so each buffering window starts empty.
	 */
	public void startBuffer(){
		_bStartBuffer = true;
		_writer.getBuffer().setLength(0);
	}

	public void endBuffer(){
		_bStartBuffer = false;
	}
	public String toString(){
		return _writer.toString();
	}

	/**
	 * Only empties the buffer; the writer stays usable afterwards.
	 */
	public void close() throws IOException {
		_writer.getBuffer().setLength(0);
	}
	
}
