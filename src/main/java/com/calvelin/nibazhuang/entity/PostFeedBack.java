/*
 * Reply holding an integer flag, two message strings and a data object with login results: token,
 * user id, password and an error argument. NetworkUtils.checkToken counts flag 1 as a valid token.
 */
package com.calvelin.nibazhuang.entity;

public class PostFeedBack {

    private int flag;
    private String msg;
    private String msgAdd;

    private DataEntity data;

    public int getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgAdd() {
        return msgAdd;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Null when the reply has no data key, so callers must check getData() before reading token or
     * user id.
     */
    public static class DataEntity {
        private String error_arg;
        private String token_login;
        private String user_id;
        private String passwd;

        public String getError_arg() {
            return error_arg;
        }

        public String getToken_login() {
            return token_login;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getPasswd() {
            return passwd;
        }
    }
}
