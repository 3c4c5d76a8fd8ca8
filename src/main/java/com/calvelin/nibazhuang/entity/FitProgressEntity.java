/*
 * Three-level tree of progress data: data holds a list of OrderStatusEntity stages, each stage has
 * a title, an int finished and a list of ChildStatusEntity sub-steps, and each sub-step adds text
 * and a list of image entries. Every list is null until its setter runs, and getters hand back the
 * stored list itself, so a caller that edits a returned list edits the entity. No field is derived
 * from another; a stage's finished value is stored, not computed from its children.
 */
package com.calvelin.nibazhuang.entity;

import java.util.List;

public class FitProgressEntity {

    /**
     * Null until setData is called, so reading getData().getOrder_status() without a check can
     * throw a NullPointerException.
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

        private List<OrderStatusEntity> order_status;

        public void setOrder_status(List<OrderStatusEntity> order_status) {
            this.order_status = order_status;
        }

        public List<OrderStatusEntity> getOrder_status() {
            return order_status;
        }

        public static class OrderStatusEntity {
            private String title;
            /**
             * An int rather than a boolean, so it holds whatever number is stored and defaults to
             * 0 when never set.
             */
            private int finished;

            /**
             * Null when never set, so code looping over sub-steps has to handle null as well as an
             * empty list.
             */
            private List<ChildStatusEntity> childStatus;

            public void setTitle(String title) {
                this.title = title;
            }

            public void setFinished(int finished) {
                this.finished = finished;
            }

            public void setChildStatus(List<ChildStatusEntity> childStatus) {
                this.childStatus = childStatus;
            }

            public String getTitle() {
                return title;
            }

            public int getFinished() {
                return finished;
            }

            public List<ChildStatusEntity> getChildStatus() {
                return childStatus;
            }

            /**
             * Repeats the parent's title and finished fields and adds text and imgs; its finished
             * value is independent of the parent's.
             */
            public static class ChildStatusEntity {
                private String title;
                private int finished;
                private String text;

                private List<ImgsEntity> imgs;

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setFinished(int finished) {
                    this.finished = finished;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public void setImgs(List<ImgsEntity> imgs) {
                    this.imgs = imgs;
                }

                public String getTitle() {
                    return title;
                }

                public int getFinished() {
                    return finished;
                }

                public String getText() {
                    return text;
                }

                public List<ImgsEntity> getImgs() {
                    return imgs;
                }

                /**
                 * Each image is an object holding one path string, unlike PackInfoEntity's
                 * cover_imgs, which is a bare List<String>; code reading paths must call getPath
                 * on every element.
                 */
                public static class ImgsEntity {
                    private String path;

                    public void setPath(String path) {
                        this.path = path;
                    }

                    public String getPath() {
                        return path;
                    }
                }
            }
        }
    }
}
