/*
 * Holds a status code and a list of advertisement entries. Each entry is a plain set of getters
 * and setters over text, timestamps and integer layout values. Nothing here checks or derives
 * anything: every accessor reads or writes one field, so whoever fills the object gets its values
 * back unchanged. Both classes are Serializable and declare no serialVersionUID, so adding,
 * removing or renaming a field changes the serialized form.
 */
package io.selrerix.bike.bean;

import java.io.Serializable;
import java.util.List;

public class AdvertiseEventBean implements Serializable {

    /**
     * Defaults to 0 until setStatus is called, and this class gives the value no meaning.
     */
    private int status;
    /**
     * Null until setData is called. getData returns the same list reference that was set, so a
     * change made through it is seen by every holder of that list.
     */
    private List<AdvertiseItem> data;

    public List<AdvertiseItem> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(List<AdvertiseItem> data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * AdvertiseItem is an inner (non-static) class, so each item is tied to an enclosing
     * AdvertiseEventBean instance. Java serialization of an item also writes that enclosing bean.
     */
    public class AdvertiseItem implements Serializable {
        private String cover;
        private String brief_intro;
        private String title;
        private String content;
        private String wb_type;
        private int show_when_open;
        /**
         * begin_at and expire_at are plain longs with no range or ordering enforced, so a begin
         * later than the expiry is kept as given.
         */
        private long begin_at;
        private long expire_at;
        private String appkey;
        /**
         * This and the integer layout values below it are stored exactly as given, with no bounds
         * or sign check.
         */
        private int wb_top_marigin;
        private int wb_width;
        private int wb_height;
        private int wb_y_weight;
        private int wb_x_weight;
        private int wb_width_weight;
        private int wb_height_weight;

        public String getAppkey() {
            return appkey;
        }

        public long getBegin_at() {
            return begin_at;
        }

        public String getBrief_intro() {
            return brief_intro;
        }

        public String getContent() {
            return content;
        }

        public String getCover() {
            return cover;
        }

        public long getExpire_at() {
            return expire_at;
        }

        public int getShow_when_open() {
            return show_when_open;
        }

        public String getTitle() {
            return title;
        }

        public int getWb_height() {
            return wb_height;
        }

        public int getWb_height_weight() {
            return wb_height_weight;
        }

        public int getWb_top_marigin() {
            return wb_top_marigin;
        }

        public String getWb_type() {
            return wb_type;
        }

        public int getWb_width() {
            return wb_width;
        }

        public int getWb_width_weight() {
            return wb_width_weight;
        }

        public int getWb_x_weight() {
            return wb_x_weight;
        }

        public int getWb_y_weight() {
            return wb_y_weight;
        }

        public void setAppkey (String appkey) {
            this.appkey = appkey;
        }

        public void setBegin_at (long begin_at) {
            this.begin_at = begin_at;
        }

        public void setBrief_intro (String brief_intro) {
            this.brief_intro = brief_intro;
        }

        public void setContent (String content) {
            this.content = content;
        }

        public void setCover (String cover) {
            this.cover = cover;
        }

        public void setExpire_at (long expire_at) {
            this.expire_at = expire_at;
        }

        public void setShow_when_open (int show_when_open) {
            this.show_when_open = show_when_open;
        }

        public void setTitle (String title) {
            this.title = title;
        }

        public void setWb_height (int wb_height) {
            this.wb_height = wb_height;
        }

        public void setWb_height_weight (int wb_height_weight) {
            this.wb_height_weight = wb_height_weight;
        }

        public void setWb_top_marigin (int wb_top_marigin) {
            this.wb_top_marigin = wb_top_marigin;
        }

        public void setWb_type (String wb_type) {
            this.wb_type = wb_type;
        }

        public void setWb_width (int wb_width) {
            this.wb_width = wb_width;
        }

        public void setWb_width_weight (int wb_width_weight) {
            this.wb_width_weight = wb_width_weight;
        }

        public void setWb_x_weight (int wb_x_weight) {
            this.wb_x_weight = wb_x_weight;
        }

        public void setWb_y_weight (int wb_y_weight) {
            this.wb_y_weight = wb_y_weight;
        }
    }
}
