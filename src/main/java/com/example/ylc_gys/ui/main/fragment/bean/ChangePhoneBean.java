package com.example.ylc_gys.ui.main.fragment.bean;

public class ChangePhoneBean {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
