/*
 * Login or registration reply in which user_id, token_login and an int bind sit at the top level
 * next to flag and msg. DataEntity carries only error_arg, unlike the other reply beans here,
 * where the payload lives under data.
 */
package com.calvelin.nibazhuang.entity;

public class LoginRegisterEntity {

    private DataEntity data;
    private int flag;
    /**
     * Defaults to 0 when never set; it is the only field here with its getter and setter placed
     * before the others.
     */
    private int bind;
    private String msg;
    private String user_id;
    /**
     * Stored exactly as given and null until set; no method here checks or transforms it.
     */
    private String token_login;

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setToken_login(String token_login) {
        this.token_login = token_login;
    }

    public int getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getToken_login() {
        return token_login;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {

        private String error_arg;

        public String getError_arg() {
            return error_arg;
        }

        public void setError_arg(String error_arg) {
            this.error_arg = error_arg;
        }
    }
}
