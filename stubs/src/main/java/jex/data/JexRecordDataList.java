// Stand-in for the core framework: the rows of a record-list field.
package jex.data;

public class JexRecordDataList extends JexDataList {

	private static final long serialVersionUID = 1L;
}
