// Stand-in for DebugTrace of the fi-bd module: debug tracing, switched on by -Dfi.debugtrace=true.
package kd.fi.bd.util;

public class DebugTrace {

    public static boolean enable() {
        return Boolean.getBoolean("fi.debugtrace");
    }
}
