/*
 * Holds the server's boot-time configuration: typed settings in ConfigInfo plus a map of string
 * flags.
 */
package com.torratix.base.racing.models;

import java.util.HashMap;
import java.util.Map;

/** The server's configuration: numeric settings in configInfo, string flags ("true"/"false", numbers as text). */
public class BootInfo {

    /**
     * Both fields start non-null, so a newly constructed BootInfo returns an empty config and an
     * empty map rather than null.
     */
    private ConfigInfo configInfo = new ConfigInfo();
    /**
     * Values are kept as strings, so callers convert "true" or numeric text themselves.
     */
    private Map<String, String> flags = new HashMap<>();

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public Map<String, String> getFlags() {
        return flags;
    }

    /**
     * Typed settings; each numeric field is 0 and oss_config_type is null when unset.
     */
    public static class ConfigInfo {
        private String oss_config_type;
        /**
         * Held as an int rather than a boolean.
         */
        private int enableAudioAndVideoCalls;
        private long messageRecallTimeMilli;
        private int onlyAllowAdminViewGroupPersonCount;

        public String getOss_config_type() {
            return oss_config_type;
        }

        public int getEnableAudioAndVideoCalls() {
            return enableAudioAndVideoCalls;
        }

        public long getMessageRecallTimeMilli() {
            return messageRecallTimeMilli;
        }

        public int getOnlyAllowAdminViewGroupPersonCount() {
            return onlyAllowAdminViewGroupPersonCount;
        }
    }
}
