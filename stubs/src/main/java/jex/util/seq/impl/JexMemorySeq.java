// Stand-in for the core framework: an in-memory sequence of zero-padded numbers.
package jex.util.seq.impl;

import java.util.concurrent.atomic.AtomicLong;

public class JexMemorySeq {

	private int _nLength = 0;
	private long _lStep = 1;
	private AtomicLong _value = null;

	public JexMemorySeq(String id, String type, int length, long start, long step, String unused) {
		_nLength = length;
		_lStep = step;
		_value = new AtomicLong(start - step);
	}

	public String getSeqFormat() {
		String strValue = String.valueOf(_value.addAndGet(_lStep));
		StringBuilder sb = new StringBuilder();
		for(int i = strValue.length(); i < _nLength; i++) sb.append('0');
		return sb.append(strValue).toString();
	}
}
