/*
 * Lets the user pick an image, copies it into the cache as a file, previews it, and on commit
 * uploads it with the uid as a POST. A status of 200 in the JSON answer sends the head broadcast,
 * returns RESULT_OK and closes the screen; any other status shows the server's msg and keeps the
 * user here. A loading dialog covers the upload and is dismissed on success, parse failure and
 * network failure.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像: pick a picture, upload it, and tell SettingActivity with RESULT_OK.
 */
public class ChangeHeadImageActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.tv_choice)
	private TextView tv_choice;
	@ViewInject(R.id.tv_commit)
	private TextView tv_commit;

	/**
	 * Null until a picked image is copied; commit refuses to upload while it is null.
	 */
	private File headFile;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_head_image);
		ViewUtils.inject(this);
		initView();
		initListener();
	}

	@Override
	public void initView() {
		tv_name_share.setText("上传头像");
		dialog = Loading.getLoding(this);
	}

	@Override
	public void initListener() {
		tv_back.setOnClickListener(this);
		tv_choice.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_choice:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_commit:
			if (headFile == null) {
				show("请选择图片");
			} else {
				upload();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a URI, leaves any earlier image untouched.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			// 把选中的图片复制成文件再上传
			File file = new File(getCacheDir(), "head.jpg");
			// Each pick overwrites the same head.jpg, so only the newest choice is kept and
			// uploaded.
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				// Copies in 8192-byte blocks until read returns -1 at the end of the stream.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
				headFile = file;
				// decodeFile returns null for data it cannot decode, which clears the preview
				// rather than throwing.
				iv_head.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			} catch (IOException e) {
				show("图片读取失败");
			}
		}
	}

	/**
	 * 提交头像
	 */
	private void upload() {
		dialog.show();
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", getUid());
		params.addBodyParameter("face", headFile);
		http.send(HttpRequest.HttpMethod.POST, Constant.SEND_HEAD_IMAGE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log("faces", responseInfo.result);
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// msg is shown for every parsed answer, success or not; if it is
							// missing, getString throws and control jumps to the catch.
							show(object.getString("msg"));
							// Only status 200 counts as success; any other status leaves the
							// screen open so the user can try again.
							if (object.getInt("status") == 200) {
								sendBroadcast(new Intent("head"));
								setResult(RESULT_OK);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The dialog is dismissed whether parsing worked or threw.
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows a generic wait message, not the server's text.
						show(getResources().getString(R.string.wait_moment));
						dialog.dismiss();
					}
				});
	}

}
