package com.example.ylc_gys.utils.HttpClientUtils;

import android.content.Context;

import com.example.ylc_gys.utils.Constant;

import okhttp3.Call;

public class ProHttpUtil {
    public static Call queryConsultation(Context context,String jsonStr,String baseUrl){
        Call call = HttpClientUtlis.getPostDate(context,jsonStr,baseUrl);
        return call;
    }

    public static Call queryFBConsultation(Context context,String jsonStr,String baseUrl){
        Call call = HttpClientUtlis.getPostDate(context,jsonStr,baseUrl);
        return call;
    }

    public static Call queryNature(Context context){
        Call call = HttpClientUtlis.getPostDate(context,"{\"selectDataType\": [\"TAXPAYER_NATURE_SELECT\"]}","/api/supplier/selectData/getSelectData");
        return call;
    }

    public static Call queryIndustry(Context context){
        Call call = HttpClientUtlis.getPostDate(context,"{\"selectDataType\": [\"TAXPAYER_NATURE_SELECT\",\"INDUSTRY_NAME_SELECT\"]}","/api/supplier/selectData/getSelectData");
        return call;
    }

    public static Call queryNature(Context context, String strbody){
        Call call = HttpClientUtlis.getPostDate(context,strbody,"/api/supplier/selectData/getSelectData");
        return call;
    }

    public static Call queryCompanyInfo(Context context, String strbody,String id){
        Call call = HttpClientUtlis.putCall(context,strbody,Constant.COMPANY_URL+id);
        return call;
    }

    public static Call changePwd(Context context, String strbody){
        Call call = HttpClientUtlis.postCall(context,strbody, Constant.UPDATE_URL);
        return call;
    }

    public static Call queryContactList(Context context, String strbody){
        Call call = HttpClientUtlis.postCall(context,strbody,"/api/supplier/linkman/query");
        return call;
    }

    public static Call putSetAdmins(Context context, String strbody){
        Call call = HttpClientUtlis.postCall(context,strbody,"/api/supplier/linkman/setAdmins");
        return call;
    }

    public static Call submitPersonalDetails(Context context, String strbody){
        Call call = HttpClientUtlis.postCall(context,strbody,"/api/sys/user/modifyUserInfo");
        return call;
    }

    public static Call queryCancellation(Context context, String strbody){
        Call call = HttpClientUtlis.postCall(context,strbody,"/api/sys/user/stopAccount");
        return call;
    }
}
