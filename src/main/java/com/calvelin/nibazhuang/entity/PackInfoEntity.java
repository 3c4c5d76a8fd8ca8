/*
 * Package detail: DataEntity holds name, price, space_nums, info, an int style_id, cover image
 * URLs, materials grouped by class_name into ContEntity rows (item, brand, num, instruction), and
 * user comments. Number-like values such as price, num, materials_count and star_score are
 * Strings, so any arithmetic needs parsing first; Integer.parseInt on a non-numeric value throws
 * NumberFormatException. DataEntity has its own flag and msg, separate from the outer pair, so
 * setting one pair leaves the other unchanged. All lists are null until set, and getters return
 * the stored references.
 */
package com.calvelin.nibazhuang.entity;

import java.util.List;

public class PackInfoEntity {

    /**
     * Null until setData is called, so every getData() chain needs a null check first.
     */
    private DataEntity data;
    private int flag;
    private String msg;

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

    public static class DataEntity {

        /**
         * Stored separately from materials, not counted from it, so it can differ from
         * materials.size() or from the total size of the cont lists.
         */
        private String materials_count;
        /**
         * Independent of the outer PackInfoEntity flag and msg; each pair has its own setters.
         */
        private int flag;
        private String msg;
        private String name;
        /**
         * Kept as text; a value such as "12800.00" has to be parsed, for example with new
         * BigDecimal(price), before any calculation.
         */
        private String price;
        private String space_nums;
        /**
         * An int that defaults to 0 when never set, so 0 also stands for a missing value.
         */
        private int style_id;
        private String info;
        /**
         * Bare URL strings, unlike FitProgressEntity's ImgsEntity objects that each wrap a path.
         */
        private List<String> cover_imgs;
        /**
         * Two levels: each MaterialsEntity is one class_name group, and its cont list holds the
         * rows of that group.
         */
        private List<MaterialsEntity> materials;
        private List<CommentsEntity> comments;

        public int getStyle_id() {
            return style_id;
        }

        public void setStyle_id(int style_id) {
            this.style_id = style_id;
        }

        public String getMaterials_count() {
            return materials_count;
        }

        public void setMaterials_count(String materials_count) {
            this.materials_count = materials_count;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setSpace_nums(String space_nums) {
            this.space_nums = space_nums;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setCover_imgs(List<String> cover_imgs) {
            this.cover_imgs = cover_imgs;
        }

        public void setMaterials(List<MaterialsEntity> materials) {
            this.materials = materials;
        }

        public void setComments(List<CommentsEntity> comments) {
            this.comments = comments;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getSpace_nums() {
            return space_nums;
        }

        public String getInfo() {
            return info;
        }

        public List<String> getCover_imgs() {
            return cover_imgs;
        }

        public List<MaterialsEntity> getMaterials() {
            return materials;
        }

        public List<CommentsEntity> getComments() {
            return comments;
        }

        public static class CommentsEntity {

            private String content;
            private String user_mobile;
            /**
             * The score is a String, so sorting or averaging comments needs parsing first, and a
             * non-numeric score fails at that parse.
             */
            private String star_score;
            /**
             * Stored as text with no format check; ordering comments by time needs parsing first.
             */
            private String writed_time;

            public void setContent(String content) {
                this.content = content;
            }

            public void setUser_mobile(String user_mobile) {
                this.user_mobile = user_mobile;
            }

            public void setStar_score(String star_score) {
                this.star_score = star_score;
            }

            public void setWrited_time(String writed_time) {
                this.writed_time = writed_time;
            }

            public String getContent() {
                return content;
            }

            public String getUser_mobile() {
                return user_mobile;
            }

            public String getStar_score() {
                return star_score;
            }

            public String getWrited_time() {
                return writed_time;
            }
        }

        /**
         * Groups ContEntity rows under one class_name; cont is null until setCont is called.
         */
        public static class MaterialsEntity {

            private String class_name;
            private List<ContEntity> cont;

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public void setCont(List<ContEntity> cont) {
                this.cont = cont;
            }

            public String getClass_name() {
                return class_name;
            }

            public List<ContEntity> getCont() {
                return cont;
            }

            public static class ContEntity {

                private String item;
                private String brand;
                /**
                 * The quantity is a String, so it is shown as stored and has to be parsed before
                 * any arithmetic.
                 */
                private String num;
                private String instruction;

                public void setItem(String item) {
                    this.item = item;
                }

                public void setBrand(String brand) {
                    this.brand = brand;
                }

                public void setNum(String num) {
                    this.num = num;
                }

                public void setInstruction(String instruction) {
                    this.instruction = instruction;
                }

                public String getItem() {
                    return item;
                }

                public String getBrand() {
                    return brand;
                }

                public String getNum() {
                    return num;
                }

                public String getInstruction() {
                    return instruction;
                }
            }
        }
    }
}
