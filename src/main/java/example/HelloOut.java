package example;

import jex.data.JexData;
import jex.data.item.JexDataItem;
import jex.enums.JexType;

/**
 * Result of the greeting service; NOTE stays empty unless rows were ordered.
 */
public class HelloOut extends JexData {

	private static final long serialVersionUID = 1L;

	public HelloOut() {
		super("hello", null,
				new JexDataItem("NAME", JexType.DOM_String, false),
				new JexDataItem("GREETING", JexType.DOM_String, false),
				new JexDataItem("TOTAL", JexType.DOM_String, false),
				new JexDataItem("NOTE", JexType.DOM_String, false));
	}
}
