/*
 * Notice list response in which rows holds one RowsBean per notice, each with a type label, a
 * release status and content, all plain strings with no checks.
 */
package com.example.ylc_gys.ui.main.fragment.bean;

import java.util.List;

/**
 * 公告
 */
public class MarqueeBean {
    /**
     * This is null rather than empty when the JSON has no rows key, so callers must check it
     * before iterating.
     */
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    public static class RowsBean {
        private String noticeTypeLabel;
        private String releaseStatus;
        private String content;

        public String getNoticeTypeLabel() {
            return noticeTypeLabel;
        }

        public void setNoticeTypeLabel(String noticeTypeLabel) {
            this.noticeTypeLabel = noticeTypeLabel;
        }

        /**
         * HAVE_RELEASE: 已发布
         */
        public String getReleaseStatus() {
            return releaseStatus;
        }

        public void setReleaseStatus(String releaseStatus) {
            this.releaseStatus = releaseStatus;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
