/*
 * Describes one order row with optional ITEM and QTY strings; HelloIn's REC item names this class
 * as its record type.
 */
package example;

import jex.data.JexData;
import jex.data.item.JexDataItem;
import jex.enums.JexType;

/**
 * One order row of the greeting service.
 */
public class HelloRow extends JexData {

	private static final long serialVersionUID = 1L;

	public HelloRow() {
		super("REC", null,
				new JexDataItem("ITEM", JexType.DOM_String, false),
				new JexDataItem("QTY", JexType.DOM_String, false));
	}
}
