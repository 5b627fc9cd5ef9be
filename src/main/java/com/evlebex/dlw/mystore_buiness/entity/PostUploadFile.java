/*
 * Parses the upload endpoint's reply into an object holding only Model.FilePath. The "succ" field
 * is not read.
 */
package com.evlebex.dlw.mystore_buiness.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件的返回: {"succ":..,"Model":{"FilePath":..}}
 */
public class PostUploadFile {

    private Model model;

    /** 解析返回; 没有 Model 时抛出 JSONException */
    public static PostUploadFile fromJson(String json) throws JSONException {
        PostUploadFile postUploadFile = new PostUploadFile();
        postUploadFile.model = new Model();
        // If "Model" is missing or not an object, getJSONObject throws. If FilePath is missing,
        // optString yields "", so a parsed result always has a non-null model and path.
        postUploadFile.model.filePath = new JSONObject(json).getJSONObject("Model").optString("FilePath");
        return postUploadFile;
    }

    public Model getModel() {
        return model;
    }

    public static class Model {
        private String filePath;

        /** 服务器上的文件路径(相对图片域名) */
        public String getFilePath() {
            return filePath;
        }
    }
}
