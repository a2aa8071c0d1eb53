package com.velvatra.common.config;

import com.velvatra.common.enums.HttpModeType;

/**
 * App-wide settings shared by the REST, IM and database layers.
 */
public class AppConfig {

    /**
     * Which set of RESTConfig / IM addresses the app talks to. The system property estudent.host
     * (see RESTUtil.hostOf) can point the chosen addresses at another host without changing this.
     */
    public static final HttpModeType HTTP_MODE = HttpModeType.RELEASE;

    /**
     * Suffix of the local database name; DBManager prefixes it with the login account.
     */
    public static final String DB_NAME = "ezedu.db";
}
