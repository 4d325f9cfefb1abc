/*
 * Accepts multipart/form-data requests, copies their form fields onto the JEX request and saves
 * uploaded files under a temporary directory with generated names before passing the request down
 * the filter chain. init must run first, because it sets the save path, the character set and the
 * size limit that doFilter hands to MultipartRequest. Because the class is also the
 * FileRenamePolicy, MultipartRequest calls rename for each saved file. When a request carries the
 * JEX_AJAX header set to FILE, each saved file is read as a header ending at the first comma,
 * followed by base64 content, and replaced by its decoded copy through toFile. The saved files are
 * then published as request attributes and registered with the current resource manager.
 */
package jex.web.filter.impl;

import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.UploadedFile;
import com.oreilly.servlet.multipart.FileRenamePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import jex.JexContext;
import jex.data.JexData;
import jex.data.item.JexDataItem;
import jex.enums.JexType;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceManager;
import jex.util.FileUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.base64.sauronsoftware.Base64;
import jex.util.seq.impl.JexMemorySeq;
import jex.web.JexPTSystem;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.filter.IJexFilter;
import jex.web.filter.JexFilterChain;

public class JexMultipartFilter implements IJexFilter, FileRenamePolicy  {

	private static final JexLogger LOG = JexLogFactory.getLogger(JexMultipartFilter.class);

	private static final String KEY_JEX_AJAX_FILE = "JEX_AJAX";
	private static final String KEY_JEX_AJAX_FILE_LOWER = KEY_JEX_AJAX_FILE.toLowerCase();
	private static final String VALUE_JEX_AJAX_FILE = "FILE";

	/**
	 * Static, so every filter instance shares one sequence and the generated names stay distinct
	 * across instances.
	 */
	private static JexMemorySeq _fileSeq = new JexMemorySeq( "FILE", "memory", 6, 0, 1, null);


	private String _strSavePath = null;

	/**
	 * Default limit of 1,073,741,824 bytes (1 GiB), used when the "maxsize" setting is absent.
	 */
	private int _nMaxSize = 1024*1024*1024;

	/**
	 * Stays null when neither the config nor JexPTSystem supplies a value; doFilter then uses the
	 * response's character encoding.
	 */
	private String _strEncoding = null;

	/* (non-Javadoc)
	 * @see jex.web.filter.IJexFilter#destroy()
	 */
	public void destroy() {
	}

	/* (non-Javadoc)
	 * @see jex.web.filter.IJexFilter#init(java.util.Map)
	 */
	public void init(Map<String, String> config) {
		
		_strSavePath = config.get( "tmppath");
		
		// If no temporary directory can be created, the filter falls back to the working directory
		// "./" rather than failing init.
		if ( StringUtil.isBlank( _strSavePath)) {
			try {
				_strSavePath = FileUtil.createTempDirectory( "fileuploader", null, null).getAbsolutePath();
			} catch ( Exception e) {
				e.printStackTrace();
				_strSavePath = "./";
			}
		}
		
		_strEncoding = config.get( "encoding");
		
		if ( StringUtil.isBlank( _strEncoding)) {
			_strEncoding = JexPTSystem.getCharSet();

			if ( StringUtil.isBlank( _strEncoding))
				_strEncoding = null;

		}
		
		// JexUtil.toInt receives the current default, which it presumably returns when "maxsize"
		// is absent.
		_nMaxSize = JexUtil.toInt(config.get( "maxsize"), _nMaxSize);
	}

	private boolean isMultipart( JexWebRequest request) {

		// The content type falls back to the raw header when the request reports none; the prefix
		// check is case-sensitive.
		String strContentType = request.getContentType();

		if ( StringUtil.isBlank( strContentType))
			strContentType = request.getHeader( "content-type");

		if ( strContentType != null && strContentType.startsWith( "multipart/form-data"))
			return true;

		return false;
	}

