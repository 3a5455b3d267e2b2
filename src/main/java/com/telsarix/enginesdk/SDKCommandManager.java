package com.telsarix.enginesdk;

import android.os.Process;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Command history: while a command runs, a file named after it (command, process, thread, request time) stands in
 * its module's command directory; it is removed when the command ends. A file left behind marks a command that a
 * crash interrupted.
 */
class SDKCommandManager {
    private static final String SUFFIX = ".cmd";

    static final FilenameFilter COMMAND_NAME_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(SUFFIX) && name.split("_").length == 4;
        }
    };

    static class CommandInfo {
        final int commandID;
        final int processID;
        final int threadID;
        final long requestTime;
        File file;

        CommandInfo(int commandID, int processID, int threadID, long requestTime) {
            this.commandID = commandID;
            this.processID = processID;
            this.threadID = threadID;
            this.requestTime = requestTime;
        }
    }

    private final SDKContext context;

    SDKCommandManager(SDKContext context) {
        this.context = context;
    }

    CommandInfo createCommand(int commandID) {
        return createStaticCommand(commandID, context.getCommandHistoryPath());
    }

    /** A command that the native engine of {@code module} carries on with. */
    CommandInfo createCommand(int commandID, int module) {
        return createStaticCommand(commandID, context.getCommandHistoryNativePath());
    }

    void destroyCommand(CommandInfo info) {
        destroyStaticCommand(info);
    }

    static CommandInfo createStaticCommand(int commandID, String directory) {
        CommandInfo info = new CommandInfo(commandID, Process.myPid(), Process.myTid(), System.currentTimeMillis());
        File dir = new File(directory);
        File file = new File(dir, info.commandID + "_" + info.processID + "_" + info.threadID + "_" + info.requestTime + SUFFIX);
        try {
            if ((dir.isDirectory() || dir.mkdirs()) && file.createNewFile()) {
                info.file = file;
            }
        } catch (IOException e) {
            SDKLogger.debugLog("CMD", "command file not written, " + e);
        }
        return info;
    }

    static void destroyStaticCommand(CommandInfo info) {
        if (info != null && info.file != null) {
            info.file.delete();
            info.file = null;
        }
    }

    /** The command a history file stands for; null for another file. */
    static CommandInfo getCommandInfo(File file) {
        if (!COMMAND_NAME_FILTER.accept(file.getParentFile(), file.getName())) {
            return null;
        }
        String[] parts = file.getName().substring(0, file.getName().length() - SUFFIX.length()).split("_");
        try {
            CommandInfo info = new CommandInfo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]), Long.parseLong(parts[3]));
            info.file = file;
            return info;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
