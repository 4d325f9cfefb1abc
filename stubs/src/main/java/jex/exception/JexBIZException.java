// Stand-in for the core framework: a business exception that carries sub exceptions.
package jex.exception;

import java.util.ArrayList;
import java.util.List;

public class JexBIZException extends JexException {

	private static final long serialVersionUID = 1L;

	private List<JexSubException> _listSub = new ArrayList<JexSubException>();

	public JexBIZException(String code, String... msgs) {
		super(code, msgs);
	}

	public void addSubException(JexSubException e) {
		_listSub.add(e);
	}

	public int getSubExceptionSize() {
		return _listSub.size();
	}

	public JexSubException getSubException(int n) {
		return _listSub.get(n);
	}

	@Override
	public boolean isBIZException() {
		return true;
	}
}
