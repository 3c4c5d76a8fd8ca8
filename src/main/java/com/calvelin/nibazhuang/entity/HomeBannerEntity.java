/*
 * Home banner response: a flag plus a list of items, each carrying only the image URL the banner
 * pager shows.
 */
package com.calvelin.nibazhuang.entity;

import java.util.List;

public class HomeBannerEntity {

    private int flag;

    private List<DataEntity> data;

    public int getFlag() {
        return flag;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String img_url;

        public String getImg_url() {
            return img_url;
        }
    }
}
