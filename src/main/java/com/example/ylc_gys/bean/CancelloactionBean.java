/*
 * Read-only response holder with a success flag, an error code and a message; it has no setters,
 * so the parser fills the fields.
 */
package com.example.ylc_gys.bean;

/**
 * 注销账户的返回结果（Gson 解析）
 */
public class CancelloactionBean {
    private String errorCode;
    private boolean success;
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
