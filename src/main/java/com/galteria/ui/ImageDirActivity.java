/*
 * Lets the user pick images from the device, grouped by media-store bucket, with the count capped
 * at Constan.MAX_SIZE. onCreate copies the starting selection into checked, builds both adapters,
 * then loads images once read permission is held or granted. loadImages fills dirs and dirPhotos
 * from one newest-first query. Tapping a folder points photos at that folder's list and swaps the
 * list view for the grid; tapping a cell toggles a Photo in checked. Both adapters read these
 * fields directly, so each change is followed by notifyDataSetChanged, and commit returns checked
 * as the result.
 */
package com.galteria.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galteria.Constants.Constan;
import com.galteria.base.BaseActivity;
import com.galteria.entity.Dir;
import com.galteria.entity.Photo;
import com.galteria.galteria2.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片: the phone's image folders, then the pictures of one folder. The chosen pictures go
 * back as an ArrayList&lt;Photo&gt; under PHOTO_LIST; the list passed in under the same key is the
 * starting selection.
 */
public class ImageDirActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The same key is read in onCreate and written in onClick, so a caller can pass a previous
     * result back in to keep that selection.
     */
    public static final String PHOTO_LIST = "com.github.yanglw.selectimages.PHOTO_LIST";

    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.tv_commit)
    private TextView tv_commit;
    @ViewInject(R.id.lv_dirs)
    private ListView lv_dirs;
    @ViewInject(R.id.gv_photos)
    private GridView gv_photos;

    /**
     * The selection in tap order; indexOf matches entries by path, and a tap adds a path only when
     * indexOf finds none.
     */
    private ArrayList<Photo> checked;
    /**
     * One Dir per bucket, in the order buckets first appear in the newest-first query, so the
     * folder holding the latest image comes first.
     */
    private List<Dir> dirs = new ArrayList<Dir>();
    /**
     * Bucket id to that bucket's image paths, newest first; entries are looked up by the id stored
     * in each Dir.
     */
    private Map<String, List<String>> dirPhotos = new LinkedHashMap<String, List<String>>();
    /**
     * The list the grid shows; it starts empty, so the grid has no cells until a folder is tapped.
     */
    private List<String> photos = new ArrayList<String>();
    private DirAdapter dirAdapter;
    private PhotoAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_dir);
        ViewUtils.inject(this);
        // 复制一份, so the caller's own list changes only through the result
        checked = new ArrayList<Photo>();
        // This is null when the caller passed no extra, and then the selection starts empty.
        ArrayList<Photo> old = getIntent().getParcelableArrayListExtra(PHOTO_LIST);
        if (old != null) {
            checked.addAll(old);
        }
        // initView must run before loadImages, because loadImages calls
        // dirAdapter.notifyDataSetChanged and initView creates dirAdapter.
        initView();
        initListener();
        // API 33 and later use READ_MEDIA_IMAGES, and older releases use READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // The answer arrives in onRequestPermissionsResult, which loads the images only if
            // access is granted.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which Android sends when the request is interrupted, is treated
        // as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            show("没有读取图片的权限");
        }
    }

    @Override
    public void initView() {
        tv_name_share.setText("选择图片");
        dirAdapter = new DirAdapter();
        lv_dirs.setAdapter(dirAdapter);
        photoAdapter = new PhotoAdapter();
        gv_photos.setAdapter(photoAdapter);
        // Shows the size of the starting selection before any tap.
        showCount();
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        lv_dirs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dir dir = dirs.get(position);
                // photos now refers to the same list object held in dirPhotos, so the grid shows
                // exactly that bucket's paths.
                photos = dirPhotos.get(dir.id);
                tv_name_share.setText(dir.name);
                photoAdapter.notifyDataSetChanged();
                // This swap is reversed by onBackPressed.
                lv_dirs.setVisibility(View.GONE);
                gv_photos.setVisibility(View.VISIBLE);
            }
        });
        gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                // A chosen path is always removed, even at the limit, because that branch is
                // tested first. An unchosen path is added only while checked holds fewer than
                // MAX_SIZE entries; otherwise only the limit message is shown.
                int index = indexOf(path);
                if (index >= 0) {
                    checked.remove(index);
                } else if (checked.size() >= Constan.MAX_SIZE) {
                    show("最多选择" + Constan.MAX_SIZE + "张图片");
                } else {
                    // The new Photo carries only its path.
                    Photo photo = new Photo();
                    photo.path = path;
                    checked.add(photo);
                }
                // Redraws the grid so borders match checked, and updates the counter.
                photoAdapter.notifyDataSetChanged();
                showCount();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:
                Intent data = new Intent();
                // Returns the incoming photos plus this screen's changes.
                data.putParcelableArrayListExtra(PHOTO_LIST, checked);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 在图片页时返回文件夹列表
        if (gv_photos.getVisibility() == View.VISIBLE) {
            gv_photos.setVisibility(View.GONE);
            lv_dirs.setVisibility(View.VISIBLE);
            // Restores the title that the folder tap replaced with the folder name.
            tv_name_share.setText("选择图片");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 按文件夹读取手机里的图片, newest first
     */
    private void loadImages() {
        // The order of these columns matters, because the loop reads them by index: 0 is the path,
        // 1 the bucket id, 2 the bucket name.
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // With no selection every external image is returned, sorted by DATE_MODIFIED with the
        // newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves both lists empty, so the folder list shows no rows.
        if (cursor == null) {
            return;
        }
        Map<String, Dir> dirMap = new LinkedHashMap<String, Dir>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            String bucketId = cursor.getString(1);
            // The first row of a bucket creates its Dir. Rows come newest first, so dir.path is
            // the newest image and serves as the folder thumbnail. For rows a (bucket X), b (Y), c
            // (X), this gives X with length 2 and cover a, Y with length 1 and cover b, and
            // dirPhotos X=[a,c], Y=[b].
            Dir dir = dirMap.get(bucketId);
            if (dir == null) {
                dir = new Dir();
                dir.id = bucketId;
                dir.name = cursor.getString(2);
                dir.path = path;
                dirMap.put(bucketId, dir);
                dirPhotos.put(bucketId, new ArrayList<String>());
            }
            dir.length++;
            dirPhotos.get(bucketId).add(path);
        }
        cursor.close();
        // dirMap's values come out in first-seen order, which becomes the row order of the list.
        dirs.addAll(dirMap.values());
        dirAdapter.notifyDataSetChanged();
    }

    /**
     * A linear scan by path equality; PhotoAdapter calls it for every cell it binds.
     */
    private int indexOf(String path) {
        for (int i = 0; i < checked.size(); i++) {
            if (path.equals(checked.get(i).path)) {
                return i;
            }
        }
        return -1;
    }

    private void showCount() {
        tv_commit.setText("完成(" + checked.size() + "/" + Constan.MAX_SIZE + ")");
    }

    private int dp(int value) {
        // Converts dp to pixels, truncating: 64 at density 2.0 gives 128 px, and 10 at density 1.5
        // gives 15 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    class DirAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dirs.size();
        }

        @Override
        public Object getItem(int position) {
            return dirs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is assumed to be one this adapter built, with the ImageView as child
            // 0 and the TextView as child 1.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(ImageDirActivity.this);
                row.setPadding(dp(10), dp(6), dp(10), dp(6));
                ImageView iv = new ImageView(ImageDirActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(iv, new LinearLayout.LayoutParams(dp(64), dp(64)));
                TextView tv = new TextView(ImageDirActivity.this);
                tv.setPadding(dp(12), 0, 0, 0);
                tv.setTextSize(16);
                tv.setTextColor(0xFF333333);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                // Width 0 with weight 1 lets the text take all the width left after the 64 dp
                // thumbnail.
                row.addView(tv, new LinearLayout.LayoutParams(0, dp(64), 1));
            }
            Dir dir = dirs.get(position);
            ImageLoader.getInstance().displayImage("file://" + dir.path, (ImageView) row.getChildAt(0));
            ((TextView) row.getChildAt(1)).setText(dir.name + "（" + dir.length + "）");
            return row;
        }
    }

    class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                iv = new ImageView(ImageDirActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each cell is 100 dp tall and as wide as its grid column.
                iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(100)));
            }
            String path = photos.get(position);
            ImageLoader.getInstance().displayImage("file://" + path, iv);
            // 选中的图片加一圈边框
            int border = indexOf(path) >= 0 ? dp(4) : 0;
            // The padding insets the image so the coloured background shows around it as a frame.
            // Unchosen cells reset padding and background to clear any frame left on a recycled
            // view.
            iv.setPadding(border, border, border, border);
            iv.setBackgroundColor(border > 0 ? 0xFFFF5722 : Color.TRANSPARENT);
            return iv;
        }
    }
}
