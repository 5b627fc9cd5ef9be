/*
 * Loads a network image by parsing the URL string into a Uri and handing it to Fresco's
 * SimpleDraweeView.
 */
package com.evlebex.dlw.mystore_buiness.util;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco 加载图片
 */
public class SimpleDraweeViewUtil {

    public static void setNetWorkImage(SimpleDraweeView simpleDraweeView, String url) {
        simpleDraweeView.setImageURI(Uri.parse(url));
    }
}
