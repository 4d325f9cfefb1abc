// Stand-in for the core framework: transaction types.
package jex.enums;

public enum JexTransactionType {
	USER
}
