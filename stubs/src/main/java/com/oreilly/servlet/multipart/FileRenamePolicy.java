// Stand-in for the upload library: names the file an upload is saved under.
package com.oreilly.servlet.multipart;

import java.io.File;

public interface FileRenamePolicy {
	File rename(File file);
}
