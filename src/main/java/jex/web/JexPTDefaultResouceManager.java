/*
 * Subclass of the default resource manager that adds no behavior of its own; JexPTContext creates
 * one with the USER transaction type when its context has none.
 */
package jex.web;

import jex.enums.JexTransactionType;
import jex.resource.JexDefaultResouceManager;
import jex.resource.JexResourceManager;

/**
 * BIZ 트랜잭션 RESOURCE처리 (웹P&T 전용처리)
 * <pre>
 * JexPTDefaultResouceManager.java
 * </pre>
 */
public class JexPTDefaultResouceManager extends JexDefaultResouceManager {

	public JexPTDefaultResouceManager(JexTransactionType type) {
		super(type);
	}
	
	public JexPTDefaultResouceManager(JexResourceManager parent, JexTransactionType type) {
		super(parent, type);
	}
}
