package com.uc.browser.download.downloader;

/**
 * Application can provide a Logger through this interface.
 * So you can use your own log module.
 */
public interface ICustomLogger {

    /**
     * Level constants below are the values passed as log's level argument.
     */
    int LEVEL_VERBOSE = 0;

    int LEVEL_ERROR = 1;

    /**
     * 打印日志
     *
     * @param level   log 级别
     * @param tag     tag 一般不用过分关注
     * @param message 打印的文本信息
     */
    void log(int level, String tag, String message);
}
