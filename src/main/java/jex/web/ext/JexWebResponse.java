/*
 * Wraps an HTTP response and routes written output by a mode flag that starts as view mode. In
 * action mode, getWriter hands out a PrintWriter over an in-memory JexActionWriter,
 * getOutputStream hands out a JexPauseServletOutputStream, and setContentType is ignored. In view
 * mode, character output passes through a JexViweWriter over the container's writer, and stream
 * output goes straight to the container. setStatus calls are recorded so that getStatus can report
 * them.
 */
package jex.web.ext;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import jex.JexContext;
import jex.json.JSONObject;
import jex.web.ext.writer.JexActionWriter;
import jex.web.ext.writer.JexViweWriter;

public class JexWebResponse extends HttpServletResponseWrapper {
	
	enum JEX_PT_MODE{ACTION,VIEW};

	/**
	 * Holds the response one wrapper level down, or the given response itself when it is not a
	 * wrapper or its inner response is null.
	 */
	private ServletResponse _response = null;
	private ServletOutputStream _pauseStream = null;
	private JexActionWriter _out = null;
	private JexViweWriter _viewWriter = null;

	private PrintWriter _actionPrintWriter = null;
	private PrintWriter _viewPrintWriter = null;

	private JEX_PT_MODE _JexMode = JEX_PT_MODE.VIEW;
	private int _nStateCode = -1;

	public JexWebResponse(HttpServletResponse response) {
		super(response);
		if (response instanceof ServletResponseWrapper) {
			_response = ((ServletResponseWrapper) response).getResponse();
			if (_response == null) {
				_response = response;
			}
		} else {
			_response = response;
		}
	}
	
	public JexActionWriter getJexActionWriter(){
		return _out;
	}

	public JexViweWriter getJexViewWriter(){
		return _viewWriter;
	}
	
	public ServletOutputStream getOutputStream() throws IOException {
		return isActionMode() ? getPauseStream() : super.getOutputStream();
	}

	public PrintWriter getWriter() throws IOException {
		return isActionMode() ? getActionPrintWriter() : getWriterImpl();
	}

	/**
	 * The view writer is created once, but every call returns a new PrintWriter over it, so all
	 * callers share one write count and one startSend notification.
	 */
	protected PrintWriter getWriterImpl() throws IOException {
		if(_viewWriter == null){
			_viewWriter = new JexViweWriter(super.getWriter());
		}
		return new PrintWriter(_viewWriter);
	}

	/**
	 * _out stays null until the first getWriter call in action mode, so getJexActionWriter returns
	 * null before that.
	 */
	private PrintWriter getActionPrintWriter(){
		if(_actionPrintWriter == null){
			_out = new JexActionWriter();
			_actionPrintWriter = new PrintWriter(_out);
		}
		return _actionPrintWriter;
	}
	
	private ServletOutputStream getPauseStream() {
		if (_pauseStream == null) {
			_pauseStream = new JexPauseServletOutputStream();
		}
		return _pauseStream;
	}

	@Override
	public void setContentType(String type) {
		if(_JexMode != JEX_PT_MODE.ACTION)
			super.setContentType(type);
	}
	
	
	// --------------------------------------------------------- Public Method
	public void setActionMode() {
		_JexMode = JEX_PT_MODE.ACTION;
	}

	public void setViewMode() {
		_JexMode = JEX_PT_MODE.VIEW;
	}
	@Deprecated
	public void setUIMode(){
		setViewMode();
	}
	public boolean isActionMode() {
		if(_JexMode == JEX_PT_MODE.ACTION)
			return true;
		return false;
	}

	public boolean isViewMode(){
		if(_JexMode == JEX_PT_MODE.VIEW)
			return true;
		return false;
	}
	
	/**
	 * Switching to view mode first makes getOutputStream return the container stream and lets
	 * setContentType take effect. The content length is the encoded byte count, not the character
	 * count: for example, two characters that each encode to three bytes give a length of 6. The
	 * interceptor chain gets startSend with the stream, the bytes, offset 0 and the length before
	 * the write, and endSend after it.
	 */
	public void sendJSONResult(JSONObject json) throws IOException {
		setViewMode();
		byte[] buffResult = json.toString().getBytes(getCharacterEncoding());
		JexContext context = JexContext.getJexContext(false);
		if (context != null && context.getJexInterceptorChain() != null) {
			context.getJexInterceptorChain().startSend(new Object[] { getOutputStream(), buffResult, 0, buffResult.length });
		}
		setContentType(new StringBuilder("text/json; charset=").append(getCharacterEncoding()).toString());
		setContentLength(buffResult.length);
		getOutputStream().write(buffResult);
		if (context != null && context.getJexInterceptorChain() != null) {
			context.getJexInterceptorChain().endSend(new Object[] { getOutputStream() });
		}
	}
	
	@Deprecated
	public void clon(JexWebResponse response) {
		copy(response);
	}
	/**
	 * Copies this response's state into the argument; the view writer and the recorded status code
	 * are not copied.
	 */
	public void copy(JexWebResponse response) {
		if(response == null)
			return;
		response._response = _response;
		response._pauseStream = _pauseStream;
		response._out = _out;
		response._actionPrintWriter = _actionPrintWriter;
		response._JexMode = _JexMode;
	}

	@Override
	public void setStatus(int sc) {
		_nStateCode = sc;
		super.setStatus(sc);
	}
	@Override
	public void setStatus(int sc, String msg) {
		_nStateCode = sc;
		super.setStatus(sc, msg);
	}

	/**
	 * Returns -1 until setStatus has been called on this wrapper, even if the container holds a
	 * status.
	 */
	public int getStatus() {
		return _nStateCode;
	}
}
