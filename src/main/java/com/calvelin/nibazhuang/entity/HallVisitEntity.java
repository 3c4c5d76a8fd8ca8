/*
 * Flat record of a visit reply: top-level flag and msg plus a DataEntity holding an int status,
 * visitor and house names and phones, and several time values. Every time value is kept as a
 * String, so nothing here parses, orders or checks its format; comparing two times needs parsing
 * first. Setters store values as given, with no validation.
 */
package com.calvelin.nibazhuang.entity;

public class HallVisitEntity {

    /**
     * Null until setData is called; status and the other DataEntity fields can only be read after
     * a null check.
     */
    private DataEntity data;
    private int flag;
    private String msg;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getFlag() {
        return flag;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataEntity {

        private String error_arg;
        /**
         * The only numeric field in DataEntity; it defaults to 0 when never set, so a stored 0
         * cannot be told apart from a missing value.
         */
        private int status;
        private String visiter_name;
        private String visiter_mobile;
        private String house_name;
        private String house_phone;
        /**
         * finish_time, finish_time1 and finish_time2 are three independent fields with nothing
         * deriving one from another, so setting one leaves the other two null.
         */
        private String finish_time;
        private String finish_time2;
        private String finish_time1;
        /**
         * The do_time and start_time pairs follow the same pattern: each numbered variant is
         * stored and read on its own.
         */
        private String do_time2;
        private String do_time1;
        private String start_time2;
        private String start_time1;

        /**
         * Each setter stores its argument directly, so null or empty strings are kept as they are.
         */
        public void setError_arg(String error_arg) {
            this.error_arg = error_arg;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setVisiter_name(String visiter_name) {
            this.visiter_name = visiter_name;
        }

        public void setVisiter_mobile(String visiter_mobile) {
            this.visiter_mobile = visiter_mobile;
        }

        public void setHouse_name(String house_name) {
            this.house_name = house_name;
        }

        public void setHouse_phone(String house_phone) {
            this.house_phone = house_phone;
        }

        public void setFinish_time(String finish_time) {
            this.finish_time = finish_time;
        }

        public void setFinish_time2(String finish_time2) {
            this.finish_time2 = finish_time2;
        }

        public void setFinish_time1(String finish_time1) {
            this.finish_time1 = finish_time1;
        }

        public void setDo_time2(String do_time2) {
            this.do_time2 = do_time2;
        }

        public void setDo_time1(String do_time1) {
            this.do_time1 = do_time1;
        }

        public void setStart_time2(String start_time2) {
            this.start_time2 = start_time2;
        }

        public void setStart_time1(String start_time1) {
            this.start_time1 = start_time1;
        }

        public String getError_arg() {
            return error_arg;
        }

        public int getStatus() {
            return status;
        }

        public String getVisiter_name() {
            return visiter_name;
        }

        public String getVisiter_mobile() {
            return visiter_mobile;
        }

        public String getHouse_name() {
            return house_name;
        }

        public String getHouse_phone() {
            return house_phone;
        }

        public String getFinish_time() {
            return finish_time;
        }

        public String getFinish_time2() {
            return finish_time2;
        }

        public String getFinish_time1() {
            return finish_time1;
        }

        public String getDo_time2() {
            return do_time2;
        }

        public String getDo_time1() {
            return do_time1;
        }

        public String getStart_time2() {
            return start_time2;
        }

        public String getStart_time1() {
            return start_time1;
        }
    }
}
