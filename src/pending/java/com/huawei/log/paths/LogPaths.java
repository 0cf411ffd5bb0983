/*
 * Builds fixed directory paths for application logs, each one nested under a single base directory
 * and joined with the platform separator.
 */
package com.huawei.log.paths;

import java.io.File;

import com.huawei.analytics.common.BaseConstants;

public final class LogPaths extends BaseConstants {

    public static final class PathConstants {
        public static final String BASE_DIR = (File.separator + "hianalytics" + File.separator + "applog");
        /**
         * Static fields initialize in order, so BASE_DIR is set before these three use it.
         */
        public static final String BIG_ZIP_DIR = (BASE_DIR + File.separator + "bigzip");
        public static final String LOG_DIR = (BASE_DIR + File.separator + "logs");
        public static final String ZIP_DIR = (BASE_DIR + File.separator + "logzips");
    }
}
