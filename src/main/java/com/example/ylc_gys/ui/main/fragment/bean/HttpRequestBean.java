/*
 * Common response fields, extended by CompanyBean2. All three are strings, so success has to be
 * compared as text. CompanyInformationEditActivity does not use success and treats an errorCode of
 * "0" as success instead.
 */
package com.example.ylc_gys.ui.main.fragment.bean;

import java.io.Serializable;

/**
 * 接口返回的通用字段
 */
public class HttpRequestBean implements Serializable {
    private String success;
    private String errorCode;
    private String errorMessage;

    /**
     * "true" / "false"
     */
    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
