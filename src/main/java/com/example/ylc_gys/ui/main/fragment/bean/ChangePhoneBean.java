/*
 * Plain response holder with a success flag and an error message; success is a primitive, so it
 * reads false when absent.
 */
package com.example.ylc_gys.ui.main.fragment.bean;

public class ChangePhoneBean {
    private boolean success;
    private String errorMessage;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
