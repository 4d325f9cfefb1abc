package example;

import jex.data.JexData;
import jex.data.item.JexDataItem;
import jex.enums.JexType;

/**
 * Input of the upload service: a title and one file.
 */
public class UploadIn extends JexData {

	private static final long serialVersionUID = 1L;

	public UploadIn() {
		super("upload", null,
				new JexDataItem("TITLE", JexType.DOM_String, false),
				new JexDataItem("FILE", JexType.DOM_File, true));
	}
}
