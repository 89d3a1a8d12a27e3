/*
 * Gives each server action its own method by pairing a fixed relative path, and sometimes a fixed
 * JSON body, with the matching HttpClientUtlis verb. Every method returns a Call that has not run
 * yet.
 */
package com.example.ylc_gys.utils.HttpClientUtils;

import android.content.Context;

import com.example.ylc_gys.utils.Constant;

import okhttp3.Call;

public class ProHttpUtil {
    /**
     * Passes straight through, so the caller supplies both the JSON and the relative path.
     * queryFBConsultation below does exactly the same.
     */
    public static Call queryConsultation(Context context,String jsonStr,String baseUrl){
        return HttpClientUtlis.getPostDate(context,jsonStr,baseUrl);
    }

    public static Call queryFBConsultation(Context context,String jsonStr,String baseUrl){
        return HttpClientUtlis.getPostDate(context,jsonStr,baseUrl);
    }

    public static Call queryNature(Context context){
        // The fixed body asks the select-data endpoint for one data type. queryIndustry asks the
        // same endpoint for two types at once.
        return HttpClientUtlis.getPostDate(context,"{\"selectDataType\": [\"TAXPAYER_NATURE_SELECT\"]}","/api/supplier/selectData/getSelectData");
    }

    public static Call queryIndustry(Context context){
        return HttpClientUtlis.getPostDate(context,"{\"selectDataType\": [\"TAXPAYER_NATURE_SELECT\",\"INDUSTRY_NAME_SELECT\"]}","/api/supplier/selectData/getSelectData");
    }

    /**
     * This overload lets the caller supply its own select-data request body.
     */
    public static Call queryNature(Context context, String strbody){
        return HttpClientUtlis.getPostDate(context,strbody,"/api/supplier/selectData/getSelectData");
    }

    public static Call queryCompanyInfo(Context context, String strbody,String id){
        // Uses PUT to the company path plus the id. For example, id "42" gives
        // "/api/supplier/company/42".
        return HttpClientUtlis.putCall(context,strbody,Constant.COMPANY_URL+id);
    }

    public static Call changePwd(Context context, String strbody){
        return HttpClientUtlis.postCall(context,strbody, Constant.UPDATE_URL);
    }

    public static Call queryContactList(Context context, String strbody){
        return HttpClientUtlis.postCall(context,strbody,"/api/supplier/linkman/query");
    }

    public static Call putSetAdmins(Context context, String strbody){
        return HttpClientUtlis.postCall(context,strbody,"/api/supplier/linkman/setAdmins");
    }

    public static Call submitPersonalDetails(Context context, String strbody){
        return HttpClientUtlis.postCall(context,strbody,"/api/sys/user/modifyUserInfo");
    }

    public static Call queryCancellation(Context context, String strbody){
        return HttpClientUtlis.postCall(context,strbody,"/api/sys/user/stopAccount");
    }
}
