// Stand-in for the core framework: business server task info.
package jex.sys.info.task;

public class JexBCSTaskInfo {
}
