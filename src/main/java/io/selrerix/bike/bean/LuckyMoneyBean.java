/*
 * Wraps a status code and a list of items; each item holds an id, an amount, a type, a code and
 * three timestamps. Every method reads or writes one field with no conversion or validation.
 * LuckyMoneyItem is a static nested class, so items can be built and serialized without an
 * enclosing bean.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;
import java.util.List;

public class LuckyMoneyBean implements Serializable {

    private int status;
    /**
     * Null until setData is called; the getter hands back the stored list itself.
     */
    private List<LuckyMoneyItem> data;

    public List<LuckyMoneyItem> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(List<LuckyMoneyItem> data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class LuckyMoneyItem implements Serializable {
        private int id;
        private int amount;
        /**
         * read has a getter but no setter, so a freshly constructed item reports 0.
         */
        private int read;
        /**
         * The three timestamps are longs stored as given, and an item reports 0 for any time that
         * was never set.
         */
        private long used_at;
        private int type;
        private String code;
        private long update_at;
        private long create_at;

        public int getAmount() {
            return amount;
        }

        public String getCode() {
            return code;
        }

        public long getCreate_at() {
            return create_at;
        }

        public int getId() {
            return id;
        }

        public int getRead() {
            return read;
        }

        public int getType() {
            return type;
        }

        public long getUpdate_at() {
            return update_at;
        }

        public long getUsed_at() {
            return used_at;
        }

        public void setAmount (int amount) {
            this.amount = amount;
        }

        public void setCode (String code) {
            this.code = code;
        }

        public void setCreate_at (long create_at) {
            this.create_at = create_at;
        }

        public void setId (int id) {
            this.id = id;
        }

        public void setType (int type) {
            this.type = type;
        }

        public void setUpdate_at (long update_at) {
            this.update_at = update_at;
        }

        public void setUsed_at (long used_at) {
            this.used_at = used_at;
        }
    }
}
