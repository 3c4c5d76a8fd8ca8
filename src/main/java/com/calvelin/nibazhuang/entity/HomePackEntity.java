/*
 * Home package response: a flag and a list of packages with id, name, price and image URL. Each
 * item is serialised back to JSON when it is handed to its pager fragment.
 */
package com.calvelin.nibazhuang.entity;

import java.util.List;

public class HomePackEntity {

    private int flag;

    private List<DataEntity> data;

    public int getFlag() {
        return flag;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private int pack_id;
        private String name;
        private String price;
        private String img_url;

        public int getPack_id() {
            return pack_id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getImg_url() {
            return img_url;
        }
    }
}
