// Stand-in for the core framework: deletes its files on close; no database is behind it.
package jex.resource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jex.enums.JexTransactionType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.FileUtil;

public class JexDefaultResouceManager implements JexResourceManager {

	private static final JexLogger LOG = JexLogFactory.getLogger(JexDefaultResouceManager.class);

	private JexResourceManager _parent = null;
	private JexTransactionType _type = null;
	private List<File> _listFiles = new CopyOnWriteArrayList<File>();
	private boolean _bRollback = false;

	public JexDefaultResouceManager(JexTransactionType type) {
		this(null, type);
	}

	public JexDefaultResouceManager(JexResourceManager parent, JexTransactionType type) {
		_parent = parent;
		_type = type;
	}

	public void rollback() {
		_bRollback = true;
	}

	public void addExtResource(File file) {
		_listFiles.add(file);
	}

	public void close() {
		for(File file : _listFiles) {
			FileUtil.delete(file);
		}
		_listFiles.clear();
		if(LOG.isDebug()) LOG.debug("close :: " + _type + " rollback=" + _bRollback + " parent=" + _parent);
	}
}
