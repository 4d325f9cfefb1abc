// Stand-in for the upload library: one saved upload.
package com.oreilly.servlet;

import java.io.File;

public class UploadedFile {

	private String _strOriginalFileName = null;
	private File _file = null;

	UploadedFile(String originalFileName, File file) {
		_strOriginalFileName = originalFileName;
		_file = file;
	}

	public String getOriginalFileName() {
		return _strOriginalFileName;
	}

	public File getFile() {
		return _file;
	}
}
