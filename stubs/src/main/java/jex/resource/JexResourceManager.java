// Stand-in for the core framework: the resources of one unit of work.
package jex.resource;

import java.io.File;

public interface JexResourceManager {
	void rollback();
	void addExtResource(File file);
	void close();
}
