// Stand-in for TelegramGallery (com.tangxiaolv, not served by a registry): a picker of the device's images that returns their paths under "PHOTOS".
package com.tangxiaolv.telegramgallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends Activity {

    /** the chosen images' file paths, an ArrayList<String> */
    private static final String PHOTOS = "PHOTOS";

    private static final String MAX = "max";
    private static final int COLUMNS = 3;

    private final ArrayList<String> mImages = new ArrayList<>();
    private final ArrayList<String> mChosen = new ArrayList<>();
    private int mMax;
    private int mCellSize;
    private TextView mTitle;
    private Button mConfirm;
    private BaseAdapter mAdapter;

    /** opens the picker; up to max images can be chosen; the second argument changes nothing here */
    public static void openActivity(Activity activity, boolean unused, int max, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(MAX, max);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMax = Math.max(1, getIntent().getIntExtra(MAX, 1));
        mCellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(12), dp(6), dp(12), dp(6));
        mTitle = new TextView(this);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mConfirm = new Button(this);
        mConfirm.setText("确定");
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(PHOTOS, new ArrayList<>(mChosen));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        bar.addView(mConfirm);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImages.get(position);
                if (mChosen.contains(path)) {
                    mChosen.remove(path);
                } else if (mChosen.size() < mMax) {
                    mChosen.add(path);
                } else {
                    Toast.makeText(GalleryActivity.this, "最多选择" + mMax + "张", Toast.LENGTH_SHORT).show();
                }
                showChosen();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showChosen();
    }

    /** the device's images, newest first, then the images in this app's Pictures folder */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    mImages.add(path);
                }
            }
            cursor.close();
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                        && !mImages.contains(file.getAbsolutePath())) {
                    mImages.add(file.getAbsolutePath());
                }
            }
        }
    }

    private void showChosen() {
        mTitle.setText(mImages.isEmpty() ? "没有图片" : "选择图片 " + mChosen.size() + "/" + mMax);
        mConfirm.setEnabled(!mChosen.isEmpty());
        mAdapter.notifyDataSetChanged();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(GalleryActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
                SimpleDraweeView image = new SimpleDraweeView(GalleryActivity.this);
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView mark = new TextView(GalleryActivity.this);
                mark.setText("✓");
                mark.setTextColor(Color.WHITE);
                mark.setGravity(Gravity.CENTER);
                mark.setBackgroundColor(0xFF2E9E4F);
                cell.addView(mark, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.TOP | Gravity.END));
            }
            String path = mImages.get(position);
            SimpleDraweeView image = (SimpleDraweeView) cell.getChildAt(0);
            if (!path.equals(image.getTag())) {
                image.setTag(path);
                image.setController(Fresco.newDraweeControllerBuilder()
                        .setOldController(image.getController())
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                                .setResizeOptions(new ResizeOptions(mCellSize, mCellSize)).build())
                        .build());
            }
            boolean chosen = mChosen.contains(path);
            cell.getChildAt(1).setVisibility(chosen ? View.VISIBLE : View.GONE);
            cell.setForeground(chosen ? new ColorDrawable(0x552E9E4F) : null);
            return cell;
        }
    }
}
