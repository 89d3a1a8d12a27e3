/*
 * Holds the table of server base addresses plus the relative endpoint paths and preference keys
 * that the HTTP helpers combine into requests. getIP builds a map of DevelopIpBean entries keyed
 * by their order number. The static IP field is resolved once, at class load, by looking up
 * ACTIVE_IP in that map, so changing ACTIVE_IP afterwards does not change IP.
 */
package com.example.ylc_gys.utils;

import com.example.ylc_gys.bean.DevelopIpBean;

import java.util.HashMap;

public class Constant {
    /**
     * Each call builds a new map. Keys come from getOrderNum, so two beans sharing an order number
     * would leave only the later one in the map.
     */
    public static HashMap<String, DevelopIpBean> getIP(){
        HashMap<String,DevelopIpBean> map = new HashMap<>();
        DevelopIpBean bean = new DevelopIpBean("0","正式版","https://203.0.113.10:28080");//正式版
        map.put(bean.getOrderNum(),bean);
        bean = new DevelopIpBean("1","演示版","http://203.0.113.11:28088");//演示版
        map.put(bean.getOrderNum(),bean);
        bean = new DevelopIpBean("2","测试版","http://10.10.100.160:28080");
        map.put(bean.getOrderNum(),bean);
        bean = new DevelopIpBean("3","开发甲","http://10.10.100.188:28080");
        map.put(bean.getOrderNum(),bean);
        bean = new DevelopIpBean("8","开发乙","http://10.10.100.17:28080");
        map.put(bean.getOrderNum(),bean);
        bean = new DevelopIpBean("9","开发丙","http://10.10.200.30:28080");
        map.put(bean.getOrderNum(),bean);
        return map;
    }
    public static String ACTIVE_IP = "0";
    /**
     * Runs once during class initialisation, after ACTIVE_IP above it is set. With "0" it takes
     * the first entry's address. A key that is not in the map makes get return null, and
     * getDevelopIp then throws NullPointerException while the class is loading.
     */
    public static String IP = Constant.getIP().get(Constant.ACTIVE_IP).getDevelopIp();
    /**
     * Ends with "?" because HttpUtils.getToken appends the query parameters directly after it.
     */
    public static final String URL = "/oauth/token?";//获取Token路径
    public static final String PHONECAPTCHA_URL = "/phoneCaptcha/getPhoneCaptcha";//手机验证码
    public static final String USER_URL = "/api/sys/user/currentuser";//用户信息
    /**
     * This path and LINKMAN_URL end in "/" because callers append an id to them.
     */
    public static final String COMPANY_URL = "/api/supplier/company/";//公司详情
    public static final String LINKMAN_URL = "/api/supplier/linkman/getByUserId/";//联系人详情
    public static final String REGISTER_URL = "/supplier/register/saveRegister";//注册接口
    public static final String RESET_URL = "/sys/user/forgetPassword";//重置密码
    public static final String CHANGEPHONE_URL = "/api/sys/user/changePhone";//修改手机号
    public static final String POP_WINDOW = "/api/supplier/register/popUpWindows/";//提示弹窗信息
    public static final String NOTICE_URL = "/api/supplier/notice/query";//获取最新公告
    public static final String SET_POP_WINDOW_STATUS = "/api/supplier/register/handleSinglePop/";//修改弹窗状态，为已读
    public static final String LOGIN_ADDRESS = "login_address";
    /**
     * This is the preference key under which the access token is saved, not the token itself.
     * Every Authorization header built in HttpClientUtlis reads the token through this key.
     */
    public static final String TOKEN = "LOGIN_TOKEN";
    public static final String UPDATE_URL = "/api/sys/user/updatePassword";//修改密码
    public static boolean IS_SHOW_DIALOG = false;
}
