/*
 * Message list reply: DataEntity holds a total unread count and a MsgsEntity with two groups, a1
 * and a2, each with its own unread count and list of MsgEntity items. A1Entity and A2Entity have
 * the same members but are separate types, so no single parameter type accepts both; they share
 * only MsgEntity. Every unread count is stored rather than computed, so changing is_read on an
 * item updates none of them.
 */
package com.calvelin.nibazhuang.entity;

import java.util.List;

public class SysMsgEntity {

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

        private MsgsEntity msgs;
        /**
         * Independent of a1 and a2's unread values; with a1 at 2 and a2 at 3, nothing here makes
         * this 5.
         */
        private int unread;

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public void setMsgs(MsgsEntity msgs) {
            this.msgs = msgs;
        }

        public int getUnread() {
            return unread;
        }

        public MsgsEntity getMsgs() {
            return msgs;
        }

        public static class MsgsEntity {

            /**
             * Either group is null until its setter runs, so each must be checked on its own
             * before getMsg or getUnread is called.
             */
            private A2Entity a2;
            private A1Entity a1;

            public void setA2(A2Entity a2) {
                this.a2 = a2;
            }

            public void setA1(A1Entity a1) {
                this.a1 = a1;
            }

            public A2Entity getA2() {
                return a2;
            }

            public A1Entity getA1() {
                return a1;
            }

            /**
             * Item type shared by both groups, so code that renders one message works for items
             * from either a1 or a2.
             */
            public static class MsgEntity {

                private String content;
                private String title;
                /**
                 * A String rather than a boolean, so a read check has to use equals on the string
                 * value; == compares references and can fail even for equal text.
                 */
                private String is_read;
                /**
                 * Kept as a String, so it can be passed along as stored without number conversion.
                 */
                private String msg_id;
                private String send_time;

                public void setContent(String content) {
                    this.content = content;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setIs_read(String is_read) {
                    this.is_read = is_read;
                }

                public void setMsg_id(String msg_id) {
                    this.msg_id = msg_id;
                }

                public void setSend_time(String send_time) {
                    this.send_time = send_time;
                }

                public String getContent() {
                    return content;
                }

                public String getTitle() {
                    return title;
                }

                public String getIs_read() {
                    return is_read;
                }

                public String getMsg_id() {
                    return msg_id;
                }

                public String getSend_time() {
                    return send_time;
                }
            }

            /**
             * Same members as A1Entity, but a separate type; its unread count is stored apart from
             * its msg list, so the two can disagree.
             */
            public static class A2Entity {

                private List<MsgEntity> msg;
                private int unread;

                public void setUnread(int unread) {
                    this.unread = unread;
                }

                public void setMsg(List<MsgEntity> msg) {
                    this.msg = msg;
                }

                public int getUnread() {
                    return unread;
                }

                public List<MsgEntity> getMsg() {
                    return msg;
                }


            }

            /**
             * Same shape as A2Entity; a change to its members is not shared with A2Entity, so the
             * two types drift apart unless both are edited.
             */
            public static class A1Entity {

                private List<MsgEntity> msg;
                private int unread;

                public void setUnread(int unread) {
                    this.unread = unread;
                }

                public void setMsg(List<MsgEntity> msg) {
                    this.msg = msg;
                }

                public int getUnread() {
                    return unread;
                }

                public List<MsgEntity> getMsg() {
                    return msg;
                }

            }
        }
    }
}
