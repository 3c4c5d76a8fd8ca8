/*
 * Response to a hall visit request: a flag and message at the top level, and data holding the
 * visited id and an error argument string.
 */
package com.calvelin.nibazhuang.entity;

public class HallVisitStateEntity {

    private int flag;
    private String msg;

    private DataEntity data;

    public int getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int visited_id;
        private String error_arg;

        public int getVisited_id() {
            return visited_id;
        }

        public String getError_arg() {
            return error_arg;
        }
    }
}
