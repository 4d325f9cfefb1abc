// Stand-in for the core framework: run types (none is used here).
package jex.enums;

public enum JexRunType {
}
