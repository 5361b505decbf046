/*
 * Points adbd at a TCP port by setting service.adb.tcp.port through a root shell and then stopping
 * and starting adbd.
 */
package android.assist;

public class ADB {

    public static final int DEFAULT_ADB_PORT = 5555;

    // Opens an ADB service over TCP
    public static boolean adbTCP() {
        return adbTCP(DEFAULT_ADB_PORT);
    }

    /**
     * A port of -1 maps to 5555. The && chain stops at the first step that fails and returns
     * false.
     */
    public static boolean adbTCP(int port) {
        return Shell.CommandResult.success(Shell.execute("setprop service.adb.tcp.port " + (-1 == port ? DEFAULT_ADB_PORT : port), true))
                && Shell.CommandResult.success(Shell.execute("stop adbd", true))
                && Shell.CommandResult.success(Shell.execute("start adbd", true));
    }

}
