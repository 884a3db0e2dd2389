package l4;

import diagnostics.TagLog;

import logging.AppLog;

/**
 * Log calls: l is info, o is error.
 */
public class g0_2 {
    public static void l(String msg) {
        AppLog.info(msg);
    }

    public static void l(String tag, String msg) {
        TagLog.info(tag, msg);
    }

    public static void o(String tag, String msg) {
        TagLog.error(tag, msg);
    }
}
