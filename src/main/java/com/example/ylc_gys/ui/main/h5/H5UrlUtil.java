package com.example.ylc_gys.ui.main.h5;

/**
 * 跳转h5 的url 工具类
 */
public class H5UrlUtil {
    //业务
    //商机信息
    public static final String OPPORTUNITY_URL = "/app#/pages/project/businessInfo/projectList";
    //物料报价
    public static final String MATERIALOFFER_URL = "/app#/pages/project/materialOffer/offerList";
    //业务机会报告
    public static final String REPORT_URL = "/app#/pages/project/report/reportList";

    //合同
    //合同管理
    public static final String CONTRACMANAGE_URL = "/app#/pages/contract/contractManage/contractList";
    //发货通知
    public static final String DELIVERYNOTICE_URL = "/app#/pages/contract/shipmentNotice/shipmentNoticeList";
    //收票登记
    public static final String INVOICEREGISTER_URL = "/app#/pages/contract/invoiceRegister/invoiceRegisterList";

    //解决方案
    public static final String SOLUTION_URL = "/app#/pages/info/solution/solutionList";
    //员工管理
    public static final String EMPLOYEE_URL = "/app#/pages/nature/linkman/employeeList";
    //新增经营范围
    public static final String ADD_SCOPE_URL = "/app#/pages/nature/businessScope/scopeAdd";
    //经营范围
    public static final String SCOPE_URL = "/app#/pages/nature/businessScope/scopeList";
    //资讯
    public static final String CONSUITING_URL = "/app#/pages/info/news/newsView?id=";

    //宣传中心
    public static final String PROPAGANDA_URL = "/app#/pages/info/propaganda/index";

    //采购报价
    public static final String PURCHASE_OFFER_URL = "/app#/pages/purchase/purchaseOffer/offerList";


}
