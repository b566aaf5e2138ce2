/*
 * Loads the intent's url extra in a WebView with JavaScript on, keeps followed links inside it,
 * and lets the back key step through page history before closing. The title bar stays only when
 * the stored ptype is "4"; leaving the screen resets ptype to "6".
 */
package com.galteria.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.ib_shouye)
	private TextView ib_shouye;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.tv_name_share)
	private TextView tv_name_share;
	@ViewInject(R.id.ll)
	private LinearLayout ll;
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_shopping);
		ViewUtils.inject(this);
		wv = (WebView) findViewById(R.id.wv);
		String url = getIntent().getStringExtra("url");
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(url);
		wv.setWebViewClient(new HelloWebViewClient());
		initListener();
	}

	@Override
	public void initView() {
		
	}
	
	@Override
	public void initListener() {
		// Any other ptype hides the whole bar, so the back button gets a listener only when the
		// bar is shown.
		String ptype = SharedPreferenceUtils.getPtype(this);
		if (!ptype.equals("4")) {
			ll.setVisibility(View.GONE);
		}else {
			ib_shouye.setVisibility(View.INVISIBLE);
			tv_name_share.setText("详情");
			tv_back.setOnClickListener(this);
			
		}
	}

	@Override
	protected void onDestroy() {
		SharedPreferenceUtils.setptypet("6", this);
		wv.destroy();
		super.onDestroy();
	}

	private class HelloWebViewClient extends WebViewClient {
		/**
		 * Loading the URL in the same view and returning true keeps navigation inside this
		 * WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && !wv.canGoBack()) {
			wv.destroy();
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
		}
	}
}
