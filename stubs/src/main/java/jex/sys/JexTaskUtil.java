// Stand-in for the core framework: ids and the business server call (answered here, not by a remote server).
package jex.sys;

import java.util.UUID;

import jex.data.JexData;
import jex.data.item.JexDataItem;

public class JexTaskUtil {

	public static String makeUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static JexData performBCS(JexData input) {
		JexData result = JexSystem.createJexData(input.get_ReverseClass().getName());
		for(JexDataItem item : result.get_JexDataItems()) {
			if(input.get_MethodInfo(item.getId()) != null) result.set_Value(item.getId(), input.get_Value(item.getId()));
		}
		return result;
	}
}
