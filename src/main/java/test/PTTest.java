/*
 * Small console check of a request-parameter parser that groups REC__field arrays into a list of
 * row maps and copies every other key as it is.
 */
package test;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PTTest {

	public static void main(String[] args) {

		Map param = new HashMap();

		param.put("AA", new String[] { "BB" });

		param.put("CC", new String[] { "DD" });

		param.put("DD", new String[] { "EE" });

		param.put("REC__R1", new String[] { "111", "112", "113", "114", "115", "116"
		});

		param.put("REC__R2", new String[] { "211", "212", "213"});

		param.put("REC__R3", new String[] { "311", "312", "313", "314", "315", "316", "317"});

		System.out.println(parserRequest(param));
	}

	/**
	 * "레코드명__필드명" 형태의 키를 레코드명별 레코드 목록으로 묶고, 나머지 키는 그대로 담는다.
	 */
	protected static Map<Object, Object> parserRequest(Map request) {

		Map result = new HashMap();

		Map paramMap = null;

		Iterator enu = request.keySet().iterator();

		List records = null;

		String strKey = null;
		String strRecName = null;
		String[] strValues = null;
		int nIndex = 0;


		while(enu != null && enu.hasNext()){

			strKey = (String)enu.next();
			strValues = (String[])request.get(strKey);

			// Null keys and null values are skipped and never stored.
			if(strKey == null || strValues == null){
				continue;
			}

			// Only the first "__" splits the key, so "A__B__C" gives record A and field B__C.
			nIndex = strKey.indexOf("__");

			if(nIndex != -1){
				strRecName = strKey.substring(0,nIndex);
				strKey = strKey.substring(nIndex+2);
				if(result.get(strRecName) instanceof List){
					records = (List)result.get(strRecName);
				}else{
					records = new LinkedList();
					result.put(strRecName, records);
				}

				// Row i receives value i, and rows are added as needed, so the list grows to the
				// length of the longest array. With the sample input, REC has 7 rows: row 0 is
				// {R1=111, R2=211, R3=311} and row 6 holds only R3=317.
				for(int i=0; i<strValues.length; i++){
					if(i < records.size()){
						paramMap = (Map)records.get(i);
					}else{
						paramMap = new HashMap();
						records.add(paramMap);
					}

					paramMap.put(strKey, strValues[i]);
				}
			}else{
				result.put(strKey, strValues);

			}
		}

		return result;
	}

}
