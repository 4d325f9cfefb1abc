// Stand-in for the core framework: languages.
package jex.enums;

public enum JexLANG {
	DF, EN
}
