/*
 * Attaches a size-limited rolling file appender to the "OnePassLogger" log4j logger, writing to
 * the log file that the OPLoggerManager for the same tag points at. One limiter exists per tag.
 * Each setMaxSize call reopens the file only when that path has changed, then applies the new
 * limit.
 */
package com.dalleria.common.logger;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 수집 로그 파일(OPLoggerManager 의 로그 디렉터리/로그 파일 이름)에 "OnePassLogger" 로거를 연결하고, 파일 크기를
 * maxSize(MB) 로 제한한다.
 */
class LogFileLimiter {
    /**
     * Keyed by tag; getInstance creates a limiter on first use and returns that same object on
     * every later call with the tag.
     */
    private static final Map<String, LogFileLimiter> instances = new HashMap<String, LogFileLimiter>();
    private final String tag;
    private RollingFileAppender appender;

    private LogFileLimiter(String tag) {
        this.tag = tag;
    }

    static synchronized LogFileLimiter getInstance(String tag) {
        LogFileLimiter limiter = instances.get(tag);
        if (limiter == null) {
            limiter = new LogFileLimiter(tag);
            instances.put(tag, limiter);
        }
        return limiter;
    }

    synchronized void setMaxSize(int maxSize) {
        OnePassLogger.SetLogger();
        RaonLogger.SetLogger();
        OPLoggerManager manager = OPLoggerManager.getInstance(this.tag);
        String path = manager.getRootDirPath() + manager.getLogFileName();
        Logger logger = Logger.getLogger("OnePassLogger");
        try {
            // A new appender is built only on the first call or when the manager's path has
            // changed. The old one is removed and closed first, so the logger never writes to two
            // files.
            if (this.appender == null || !path.equals(this.appender.getFile())) {
                if (this.appender != null) {
                    logger.removeAppender(this.appender);
                    this.appender.close();
                }
                new java.io.File(path).getParentFile().mkdirs();
                this.appender = new RollingFileAppender(new PatternLayout("%d %-5p %m%n"), path, true);
                // With a backup index of 0, log4j truncates the file when it passes the limit
                // instead of keeping rolled copies.
                this.appender.setMaxBackupIndex(0);
                logger.addAppender(this.appender);
            }
            // maxSize is in megabytes. For example, 5 gives 5 * 1024 * 1024 = 5,242,880 bytes; the
            // long literals keep the product from overflowing int.
            this.appender.setMaximumFileSize(maxSize * 1024L * 1024L);
        } catch (IOException e) {
            OnePassLogger.e(this.tag, "LogFileLimiter", RSLogger.decrypt("") + e.getMessage());
        }
    }
}
