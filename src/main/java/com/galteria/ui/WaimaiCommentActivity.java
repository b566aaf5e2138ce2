/*
 * Collects a review of an order and uploads it: a star rating, a delivery-time choice from a popup
 * picker, free text and photos picked in ImageDirActivity. order_id comes from the launching
 * intent; photos returned through onActivityResult replace the contents of mList, which also backs
 * the grid adapter. commit sends everything as one multipart POST and, on status 200, sends a
 * "say" broadcast and closes the screen.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.MainAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.Photo;
import com.galteria.galteria2.R;
import com.galteria.pickerview.OptionsPopupWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaimaiCommentActivity extends BaseActivity implements
		View.OnClickListener {
	private String order_id;

	@ViewInject(R.id.rb_score)
	private RatingBar rb_score;
	@ViewInject(R.id.tv_send_time)
	private TextView tv_send_time;
	private OptionsPopupWindow timeWindow;
	private ArrayList<String> timeWindowItems;
	private String[] times = new String[] { "10分钟以内", "20分钟以内", "40分钟以内",
			"一小时以上" };
	/**
	 * 0 means no time chosen; the picker listener stores the index plus one, so the first entry
	 * becomes 1 and the last becomes 4.
	 */
	private Integer speed = 0;
	@ViewInject(R.id.tv_commit)
	private TextView tv_commit;
	@ViewInject(R.id.tv_image_choice)
	private TextView tv_image_choice;
	@ViewInject(R.id.gv_camera_images)
	private GridView gv_camera_images;
	private ArrayList<Photo> mList;
	private MainAdapter mAdapter;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	private Dialog dialog;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	private List<ImageView> imageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waimai_comment);
		ViewUtils.inject(this);
		order_id = getIntent().getStringExtra("order_id");
		initView();
		initListener();

	}

	@Override
	public void initView() {
		mList = new ArrayList<Photo>();
		dialog = Loading.getLoding(this);
		tv_name_share.setText("添加点评");
		timeWindow = new OptionsPopupWindow(this);
		timeWindowItems = new ArrayList<String>();
		for (int j = 0; j < times.length; j++) {
			timeWindowItems.add(times[j]);
		}
		if (timeWindowItems != null) {
			timeWindow.setPicker(timeWindowItems);
			// Only preselects the first row; speed stays 0 until the user confirms a choice.
			timeWindow.setSelectOptions(0);
		}
		mAdapter = new MainAdapter(this, mList);
		gv_camera_images.setAdapter(mAdapter);
	}

	@Override
	public void initListener() {
		tv_image_choice.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		tv_send_time.setOnClickListener(this);
		timeWindow
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int options2,
							int options3) {
						tv_send_time.setText(timeWindowItems.get(options1)
								.toString());
						speed = options1 + 1;

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			commit();
			break;
		case R.id.tv_back:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.tv_send_time:
			timeWindow.showAtLocation(tv_send_time, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tv_image_choice:
			Intent intents = new Intent(this, ImageDirActivity.class);
			// The current selection goes out under the same extra key that onActivityResult reads
			// back.
			intents.putExtra("com.github.yanglw.selectimages.PHOTO_LIST", mList);
			startActivityForResult(intents, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a multipart body with one file field per selected photo plus count, uid, order_id,
	 * score (the rating bar's progress), speed and trimmed text. The server's msg is shown
	 * whatever the status; only status 200 triggers the broadcast and finish(), and the dialog is
	 * dismissed on every path.
	 */
	private void commit() {
		dialog.show();
		dialog.show();
		List<File> fils = new ArrayList<File>();
		for (int i = 0; i < mList.size(); i++) {
			fils.add(new File(mList.get(i).path));
		}

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);

		RequestParams params = new RequestParams();
		for (int i = 0; i < mList.size(); i++) {
			// Field names run photos[0] to photos[n-1], and count below sends n.
			params.addBodyParameter("photos[" + i + "]", new File(mList.get(i).path));

			fils.add(new File(mList.get(i).path));
		}
		params.addBodyParameter("uid", getUid());
		params.addBodyParameter("count",mList.size()+"");
		params.addBodyParameter("order_id", order_id);
		params.addBodyParameter("score", ""  + rb_score.getProgress());
		params.addBodyParameter("speed", "" + speed);
		params.addBodyParameter("contents", et_content.getText().toString()
				.trim());
		http.send(HttpRequest.HttpMethod.POST, Constant.SAY_COMMEN_WAIMAI, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("fils", responseInfo.result);
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							show(object.getString("msg"));
							if (object.getInt("status") == 200) {
								sendBroadcast(new Intent("say"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						WaimaiCommentActivity.this.show(getResources()
								.getString(R.string.wait_moment));
						dialog.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with data replaces the selection; a returned intent without the list
		// clears mList, while cancelling leaves it untouched.
		if (resultCode == RESULT_OK && null != data) {
			ArrayList<Photo> list = data
					.getParcelableArrayListExtra("com.github.yanglw.selectimages.PHOTO_LIST");
			mList.clear();
			if (list != null) {
				mList.addAll(list);
			}
			mAdapter.notifyDataSetChanged();
			Log.e("list", mList.toString());
		}
	}

	/**
	 * Reads the whole file at sdPath into memory and returns it hex-encoded via byte2hex; any
	 * exception, such as a missing file, makes it return null.
	 */
	public String SaveImage(String sdPath) {
		String file = null;
		try {

			File imageFile = new File(sdPath);
			FileInputStream fis;
			fis = new FileInputStream(imageFile);
			byte[] bytes = new byte[fis.available()];

			fis.read(bytes);

			file = byte2hex(bytes);

			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	/**
	 * Each byte is masked with 0xFF so negative bytes map to 0–255, then padded to two hex digits:
	 * byte -1 gives "ff", byte 10 gives "a" padded to "0a", so the output is twice the input
	 * length.
	 */
	public static String byte2hex(byte[] b)
	{
		StringBuffer sb = new StringBuffer();
		String tmp = "";
		for (int n = 0; n < b.length; n++)
		{
			// 整数转成十六进制表示
			tmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (tmp.length() == 1)
			{
				sb.append("0" + tmp);
			}
			else
			{
				sb.append(tmp);
			}
		}

		return sb.toString();

	}
}
