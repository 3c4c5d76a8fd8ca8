/*
 * Plain bean holding a booking option as two strings, type and post_id, with getters and setters.
 */
package com.calvelin.nibazhuang.entity;

/**
 * 预约选项：显示文字与提交给服务器的值
 */
public class BookTypeEntity {

    private String type;
    private String post_id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
