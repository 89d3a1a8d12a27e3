/*
 * Serializable holder for three strings: an order number, a name and an IP. The constructor sets
 * all three at once, and each setter can replace one later. Any of them may be null.
 */
package com.example.ylc_gys.bean;

import java.io.Serializable;

public class DevelopIpBean implements Serializable {
    private String orderNum;
    private String developName;
    private String developIp;

    public DevelopIpBean(String orderNum,String developName,String developIp){
        this.orderNum = orderNum;
        this.developName = developName;
        this.developIp = developIp;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getDevelopName() {
        return developName;
    }

    public void setDevelopName(String developName) {
        this.developName = developName;
    }

    public String getDevelopIp() {
        return developIp;
    }

    public void setDevelopIp(String developIp) {
        this.developIp = developIp;
    }
}
