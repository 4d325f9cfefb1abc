package example;

import jex.data.JexData;
import jex.data.item.JexDataItem;
import jex.enums.JexType;

/**
 * Input of the greeting service: a required name, an optional push message and result type, and
 * order rows sent as REC__ITEM and REC__QTY.
 */
public class HelloIn extends JexData {

	private static final long serialVersionUID = 1L;

	public HelloIn() {
		super("hello", HelloOut.class,
				new JexDataItem("NAME", JexType.DOM_String, true),
				new JexDataItem("MSG", JexType.DOM_String, false),
				new JexDataItem("TYPE", JexType.DOM_String, false),
				new JexDataItem("REC", JexType.DOM_Record, false, HelloRow.class.getName()));
	}
}
