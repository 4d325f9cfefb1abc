// Stand-in for the core framework: the business class manager type.
package jex.sys;

public interface IJexBIZClassManager {
}
