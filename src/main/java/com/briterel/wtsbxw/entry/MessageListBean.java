/*
 * Holds a paged list of messages: a total count and a list of entries, each with body, title,
 * creation time, type, an id and two separate read flags that callers can change.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

public class MessageListBean {

    private int total;
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }


    public List<DataBean> getData() {
        return data;
    }


    public static class DataBean {

        private String body;
        private String createTime;
        /**
         * Kept as a plain Object, so callers must check its runtime type before using it.
         */
        private Object extParameters;
        private String title;
        private int type;
        /**
         * Backs isRead and setRead; it is a field separate from readed, so setting one leaves the
         * other as it was.
         */
        private boolean isRead;
        private String aliMsgId;

        public String getAliMsgId() {
            return aliMsgId;
        }

        public boolean isReaded() {
            return readed;
        }

        public void setReaded(boolean readed) {
            this.readed = readed;
        }

        /**
         * Backs isReaded and setReaded, independent of the isRead field above.
         */
        private boolean readed;

        public boolean isRead() {
            return isRead;
        }

        public void setRead(boolean read) {
            isRead = read;
        }


        public String getBody() {
            return body;
        }


        public String getCreateTime() {
            return createTime;
        }


        public Object getExtParameters() {
            return extParameters;
        }

        public static class ExtParametersBean {

            private String action;


            public String getAction() {
                return action;
            }

        }

        public String getTitle() {
            return title;
        }


        public int getType() {
            return type;
        }

    }
}
