// Stand-in for the core framework: service and field types.
package jex.enums;

public enum JexType {
	TYPE_SERVICE, DOM_String, DOM_File, DOM_Record
}
