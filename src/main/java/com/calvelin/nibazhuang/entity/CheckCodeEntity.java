/*
 * Mutable bean with a top-level int flag and String msg, plus a nested DataEntity that carries
 * error_arg and msgCode. Setters store values without checks, so unset fields stay 0 or null.
 */
package com.calvelin.nibazhuang.entity;

public class CheckCodeEntity {

    private int flag;
    private String msg;

    private DataEntity data;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Static, so instances can be created without an enclosing CheckCodeEntity; it is null on the
     * outer object until setData is called.
     */
    public static class DataEntity {
        private String error_arg;
        private String msgCode;

        public String getError_arg() {
            return error_arg;
        }

        public void setError_arg(String error_arg) {
            this.error_arg = error_arg;
        }

        public void setMsgCode(String msgCode) {
            this.msgCode = msgCode;
        }

        public String getMsgCode() {
            return msgCode;
        }
    }
}
