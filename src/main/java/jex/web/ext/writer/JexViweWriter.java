/*
 * Forwards characters to a wrapped PrintWriter, counts them, and tells the current context's
 * interceptor chain when output begins and when the writer is closed.
 */
package jex.web.ext.writer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import jex.JexContext;

public class JexViweWriter extends Writer {

	private boolean _bStartWriter = false;
	private PrintWriter _writer = null;
	private long _lWriteSize =0;
	public JexViweWriter(PrintWriter writer) {
		_writer = writer;
	}

	public long getWriteSize(){
		return _lWriteSize;
	}
	public void flush() throws IOException {
		_writer.flush();
	}

	/**
	 * startSend fires only on the first write and receives that first chunk; close sends endSend
	 * only if at least one write happened.
	 */
	public void write(char[] cbuf, int off, int len) throws IOException {
		if(!_bStartWriter){
			_bStartWriter = true;
			JexContext context =JexContext.getJexContext(false);
			if(context != null && context.getJexInterceptorChain() != null){
				context.getJexInterceptorChain().startSend(new Object[]{_writer,cbuf,off,len});
			}
		}
		// Counts characters, not encoded bytes.
		_lWriteSize+=len;
		_writer.write(cbuf, off, len);
	}

	public String toString() {
		return _writer.toString();
	}
	public PrintWriter getPrintWriter(){
		return _writer;
	}
	public void close() throws IOException {
		if(_bStartWriter){
			JexContext context =JexContext.getJexContext(false);
			if(context != null && context.getJexInterceptorChain() != null){
				context.getJexInterceptorChain().endSend(new Object[]{_writer});
			}
		}
	}

}
