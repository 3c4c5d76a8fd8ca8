/*
 * Holds the JSON answer that describes one showroom: a numeric flag and a data object with name,
 * address, service phone, coordinates and two image lists. No field is assigned inside the class,
 * so the snake_case names have to match the keys of the JSON being read, because Gson maps fields
 * by name. Cover images carry only a URL. Content images also carry a title and a summary.
 */
package com.calvelin.nibazhuang.entity;

import java.util.List;

public class NearHallEntity {

    private int flag;

    /**
     * Stays null when the answer has no data key, so callers must check getData() before reading
     * from it.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String full_name;
        private String address;
        private String service_phone;
        /**
         * Latitude and longitude are kept as strings, so callers must parse them before using them
         * as numbers.
         */
        private String latitude;
        private String longitude;
        /**
         * Either list is null rather than empty when its key is absent from the JSON.
         */
        private List<CoverImgsEntity> cover_imgs;
        private List<ContImgsEntity> cont_imgs;

        public String getFull_name() {
            return full_name;
        }

        public String getAddress() {
            return address;
        }

        public String getService_phone() {
            return service_phone;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public List<CoverImgsEntity> getCover_imgs() {
            return cover_imgs;
        }

        public List<ContImgsEntity> getCont_imgs() {
            return cont_imgs;
        }

        public static class CoverImgsEntity {
            private String img_url;

            public String getImg_url() {
                return img_url;
            }
        }

        public static class ContImgsEntity {
            private String img_url;
            private String title;
            private String summary;

            public String getImg_url() {
                return img_url;
            }

            public String getTitle() {
                return title;
            }

            public String getSummary() {
                return summary;
            }
        }
    }
}
