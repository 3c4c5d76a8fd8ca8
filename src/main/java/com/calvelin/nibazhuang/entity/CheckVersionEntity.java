/*
 * Version check response parsed from JSON: a flag, a message and nested data holding a version
 * with its download URL. The message and the version string have no getters.
 */
package com.calvelin.nibazhuang.entity;

public class CheckVersionEntity {

    private int flag;
    private String msg;

    private DataEntity data;

    public int getFlag() {
        return flag;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private VersionEntity version;

        public VersionEntity getVersion() {
            return version;
        }

        public static class VersionEntity {
            private String version;
            private String down_url;

            public String getDown_url() {
                return down_url;
            }
        }
    }
}