	/**
	 * Returns true as soon as one item of the request's JexData is of type DOM_File, and false
	 * when there is no data or no item list.
	 */
	private boolean hasFileUploadField( JexWebRequest request) {

		JexData data = request.getJexData();

		if ( data != null) {

			JexDataItem[] items = data.get_JexDataItems();

			if ( items != null) {

				for ( JexDataItem item : items) {
					if (item.getDataType() == JexType.DOM_File)
						return true;
				}
				return false;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see jex.web.filter.IJexFilter#doFilter(javax.servlet.ServletContext, jex.web.ext.JexWebRequest, jex.web.ext.JexWebResponse, jex.web.filter.JexFilterChain)
	 */
	public void doFilter( ServletContext context, JexWebRequest request, JexWebResponse resonse, JexFilterChain chain) throws Throwable {

		// Requests that are not multipart pass straight through without any parsing.
		if ( !isMultipart( request)) {
			chain.doFilter( context, request, resonse);
			return;
		}
		
		// The header is tried under two spellings, and either one set to "FILE" (in any case)
		// turns on base64 decoding of the uploads.
		boolean bAjaxFile = VALUE_JEX_AJAX_FILE.equalsIgnoreCase( request.getHeader( KEY_JEX_AJAX_FILE));

		if ( !bAjaxFile) {
			bAjaxFile = VALUE_JEX_AJAX_FILE.equalsIgnoreCase( request.getHeader( KEY_JEX_AJAX_FILE_LOWER));
		}
		
		if ( LOG.isDebug())
			LOG.debug( new StringBuilder( "doFilter :: MultipartRequest start")
							.append( " path :: ").append( _strSavePath)
							.append( " maxsize :: ").append( _nMaxSize)
							.append( "  encoding :: ").append( _strEncoding != null ? _strEncoding : resonse.getCharacterEncoding())
							.append( " ajax_file :: ").append( bAjaxFile)
					.toString());
		
		// Parsing happens here: files are written to _strSavePath under names produced by rename,
		// and uploads larger than _nMaxSize are refused by the library.
		MultipartRequest mrequest = new MultipartRequest( request, _strSavePath, _nMaxSize, _strEncoding != null ? _strEncoding : resonse.getCharacterEncoding(), this);

		JexResourceManager resourceManager = null;
		
		if ( JexContext.getJexContext( false) != null)
			resourceManager = JexContext.getJexContext( false).getJexResourceManager();
		
		Enumeration enu = mrequest.getParameterNames();

		if ( enu != null) {

			Object objKey = null;

			while ( enu.hasMoreElements()) {
				objKey = enu.nextElement();
				// Each field keeps all of its values as an array, so a repeated field is not
				// reduced to its first value.
				request.setParameter( objKey.toString(), mrequest.getParameterValues( objKey.toString()));

				if ( LOG.isDebug())
					LOG.debug( new StringBuilder( "doFilter :: MultipartRequest set :: ").append( objKey).toString());
			}

		}

		enu = mrequest.getFileNames();

		if ( enu != null) {

			Object objKey = null;
			String strOrgFile = null;
			UploadedFile[] files = null;
			Map<String, File> fileMap = new ConcurrentHashMap<String, File>();
			Map<String, String> fileNames = new ConcurrentHashMap<String, String>();
			File uploadFile = null;
			
			while ( enu.hasMoreElements()) {

				objKey = enu.nextElement();

				if ( LOG.isDebug())
					LOG.debug( new StringBuilder( "doFilter :: MultipartRequest file start :: ").append( objKey).toString());

				if ( objKey == null)
					continue;
				
				files = mrequest.getUploadedFiles( objKey.toString());
				
				if ( files == null)
					continue;
				
				for ( UploadedFile upload : files) {

					strOrgFile = upload.getOriginalFileName();

					uploadFile = upload.getFile();
					
					// Only parts with both a client file name and a saved file are recorded.
					if ( strOrgFile != null && uploadFile != null) {
						
						if ( bAjaxFile) {
							uploadFile = toFile( uploadFile);
						}
						
						// Both maps are keyed by the generated name, so __FILE_NAME__ maps a
						// stored name such as File_<millis>_<seq> back to the name the client
						// sent.
						fileMap.put( uploadFile.getName(), uploadFile);
						fileNames.put( uploadFile.getName(), strOrgFile);
						
						// The field's request parameter now holds the stored file name instead of
						// the upload itself.
						request.setParameter( objKey.toString(), uploadFile.getName());
						
						// Registration happens only when a JexContext exists on the current call.
						if ( resourceManager != null)
							resourceManager.addExtResource( uploadFile);
					}
				}
			}
			
			// These attributes are set only when the library returns a file-name enumeration.
			request.setAttribute( "__FILE_LIST__", fileMap);
			request.setAttribute( "__FILE_NAME__", fileNames);
			
			if ( LOG.isDebug())
				LOG.debug( new StringBuilder( "doFilter :: MultipartRequest file :: ").append( fileMap).toString());
			
		}

		chain.doFilter( context, request, resonse);

	}

	/**
	 * Turns an uploaded file into its decoded copy, for example upload File_X becomes
	 * File_X.base64 in the same directory, and deletes the original.
	 */
	private File toFile( File file) throws IOException {
		
		// A missing file is returned unchanged, without decoding.
		if ( !file.exists())
			return file;
		
		InputStream in = null;
		OutputStream out = null;
		
		try {
			
			in = new FileInputStream( file);
			
			// findHeader consumes the stream up to the first comma, so the decoder below reads
			// only what follows it.
			String strHeader = findHeader( in).toLowerCase();
			
			if ( strHeader.indexOf( "base64") == -1) {
				// If the header does not mention base64, the upload is rejected with the header
				// text as the message argument.
				throw new JexRuntimeException( "JEXU3000006", new String[] { strHeader});
			}
			
			File fileResult = new File ( file.getParent(), file.getName() + ".base64");
			
			out = new FileOutputStream( fileResult);
			
			if ( LOG.isDebug())
				LOG.debug( file.getName() + "== base64 decode= =>" + fileResult.getName());
			
			Base64.decode( in, out);
			
			out.flush();
			
			// The input is closed and nulled before the delete, so the finally block does not
			// close it a second time.
			in.close();
			
			in = null;
			
			FileUtil.delete( file);
			
			return fileResult;
		} finally {
			
			if ( in != null) try { in.close(); } catch ( Throwable t) {}
			if ( out != null) try { out.close(); } catch ( Throwable t) {}
		}
	}
	
	/**
	 * Reads single bytes up to the first comma. The comma is consumed but not returned.
	 * If it never appears, the whole stream is consumed and nothing is left to decode.
	 */
	private String findHeader( InputStream in) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		
		int n = 0;
		
		while ( (n = in.read()) != -1 ) {
			if ( n == ',') {
				break;
			} else {
				sb.append( (char)n);
			}
		}
		
		return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.oreilly.servlet.multipart.FileRenamePolicy#rename(java.io.File)
	 */
	public File rename( File f) {
		// Ignores the client's name: the result is File_, the current milliseconds, an underscore
		// and the next shared sequence value, placed in the same directory.
		return new File( f.getParentFile(), new StringBuilder( "File_").append( System.currentTimeMillis()).append( "_").append( _fileSeq.getSeqFormat()).toString());
	}
	
}
