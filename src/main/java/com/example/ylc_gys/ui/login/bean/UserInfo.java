/*
 * Serializable user record that travels between screens as an Intent extra. SettingFragment fills
 * it with JSON.parseObject and passes it on under "userInfo". PersonalInformationEditActivity
 * reads it under "mUserInfo", updates the real name and gender after a successful save, and sends
 * it on again under "userInfo".
 */
package com.example.ylc_gys.ui.login.bean;

import java.io.Serializable;

/**
 * 当前用户
 */
public class UserInfo implements Serializable {
    private String id;
    private String username;
    private String realname;
    private String phone;
    private String gender;
    private String headPortraitUrl;
    private String companyId;
    /**
     * This is a primitive, so it reads false when the key is missing from the parsed JSON.
     */
    private boolean admin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * MALE / FEMALE
     */
    public String getGender() {
        // PersonalInformationEditActivity compares this against exactly "MALE" and "FEMALE". Any
        // other value, including null, leaves both radio buttons unchecked.
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeadPortraitUrl() {
        return headPortraitUrl;
    }

    public void setHeadPortraitUrl(String headPortraitUrl) {
        this.headPortraitUrl = headPortraitUrl;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
