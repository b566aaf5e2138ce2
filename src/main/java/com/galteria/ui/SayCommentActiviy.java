/*
 * Collects a comment on one shop, which arrives as the Serializable "shop" extra and fills the
 * header. Four row labels each open a shared dialog of five radio buttons; the chosen score is
 * stored in mapValue under that row's key and shown on the label. Photos are picked in
 * ImageDirActivity, and the returned list replaces mList, which also feeds the grid adapter and
 * the size label. Submitting posts a multipart form with the photos, scores and text. On status
 * 200 it broadcasts a "say" Intent and finishes.
 */
package com.galteria.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galteria.Constants.Loading;
import com.galteria.adapter.MainAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.KtvShouYeEntity;
import com.galteria.entity.Photo;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.view.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加评论描述界面
 */
public class SayCommentActiviy extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Sub-score per row: keys 1 to 4 match tv_one to tv_four, and values 1 to 5 match rb_one to
     * rb_five. initMap seeds every key with 1, so the dialog always has a stored value to
     * highlight.
     */
    private Map<Integer, Integer> mapValue;

    private TextView tv_one;

    private TextView tv_two;

    private TextView tv_three;

    private TextView tv_four;

    @ViewInject(R.id.tv_size)
    private TextView tv_size;

    /**
     * Photos currently chosen for upload. The same list object is given to MainAdapter, so it is
     * changed in place and never reassigned.
     */
    private ArrayList<Photo> mList;

    @ViewInject(R.id.rb_score)
    private RatingBar rb_score;

    /**
     * Radio group inside dialog_view, not in the activity layout; its five buttons pick the score
     * for the row held in position.
     */
    private RadioGroup rb_dialog;

    private RadioButton rb_one;

    private RadioButton rb_two;

    private RadioButton rb_three;

    private RadioButton rb_four;

    private RadioButton rb_five;

    private MainAdapter mAdapter;

    @ViewInject(R.id.ll_get_image)
    private LinearLayout ll_get_image;

    /**
     * Score picker; it reuses dialog_view each time it opens.
     */
    private AlertDialog dialog;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;// 店铺名称

    @ViewInject(R.id.tv_addr)
    private TextView tv_addr;// 店铺地址

    @ViewInject(R.id.tv_distance)
    private TextView tv_distance;// 店铺距离

    @ViewInject(R.id.tv_comment_count)
    private TextView tv_comment_count;// 评论人数

    @ViewInject(R.id.iv_head)
    private ImageView iv_head;// 头像

    private MyGridView gv_camera_images;

    private View dialog_view;

    /**
     * Row (1 to 4) whose score the picker is editing; the row's click sets it before dialogShow
     * runs.
     */
    private int position = 1;

    /**
     * Score most recently read from or written to mapValue for position.
     */
    private int value = 1;

    private Button bt_commit_comment;

    private EditText et_content;

    /**
     * Loading dialog shown while the comment upload is in flight.
     */
    private Dialog dialogs;

    private KtvShouYeEntity entity;

    String shop_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_say_comment_activiy);
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.menu_add);
        // Fills the @ViewInject fields. It must run after setContentView and before setData and
        // initListener read those views.
        ViewUtils.inject(this);
        // setData and commitComment both dereference this entity, so the launching Intent must
        // carry the "shop" extra.
        entity = (KtvShouYeEntity) getIntent().getSerializableExtra("shop");
        initView();
        initListener();
        setData();
    }

    /**
     * 设置头部
     */
    private void setData() {
        ImageLoader.getInstance().displayImage(entity.getPhoto(), iv_head);
        tv_name.setText(entity.getShop_name());
        shop_id = entity.getShop_id();
        tv_addr.setText("地址：" + entity.getShop_name());
        tv_comment_count.setText(entity.getComment_count());
    }

    @Override
    public void initView() {
        mList = new ArrayList<Photo>();

        dialog = new AlertDialog.Builder(this).create();

        dialogs = Loading.getLoding(this);

        // Inflated once with no parent; dialogShow sets it as the dialog's content each time the
        // dialog opens.
        dialog_view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.say_comments_dialog_layout, null);
        rb_dialog = (RadioGroup) dialog_view.findViewById(R.id.rg_group);

        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_four = (TextView) findViewById(R.id.tv_four);

        rb_one = (RadioButton) dialog_view.findViewById(R.id.rb_one);
        rb_two = (RadioButton) dialog_view.findViewById(R.id.rb_two);
        rb_three = (RadioButton) dialog_view.findViewById(R.id.rb_three);
        rb_four = (RadioButton) dialog_view.findViewById(R.id.rb_four);
        rb_five = (RadioButton) dialog_view.findViewById(R.id.rb_five);

        bt_commit_comment = (Button) findViewById(R.id.bt_commit_comment);
        et_content = (EditText) findViewById(R.id.et_content);

        gv_camera_images = (MyGridView) findViewById(R.id.gv_camera_images);
        ImageView iBtnAdd = (ImageView)gv_camera_images.getChildAt(0);
        // The adapter and the activity share mList, so onActivityResult only needs
        // notifyDataSetChanged after editing it.
        mAdapter = new MainAdapter(this, mList);
        gv_camera_images.setAdapter(mAdapter);

        mapValue = new HashMap<Integer, Integer>();
        initMap();

    }

    private Bitmap yaSuo(Bitmap photoImage) {
        if(photoImage.getWidth()<600)
        {
            float sx = 600/photoImage.getWidth();
            float sy = 600/photoImage.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy);
            photoImage = Bitmap.createBitmap(photoImage, 0, 0, photoImage.getWidth(), photoImage.getHeight(),matrix, true);
            
        }
        return photoImage;
    }

    private void initMap() {
        mapValue.put(1, 1);
        mapValue.put(2, 1);
        mapValue.put(3, 1);
        mapValue.put(4, 1);
    }

    @Override
    public void initListener() {

        rb_dialog.setOnCheckedChangeListener(this);

        tv_one.setOnClickListener(this);
        tv_two.setOnClickListener(this);
        tv_three.setOnClickListener(this);
        tv_four.setOnClickListener(this);

        ll_get_image.setOnClickListener(this);

        bt_commit_comment.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Each row click records which row is being edited and its stored score, then opens the
        // picker. The four cases differ only in the key.
        case R.id.tv_one:
            position = 1;
            value = mapValue.get(1);
            dialogShow();
            break;
        case R.id.tv_two:
            position = 2;
            value = mapValue.get(2);
            dialogShow();
            break;
        case R.id.tv_three:
            position = 3;
            value = mapValue.get(3);
            dialogShow();
            break;
        case R.id.tv_four:
            position = 4;
            value = mapValue.get(4);
            dialogShow();
            break;
        case R.id.ll_get_image:
            // The current selection goes to the picker under the same extra key that results come
            // back in. Request code 1 is not checked in onActivityResult.
            Intent intent = new Intent(this, ImageDirActivity.class);
            intent.putExtra("com.github.yanglw.selectimages.PHOTO_LIST", mList);

            startActivityForResult(intent, 1);
            break;
        case R.id.bt_commit_comment:
            // Fewer than 10 characters of text stop the upload before any request is made.
            if(et_content.getText().toString().length()<10)
            {
                show("评论内容最少十个字哦");
            }
            else
            {
                commitComment();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 提交评论
     */
    private void commitComment() {
        // Photos are attached as multipart files named photos[0], photos[1] and so on, and count
        // tells the server how many there are; two photos give photos[0], photos[1] and count "2".
        dialogs.show();
        List<File> fils = new ArrayList<File>();
        for (int i = 0; i < mList.size(); i++) {
            fils.add(new File(mList.get(i).path));
        }
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 keeps any cached response from being reused for this POST.
        http.configCurrentHttpCacheExpiry(0);
        RequestParams params = new RequestParams();
        for (int i = 0; i < mList.size(); i++) {
            params.addBodyParameter("photos[" + i + "]", new File(
                    mList.get(i).path));
            fils.add(new File(mList.get(i).path));
        }
        Log.e("action", "ddd  " + entity.getShop_id());

        params.addBodyParameter("uid", getUid());
        params.addBodyParameter("shop_id", entity.getShop_id());
        // score is the RatingBar's progress. d1, d2, d3 and cost send the row labels' displayed
        // text, such as "4分", rather than the numbers in mapValue.
        params.addBodyParameter("score", "" + rb_score.getProgress());
        params.addBodyParameter("d1", tv_one.getText().toString().trim());
        params.addBodyParameter("d2", tv_two.getText().toString().trim());
        params.addBodyParameter("d3", tv_three.getText().toString().trim());
        params.addBodyParameter("cost", tv_four.getText().toString().trim());
        params.addBodyParameter("count", "" + mList.size());
        params.addBodyParameter("contents", et_content.getText().toString());
        http.send(HttpRequest.HttpMethod.POST, "http://api.example"
                + "/index.php?g=app&m=city&a=addpinglunforandroid", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("fils", responseInfo.result);
                        try {
                            String json = responseInfo.result;
                            JSONObject object = new JSONObject(json);
                            // Status 200 shows the server message, broadcasts an Intent with
                            // action "say" for receivers elsewhere, and closes the screen. Any
                            // other status shows the generic wait_moment text. The loading dialog
                            // closes in finally either way.
                            if (object.getInt("status") == 200) {

                                show(object.getString("msg"));
                                sendBroadcast(new Intent("say"));
                                finish();

                            } else {
                                show(getResources().getString(
                                        R.string.wait_moment));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dialogs.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        show(getResources().getString(R.string.wait_moment));
                        dialogs.dismiss();
                    }
                });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.rb_one:
            value = 1;
            setOne();
            putMapValue(position, value);
            break;
        case R.id.rb_two:
            value = 2;
            setTwo();
            putMapValue(position, value);
            break;
        case R.id.rb_three:
            value = 3;
            setThree();
            putMapValue(position, value);
            break;
        case R.id.rb_four:
            value = 4;
            setFour();
            putMapValue(position, value);
            break;
        case R.id.rb_five:
            value = 5;
            setFive();
            putMapValue(position, value);
            break;
        default:
            break;
        }
        dialog.dismiss();
    }

    /**
     * Stores the score and updates that row's label. For example, postion 2 with value 4 makes
     * mapValue hold 2=4 and tv_two read "4分". Positions outside 1 to 4 are stored, but no label
     * changes.
     */
    private void putMapValue(int postion, int value) {
        mapValue.put(postion, value);
        switch (postion) {
        case 1:
            tv_one.setText(value + "分");
            break;
        case 2:
            tv_two.setText(value + "分");
            break;
        case 3:
            tv_three.setText(value + "分");
            break;
        case 4:
            tv_four.setText(value + "分");
            break;

        default:
            break;
        }
        Log.e("rag", mapValue.toString());
    }

    /**
     * 显示分数的一些情况
     */
    private void dialogShow() {
        // Clearing first lets a tap on the already selected score fire a change again. The -1
        // callback it triggers only dismisses the dialog, which is not yet shown.
        rb_dialog.clearCheck();
        dialog.show();
        // Content is set after show() because an AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        dialog.setContentView(dialog_view);
        value = mapValue.get(position);
        // Highlights the button that matches the row's stored score.
        showBackGround(value);
    }

    /**
     * Values other than 1 to 5 leave the backgrounds as they were.
     */
    private void showBackGround(int value) {
        switch (value) {
        case 1:
            setOne();
            break;
        case 2:
            setTwo();
            break;
        case 3:
            setThree();
            break;
        case 4:
            setFour();
            break;
        case 5:
            setFive();
            break;

        default:
            break;
        }
    }

    /**
     * Each of the five setters gives one radio button the highlight drawable and the other four a
     * white background, so exactly one is highlighted after any call.
     */
    private void setFive() {
        rb_five.setBackgroundResource(R.drawable.comment_say_dialog_layout);
        rb_four.setBackgroundResource(R.color.white);
        rb_three.setBackgroundResource(R.color.white);
        rb_one.setBackgroundResource(R.color.white);
        rb_two.setBackgroundResource(R.color.white);
    }

    private void setFour() {
        rb_four.setBackgroundResource(R.drawable.comment_say_dialog_layout);
        rb_two.setBackgroundResource(R.color.white);
        rb_three.setBackgroundResource(R.color.white);
        rb_one.setBackgroundResource(R.color.white);
        rb_five.setBackgroundResource(R.color.white);
    }

    private void setThree() {
        rb_three.setBackgroundResource(R.drawable.comment_say_dialog_layout);
        rb_four.setBackgroundResource(R.color.white);
        rb_one.setBackgroundResource(R.color.white);
        rb_five.setBackgroundResource(R.color.white);
        rb_two.setBackgroundResource(R.color.white);
    }

    private void setTwo() {
        rb_two.setBackgroundResource(R.drawable.comment_say_dialog_layout);
        rb_one.setBackgroundResource(R.color.white);
        rb_three.setBackgroundResource(R.color.white);
        rb_four.setBackgroundResource(R.color.white);
        rb_five.setBackgroundResource(R.color.white);
    }

    private void setOne() {
        rb_one.setBackgroundResource(R.drawable.comment_say_dialog_layout);
        rb_two.setBackgroundResource(R.color.white);
        rb_three.setBackgroundResource(R.color.white);
        rb_five.setBackgroundResource(R.color.white);
        rb_four.setBackgroundResource(R.color.white);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data replaces the selection; a cancel keeps the earlier photos. A
        // null list in the result clears the selection.
        if (resultCode == Activity.RESULT_OK && null != data) {

            ArrayList<Photo> list = data
                    .getParcelableArrayListExtra("com.github.yanglw.selectimages.PHOTO_LIST");

            mList.clear();
            if (null != list) {
                mList.addAll(list);
            }
            // The label is rebuilt from the files on disk each time the selection changes.
            tv_size.setText("当前上传文件的大小为" + getSize(mList) + "MB");
            mAdapter.notifyDataSetChanged();
            Log.e("list", mList.toString());

        }
    }
    /**
     * Sums FileInputStream.available() for each photo path and treats it as the byte count. A file
     * that cannot be opened is skipped after the error is printed. The int total goes to
     * toMegabytes as a string.
     */
    private String getSize(List<Photo> fils) {
        int size = 0;
        for (int i = 0; i < fils.size(); i++) {
            File dF = new File(fils.get(i).path);
            try {
                FileInputStream fis = new FileInputStream(dF);
                size += fis.available();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toMegabytes("" + size);
    }

    /**
     * Parses the byte string, divides by 1024 twice and rounds half up to three decimals. For
     * "2000000" this gives 1953.125, then 1.9073486, which rounds to 1.907. Non-numeric input
     * makes parseFloat throw NumberFormatException.
     */
    public static String toMegabytes(String bytes) {
        float megabytes = new BigDecimal((Float.parseFloat(bytes) / 1024) / 1024).setScale(
                3, BigDecimal.ROUND_HALF_UP).floatValue();
        return "" + megabytes;
    }

}
