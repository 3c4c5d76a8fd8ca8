/*
 * Reply holding a boolean success flag and a message, read only through its getters.
 */
package com.calvelin.nibazhuang.entity;

public class PostBackBoolean {

    private boolean flag;
    private String msg;

    public boolean isFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }
}
