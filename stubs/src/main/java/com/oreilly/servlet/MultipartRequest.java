// Stand-in for the upload library: parses a multipart body with commons-fileupload and saves its files.
package com.oreilly.servlet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import com.oreilly.servlet.multipart.FileRenamePolicy;

public class MultipartRequest {

	private Map<String, List<String>> _mapParameter = new LinkedHashMap<String, List<String>>();
	private Map<String, List<UploadedFile>> _mapFile = new LinkedHashMap<String, List<UploadedFile>>();

	public MultipartRequest(HttpServletRequest request, String saveDir, int maxSize, String encoding, FileRenamePolicy policy) throws IOException {
		// The real library rejects a null or non-writable save directory and a maxSize that is not
		// positive with IllegalArgumentException up front; this stub checks neither, so a bad
		// directory only fails inside item.write, as an IOException.
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setSizeMax(maxSize);
		upload.setHeaderEncoding(encoding);
		try {
			for(FileItem item : upload.parseRequest(request)) {
				if(item.isFormField()) {
					_mapParameter.computeIfAbsent(item.getFieldName(), k -> new ArrayList<String>()).add(item.getString(encoding));
				} else if(item.getName() != null && !item.getName().isEmpty()) {
					String strName = new File(item.getName().replace('\\', '/')).getName();
					File file = new File(saveDir, strName);
					if(policy != null) file = policy.rename(file);
					item.write(file);
					_mapFile.computeIfAbsent(item.getFieldName(), k -> new ArrayList<UploadedFile>()).add(new UploadedFile(strName, file));
				}
			}
		} catch(IOException e) {
			throw e;
		} catch(Exception e) {
			throw new IOException(e);
		}
	}

	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(_mapParameter.keySet());
	}

	public String[] getParameterValues(String name) {
		List<String> list = _mapParameter.get(name);
		return (list == null) ? null : list.toArray(new String[0]);
	}

	public Enumeration<String> getFileNames() {
		return Collections.enumeration(_mapFile.keySet());
	}

	public UploadedFile[] getUploadedFiles(String name) {
		List<UploadedFile> list = _mapFile.get(name);
		return (list == null) ? null : list.toArray(new UploadedFile[0]);
	}
}
