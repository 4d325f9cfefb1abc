// Stand-in for the core framework: channel server task info.
package jex.sys.info.task;

public class JexCCSTaskInfo {
}
