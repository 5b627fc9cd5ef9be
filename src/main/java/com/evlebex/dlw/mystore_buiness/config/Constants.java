package com.evlebex.dlw.mystore_buiness.config;

import android.Manifest;

/**
 * 常量
 */
public class Constants {

    /** 应用需要的权限: 相册读取、保存图片(二维码、压缩图)、定位(选择地址) */
    public static final String[] permArray = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
}
