/*
 * Shows an order form for one item, lets the user step the quantity, and submits the order. The
 * unit price ("tuan_price"), the original price, the name, the phone and the id all come from the
 * launching intent. The total is kept equal to the unit price times the quantity shown in
 * tv_count. Submitting sends a Volley GET built from the stored uid, the item id, the quantity and
 * a mapped stored type. On status 200 it opens OrderSureActicity for a result, and a RESULT_OK
 * coming back closes this screen as well.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.base.BaseActivity;
import com.galteria.galteria2.R;
import com.galteria.utils.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 提交订单 */
public class CommitOrderActivity extends BaseActivity implements
View.OnClickListener {

	private TextView tv_order_name;
	private TextView btn_back;
	private TextView tv_order_price;
	private TextView tv_count;
	private TextView tv_order_orginal_orice;
	private TextView tv_add;
	private TextView tv_jian;
	private String price;
	private String tuan_price;
	private String tell_phone;
	private String shop_names;
	private String tuan_id;
	private float price_one = 10;
	/**
	 * Order total: set from tuan_price in onCreate, recomputed on each quantity step, and passed
	 * on as "sumprice".
	 */
	private float sum_money = 1;
	private TextView tv_order_fen;
	private TextView tv_order_count_money;
	private Button bt_commit_order;
	private TextView tv_phone;
	/**
	 * Quantity shown in tv_count; onClick keeps it between 1 and 99.
	 */
	private int count = 1;
	private Dialog dialog;
	private String uid;
	private String url;
	private String goods_id;
	private String pctype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_order);
		initView();
		initListener();
		/** 获取带过来的参数 */
		Intent intent = getIntent();
		price = intent.getStringExtra("price");
		tuan_price = intent.getStringExtra("tuan_price");
		// tuan_price must be present and numeric, or parseFloat throws and the screen fails to
		// start.
		sum_money = Float.parseFloat(intent.getStringExtra("tuan_price"));
		tell_phone = intent.getStringExtra("tell_phone");
		shop_names = intent.getStringExtra("shop_names");
		tuan_id = intent.getStringExtra("tuan_id");
		// Runs after the extras are read, since it writes them into the views and parses
		// tuan_price.
		initData();
	}

	public void initView() {
		uid = SharedPreferenceUtils.getUid(this);
		dialog = Loading.getLoding(this);
		tv_order_name = (TextView) findViewById(R.id.tv_order_name);
		btn_back = (TextView) findViewById(R.id.btn_back);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_jian = (TextView) findViewById(R.id.tv_jian);
		tv_order_orginal_orice = (TextView) findViewById(R.id.tv_order_orginal_orice);
		tv_order_fen = (TextView) findViewById(R.id.tv_order_fen);
		tv_order_count_money = (TextView) findViewById(R.id.tv_order_count_money);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_add = (TextView) findViewById(R.id.tv_add);
		bt_commit_order = (Button) findViewById(R.id.bt_commit_order);
	}

	public void initListener() {
		btn_back.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		tv_jian.setOnClickListener(this);
		bt_commit_order.setOnClickListener(this);
	}

	private void initData() {
		tv_count.setText(count + "");
		tv_order_name.setText(shop_names);
		tv_order_orginal_orice.setText("单价：" + price + "币");
		// 添加删除线
		tv_order_orginal_orice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// 抗锯齿
		tv_order_orginal_orice.getPaint().setAntiAlias(true);
		tv_order_price.setText(tuan_price);
		String phone = SharedPreferenceUtils.getUserInfoINfo(this)
				.getAccount();
		tv_phone.setText(phone);
		// The total is the unit price times the quantity read back from tv_count: tuan_price
		// "12.5" with a count of 1 shows "￥12.5币".
		tv_order_count_money.setText("￥"
				+ (Float.parseFloat(tuan_price) * Integer.parseInt(tv_count
						.getText().toString())) + "币");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.tv_add:
			// Stops at 99: a count of 3 at a unit price of 12.5 becomes 4, giving a total of 50.0.
			if (count != 99) {
				count++;
				tv_count.setText(count + "");
				// The total is recomputed from the text just written, so the display and count
				// stay in step.
				sum_money = Float.parseFloat(tuan_price)
						* Integer.parseInt(tv_count.getText().toString());
				tv_order_count_money.setText("￥" + (sum_money) + "币");
			}

			break;

		case R.id.tv_jian:
			// Stops at 1, so the quantity never reaches zero.
			if (count != 1) {
				count--;
				tv_count.setText(count + "");
				sum_money = Float.parseFloat(tuan_price)
						* Integer.parseInt(tv_count.getText().toString());
				tv_order_count_money.setText("￥" + (sum_money) + "币");
			}
			break;

		case R.id.bt_commit_order:
			commitPayOrder();
			break;
		}
	}

	/** 提交 */
	private void commitPayOrder() {
		dialog.show();
		// With no stored type, the plain order endpoint is used with no actype. Otherwise the
		// stored "0" is sent as actype 1, "1" as 2, and any other value unchanged.
		pctype = SharedPreferenceUtils.getPtype(this);
		if (pctype.equals("")) {
			url = "http://api.example/index.php?g=app&m=city&a=order&uid="
					+ uid + "&tuan_id=" + tuan_id + "&num="
					+ tv_count.getText();
		} else {
			if (pctype.equals("0")) {
				pctype = "1";
			} else if (pctype.equals("1")) {
				pctype = "2";
			}
			url = Constant.SHAN_GOU_BUY_NOW_URL + uid + "&tuan_id=" + tuan_id
					+ "&num=" + tv_count.getText() + "&actype=" + pctype;
		}
		Log.e("url", "commitorder===" + url);
		// Creates a new request queue for each submission.
		RequestQueue queue = Volley.newRequestQueue(this);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						JSONObject object;
						try {
							object = new JSONObject(s);
							// msg is read before the status check, so a reply without msg throws
							// and is caught, and finally still dismisses the dialog.
							String msg = object.getString("msg");
							if (object.getInt("status") == 200) {
								Log.e("urlcommit", s);
								show("下单成功");
								// The tuan_id from the reply hides the field of the same name, and
								// it is this value that is forwarded to the next screen.
								String tuan_id = object.getString("tuan_id");
								Intent intent = new Intent(
										getApplicationContext(),
										OrderSureActicity.class);
								intent.putExtra("price", price);
								// sumprice is put as a float extra and count as an int extra.
								intent.putExtra("sumprice", sum_money);
								intent.putExtra("tuan_price", tuan_price);
								intent.putExtra("tell_phone", tell_phone);
								intent.putExtra("shop_names", shop_names);
								intent.putExtra("tuan_id", tuan_id);
								intent.putExtra("count", count);
								intent.putExtra("tuan_id", tuan_id);
								// The request code is 200, but onActivityResult checks only the
								// result code.
								startActivityForResult(intent, 200);
							} else {
								show(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On a network error the dialog is closed and the generic wait_moment text
						// is shown.
						dialog.dismiss();
						show(getResources().getString(R.string.wait_moment));
					}
				});
		queue.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK closes the form; any other result leaves it open so the user can change
		// the quantity.
		if (resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
