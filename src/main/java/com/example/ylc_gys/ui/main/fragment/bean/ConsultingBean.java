/*
 * Wrapper class with no fields of its own; its nested RowsBean holds one news item's id and title,
 * and MoreConsultationActivity parses the rows array straight into RowsBean.
 */
package com.example.ylc_gys.ui.main.fragment.bean;

/**
 * 资讯
 */
public class ConsultingBean {

    public static class RowsBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
