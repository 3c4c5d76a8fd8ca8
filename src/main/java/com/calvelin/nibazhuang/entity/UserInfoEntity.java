/*
 * User profile reply with a flag, a message and data holding avatar, mobile, real name and
 * address.
 */
package com.calvelin.nibazhuang.entity;

/**
 * 用户信息；退出登录时也以空对象的形式通过EventBus发出
 */
public class UserInfoEntity {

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

    /**
     * In the empty instance posted on logout this is null, so subscribers must check getData()
     * before reading it.
     */
    public static class DataEntity {
        private String avator;
        private String mobile;
        private String real_name;
        private String address;

        public String getAvator() {
            return avator;
        }

        public String getMobile() {
            return mobile;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getAddress() {
            return address;
        }
    }
}
