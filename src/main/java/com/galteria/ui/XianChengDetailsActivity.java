/*
 * Shows the detail of one category, chosen by the cat_id extra that onCreate reads. getData uses
 * that id for two loads at once: a WebView page, and a Volley GET whose JSON fills a header
 * (title, intro, logo image) and a product list. Tapping a list row opens
 * WaiMaiShopGoodsDetailActivity with that row's product_id, taken from listDatas, which the
 * response replaces. The loading dialog is closed in finally after any response, or by the error
 * listener.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.XianChengDetailAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.XianChengDetailEntity;
import com.galteria.galteria2.R;
import com.galteria.view.MListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 精选详情
* */
public class XianChengDetailsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    @ViewInject(R.id.tv_name_share)
    private TextView tv_name_share;
    @ViewInject(R.id.wv_content)
    private MListView list_content;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_intro)
    private TextView tv_intro;
    @ViewInject(R.id.iv_dian)
    private ImageView iv_dian;
    @ViewInject(R.id.wv_contents)
    private WebView wv_contents;

    private RequestQueue requestQueue;
    private Dialog diaogLoad;
    /**
     * Starts as an empty list and is replaced whole by the fastjson result, together with the
     * adapter, so the click handler and the adapter always index the same list.
     */
    private List<XianChengDetailEntity> listDatas;
    private XianChengDetailAdapter adatper;
    /**
     * Set from the intent's cat_id extra and appended directly to both the web page URL and the
     * JSON request URL.
     */
    private String cate_id = "";
    private String shop_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xian_cheng_details);

        ViewUtils.inject(this);

        // The extra key is cat_id, not cate_id, so callers must put the id under that exact key.
        cate_id = getIntent().getStringExtra("cat_id");
        initView();
        initListener();
        getData();
    }

    @Override
    public void initView() {
        ib_shouye.setVisibility(View.INVISIBLE);
        tv_name_share.setText("精选详情");
        requestQueue = Volley.newRequestQueue(this);
        diaogLoad = Loading.getLoding(this);
        listDatas = new ArrayList<>();
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        iv_dian.setOnClickListener(this);
        list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(XianChengDetailsActivity.this,WaiMaiShopGoodsDetailActivity.class);
                // position is used directly as the index into listDatas, which is the adapter's
                // backing list because onResponse sets both together.
                intent.putExtra("product_id",listDatas.get(position).getProduct_id());
                startActivity(intent);
            }
        });
    }

    private void getData() {
        diaogLoad.show();
        // The web page loads on its own; only the Volley response or error listener closes the
        // loading dialog.
        wv_contents.loadUrl(Constant.XIANCHENG_DETAIL_WEB_WIEW+ cate_id);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, Constant.XIANCHENG_DETAIL + cate_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("status") == 200) {
                        // The header and the list are parsed in separate try blocks, so a missing
                        // or malformed detail object still lets the list show, and the reverse.
                        try {
                            JSONObject objectDetail = object.getJSONObject("detail");
                            tv_title.setText(objectDetail.getString("title"));
                            tv_intro.setText(objectDetail.getString("intro"));
                            // The logo field is appended to a fixed attachment base address, and
                            // ImageLoader fetches it asynchronously into iv_head.
                            ImageLoader.getInstance().displayImage("http://shop.example/attachs/" + objectDetail.getString("logo"), iv_head);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONArray listArray = object.getJSONArray("list");
                            listDatas = JSON.parseArray(listArray.toString(), XianChengDetailEntity.class);
                            adatper = new XianChengDetailAdapter(listDatas,XianChengDetailsActivity.this);
                            list_content.setAdapter(adatper);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    // The outer catch takes any Exception, including a body that is not JSON or
                    // that has no integer status.
                    e.printStackTrace();
                } finally {
                    diaogLoad.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                show(getResources().getString(R.string.wait_moment));
                diaogLoad.dismiss();

            }
        }) {

        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
