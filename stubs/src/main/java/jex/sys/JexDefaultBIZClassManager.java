// Stand-in for the core framework: the default business class manager.
package jex.sys;

public class JexDefaultBIZClassManager implements IJexBIZClassManager {
}
