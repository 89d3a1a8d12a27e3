/*
 * Company detail response that adds a nested model holding the company record to the common fields
 * from HttpRequestBean. Both classes are Serializable, so the whole bean can travel as an Intent
 * extra. CompanyInformationEditActivity reads it under "modelBean", edits the model and sends it
 * back as JSON.
 */
package com.example.ylc_gys.ui.main.fragment.bean;

import java.io.Serializable;

/**
 * 公司详情
 */
public class CompanyBean2 extends HttpRequestBean {
    private ModelBean model;

    public ModelBean getModel() {
        return model;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    /**
     * The nested class is static so it can be created on its own, as
     * CompanyInformationEditActivity does when no record was passed. It is Serializable so it is
     * written out with the outer bean.
     */
    public static class ModelBean implements Serializable {
        private String id;
        private String name;
        private String creditCode;
        private String address;
        /**
         * 1: 公司信息已完善
         */
        private int perfectDegree;
        /**
         * 1: 审核通过
         */
        private int auditStatus;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCreditCode() {
            return creditCode;
        }

        public void setCreditCode(String creditCode) {
            this.creditCode = creditCode;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getPerfectDegree() {
            return perfectDegree;
        }

        public void setPerfectDegree(int perfectDegree) {
            this.perfectDegree = perfectDegree;
        }

        /**
         * Returns 0 when the key was missing from the JSON, because the field is a primitive int.
         */
        public int getAuditStatus() {
            return auditStatus;
        }

        public void setAuditStatus(int auditStatus) {
            this.auditStatus = auditStatus;
        }
    }
}
