/*
 * Stores the member id and login name from a login response Model into SharedUtils.
 */
package com.evlebex.dlw.mystore_buiness.util;

import and.utils.data.file2io2data.SharedUtils;

import org.json.JSONObject;

/**
 * 登录信息的保存
 */
public class SpUtil {

    /** 保存登录返回的 Model: 会员 Id 与登录名, SharedUtils.getMemberId()/getLoginName() 读取 */
    public static void saveLoginInfo(JSONObject model) {
        // optString stores an empty string when Id is absent.
        SharedUtils.put(SharedUtils.KEY_MEMBER_ID, model.optString("Id"));
        SharedUtils.put(SharedUtils.KEY_LOGIN_NAME, model.optString("Name"));
    }
}
