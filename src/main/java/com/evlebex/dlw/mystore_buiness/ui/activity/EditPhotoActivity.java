/*
 * Edits a store's photo list as server paths. The list is filled from the intent, grows as photos
 * picked in the gallery are shrunk, copied to the cache and uploaded, and shrinks when a grid
 * item's delete is tapped. mUploadingCount tracks uploads in flight: the loading dialog stays up
 * while it is above zero, and save refuses to finish until it returns to zero. Upload
 * subscriptions are added to compositeSubscription, so they end with the page.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_buiness.ApiManager;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.entity.PostUploadFile;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.evlebex.dlw.mystore_buiness.util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_buiness.util.Utils;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * 编辑店铺图片: shows the store's photos ("imageUrl", "|"-separated paths), uploads the ones picked
 * in the gallery, removes one on request and hands the paths back to StoreMessageActivity as
 * message 5 ("a|b|").
 */
public class EditPhotoActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult.
     */
    private static final int PHOTO_PICK = 2;
    /**
     * Passed to the gallery as the limit for a single pick.
     */
    private static final int MAX_PHOTOS = 9;

    /**
     * Relative server paths in display and save order; the grid prefixes ApiManager.API to each
     * one.
     */
    private List<String> mImageUrls = new ArrayList<>();
    /**
     * Raised before each upload subscribes and lowered once by onNext or onError.
     */
    private int mUploadingCount = 0;
    private GvAdapter mGvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        setTitleBar(R.string.edit_photo_title);

        String imageUrl = getIntent().getStringExtra("imageUrl");
        if (!EmptyCheck.isEmpty(imageUrl)) {
            // Empty pieces are dropped, so "a|b|" gives [a, b].
            for (String url : imageUrl.split("\\|")) {
                if (!EmptyCheck.isEmpty(url)) {
                    mImageUrls.add(url);
                }
            }
        }
        mGvAdapter = new GvAdapter();
        ((GridView) findViewById(R.id.gv)).setAdapter(mGvAdapter);

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryActivity.openActivity(EditPhotoActivity.this, false, MAX_PHOTOS, PHOTO_PICK);
            }
        });
        setOtherTv(R.string.edit_photo_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        if (mUploadingCount > 0) {
            ToastUtils.showShort(this, R.string.edit_photo_uploading);
        } else if (mImageUrls.isEmpty()) {
            ToastUtils.showShort(this, R.string.nhmsctp);
        } else {
            // Every path is followed by "|", so [a, b] becomes "a|b|", the same form that onCreate
            // parses.
            StringBuilder urls = new StringBuilder();
            for (String url : mImageUrls) {
                urls.append(url).append("|");
            }
            MessageManager.getInstance().sendMessage(5, urls.toString());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PHOTO_PICK && data != null) {
            // The gallery returns the picked local file paths under "PHOTOS".
            List<String> photos = (List<String>) data.getSerializableExtra("PHOTOS");
            if (photos != null) {
                for (String photo : photos) {
                    // Each photo is uploaded on its own, so the returned paths are appended in
                    // completion order, not pick order.
                    uploadPhoto(photo);
                }
            }
        }
    }

    /**
     * Reduced as StoreMessageActivity does it (a quarter of the width and height, ARGB_4444), written
     * as a JPEG copy, and the copy uploaded as Base64 with Source "0".
     */
    private void uploadPhoto(String path) {
        File dir = new File(getCacheDir(), "myImage");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File copy = new File(dir, new File(path).getName());
        FileOutputStream out = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            // Sample size 4 decodes a 4000×3000 photo at about 1000×750, and ARGB_4444 halves the
            // bytes per pixel of the default ARGB_8888.
            opts.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            // decodeFile returns null for unreadable or non-image files; nothing is uploaded and
            // the count is not raised.
            if (bitmap == null) {
                ToastUtils.showShort(this, R.string.edit_photo_upload_failed);
                return;
            }
            out = new FileOutputStream(copy);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Closed before the copy is Base64-encoded so the file is complete; nulling out keeps
            // the finally block from closing it a second time.
            out.close();
            out = null;

            HashMap<String, Object> map = new HashMap<>();
            map.put("Source", "0");
            map.put("FileName", copy.getName());
            map.put("FileData", Utils.encodeBase64File(copy));
            // Raised only after all local work succeeded, so an exception above leaves the count
            // untouched.
            mUploadingCount++;
            mLoadingDiaolg.show();
            compositeSubscription.add(ApiManager.postUploadFile(map).subscribe(new Subscriber<PostUploadFile>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    uploadFinished();
                    ToastUtils.showShort(EditPhotoActivity.this, R.string.edit_photo_upload_failed);
                }

                @Override
                public void onNext(PostUploadFile postUploadFile) {
                    // The new path is appended to the list, so it shows at the end of the grid and
                    // is included in the next save.
                    mImageUrls.add(postUploadFile.getModel().getFilePath());
                    mGvAdapter.notifyDataSetChanged();
                    uploadFinished();
                }
            }));
        } catch (Exception e) {
            // Covers decoding, file writing and encoding failures that happen before the request
            // is subscribed.
            e.printStackTrace();
            ToastUtils.showShort(this, R.string.edit_photo_upload_failed);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The dialog closes only when the last upload in flight ends: three picks raise the count to
     * 3, and the dialog is dismissed after the third reply or error.
     */
    private void uploadFinished() {
        mUploadingCount--;
        if (mUploadingCount == 0) {
            mLoadingDiaolg.dismiss();
        }
    }

    /**
     * Reads mImageUrls directly, so changes to the list take effect after a notifyDataSetChanged.
     */
    class GvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(EditPhotoActivity.this, R.layout.item_edit_photo, null);
            }
            SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) convertView.findViewById(R.id.iv),
                    ApiManager.API + mImageUrls.get(position));
            convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position was captured at bind time; notifyDataSetChanged rebinds every row,
                    // so the remaining items get listeners with their new positions.
                    mImageUrls.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
