/*
 * Runs shell commands by starting a su or sh process and writing each command, one per line, to
 * its standard input. An exit line follows the commands. The output is then read until it ends:
 * stdout on the calling thread and stderr on a helper thread. The exit code is collected
 * afterwards. Every execute overload funnels into the String[] version, which packs the exit code
 * and the optional output text into a CommandResult. The reboot and pm install helpers build a
 * single root command on top of this.
 */
package android.assist;

import android.io.FileUtils;
import android.log.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 执行shell命令
 *
 */
public class Shell {

    private final static String TAG = "Shell";

    public static final String COMMAND_SU = "su";
    public static final String COMMAND_SH = "sh";
    public static final String COMMAND_EXIT = "exit\n";
    public static final String COMMAND_LINE_END = "\n";

    /**
     * Holds a shell's exit code and its captured stdout and stderr text. execute leaves the code
     * at -1 when nothing ran or when an exception came before the exit code was read.
     */
    public static class CommandResult {

        public static final int SUCCESS = 0;

        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result) {
            this.result = result;
        }

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }

        /**
         * Null-safe check that succeeds only for exit code 0. This lets callers such as pmInstall,
         * which may return null, be tested directly.
         */
        public static boolean success(Shell.CommandResult result) {
            return result != null && result.result == SUCCESS;
        }

    }

    /**
     * check whether has root permission
     */
    public static boolean checkRootPermission() {
        // The echo goes through su with output dropped, so only the exit code counts. A refused or
        // missing su gives a non-zero code or -1. execute never returns null here, so no null
        // check is needed.
        CommandResult result = execute("echo root", true, false);
        return result.result == CommandResult.SUCCESS;
    }

    /**
     * These overloads default isNeedResultMsg to true and wrap a single command or convert a list.
     * A null list becomes a null array, which yields result -1.
     */
    public static CommandResult execute(String command, boolean isRoot) {
        return execute(new String[]{command}, isRoot, true);
    }

    public static CommandResult execute(List<String> command, boolean isRoot) {
        return execute(command == null ? null : command.toArray(new String[]{}), isRoot,
                true);
    }

    public static CommandResult execute(String[] commands, boolean isRoot) {
        return execute(commands, isRoot, true);
    }

    public static CommandResult execute(String command, boolean isRoot,
                                 boolean isNeedResultMsg) {
        return execute(new String[]{command}, isRoot, isNeedResultMsg);
    }

    public static CommandResult execute(List<String> commands, boolean isRoot,
                                 boolean isNeedResultMsg) {
        return execute(commands == null ? null : commands.toArray(new String[]{}), isRoot,
                isNeedResultMsg);
    }

    public static CommandResult execute(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        // Stays -1 for empty input and for any exception thrown before waitFor returns.
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            // The flag only chooses the interpreter. Every command then runs inside that one su or
            // sh session, in order.
            process = Runtime.getRuntime().exec(isRoot ? COMMAND_SU : COMMAND_SH);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped, not fatal. An array of only nulls still runs the shell
                // with just the exit line.
                if (command == null) {
                    continue;
                }
                os.write(command.getBytes());
                os.writeBytes(COMMAND_LINE_END);
                os.flush();
            }
            // The exit line ends the shell once the commands are done. This closes its output
            // pipes so both readLine loops reach the end of the stream.
            os.writeBytes(COMMAND_EXIT);
            os.flush();
            // stdout and stderr are read to their end before waiting for the exit, stderr on its
            // own thread, so a shell that fills either pipe does not block; without result
            // messages the text read is dropped.
            successMsg = new StringBuilder();
            final StringBuilder errorText = errorMsg = new StringBuilder();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            final BufferedReader errorReader = errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            Thread errorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String s;
                        while ((s = errorReader.readLine()) != null) {
                            errorText.append(s).append(COMMAND_LINE_END);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e);
                    }
                }
            });
            errorThread.start();
            String s;
            while ((s = successResult.readLine()) != null) {
                successMsg.append(s).append(COMMAND_LINE_END);
            }
            // Joining before waitFor ensures errorText is complete before it is copied into the
            // result.
            errorThread.join();
            result = process.waitFor();
        } catch (Exception e) {
            Log.e(TAG, e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (Exception e2) {
                Log.e(TAG, e2);
            }
            // The process is destroyed on success too, after its streams are closed.
            if (process != null) {
                process.destroy();
            }
        }
        // Messages are null when not requested or when an exception came before the builders were
        // made.
        return new CommandResult(result, !isNeedResultMsg || successMsg == null ? null : successMsg.toString(),
                !isNeedResultMsg || errorMsg == null ? null : errorMsg.toString());
    }

    public static CommandResult reboot() {
        return execute("reboot", true);
    }

    /**
     * The path is wrapped in single quotes, and each inner quote becomes '\''. For example,
     * /sdcard/a'b.apk is passed as '/sdcard/a'\''b.apk'. The install runs through su with -r.
     */
    public static CommandResult pmInstall(File installFile) {
        if (FileUtils.exists(installFile) && installFile.isFile()) {
            // quote the path so that spaces or shell characters are taken literally
            return execute("pm install -r '" + installFile.getAbsolutePath().replace("'", "'\\''") + "'", true);
        }
        // Returns null, not a failed result, when the file is missing or is a directory. Use
        // CommandResult.success to cover both cases.
        return null;
    }

    public static CommandResult pmInstall(final String installFilePath) {
        if (Assert.notEmpty(installFilePath)) {
            File installFile = new File(installFilePath);
            if (installFile.exists() && installFile.isFile()) {
                // quote the path so that spaces or shell characters are taken literally
                return execute("pm install -r '" + installFilePath.replace("'", "'\\''") + "'", true);
            }
        }
        return null;
    }

}
