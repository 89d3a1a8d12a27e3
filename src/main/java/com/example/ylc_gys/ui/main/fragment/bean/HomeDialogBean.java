/*
 * Serializable data holder extending HttpRequestBean, with a nested instance of its own type in
 * model, a popWindowType string and a nullable singleReminder integer, each read and written
 * through plain getters and setters.
 */
package com.example.ylc_gys.ui.main.fragment.bean;

import java.io.Serializable;

public class HomeDialogBean extends HttpRequestBean implements Serializable{

    private HomeDialogBean model;
    private String popWindowType;
    private Integer singleReminder;

    public HomeDialogBean getModel() {
        return model;
    }

    public void setModel(HomeDialogBean model) {
        this.model = model;
    }

    public String getPopWindowType() {
        return popWindowType;
    }

    public void setPopWindowType(String popWindowType) {
        this.popWindowType = popWindowType;
    }

    public Integer getSingleReminder() {
        return singleReminder;
    }

    public void setSingleReminder(Integer singleReminder) {
        this.singleReminder = singleReminder;
    }

}
