// Stand-in for the core framework: one declared field of a domain.
package jex.data.item;

import jex.enums.JexType;
import jex.util.JexMethodInfo;

public class JexDataItem extends JexMethodInfo {

	private String _strId = null;
	private JexType _type = null;
	private boolean _bRequired = false;

	public JexDataItem(String id, JexType type, boolean required) {
		this(id, type, required, null);
	}

	public JexDataItem(String id, JexType type, boolean required, String resourceName) {
		super(resourceName);
		_strId = id;
		_type = type;
		_bRequired = required;
	}

	public String getId() {
		return _strId;
	}

	public JexType getDataType() {
		return _type;
	}

	public boolean isRequired() {
		return _bRequired;
	}
}
