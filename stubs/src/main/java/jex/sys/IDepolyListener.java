// Stand-in for the core framework: told when the application is deployed again.
package jex.sys;

public interface IDepolyListener {
	void redepoly();
}
