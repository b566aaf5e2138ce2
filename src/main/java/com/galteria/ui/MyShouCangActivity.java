/*
 * Shows the user's saved shops as a paged pull-to-refresh list that is loaded with Volley,
 * searched by keyword through xUtils HttpUtils, and trimmed by a delete request that the adapter
 * starts through a Handler message. The fields page, isFirst and isSearch are shared by every load
 * path: they decide whether a response replaces or extends listDatas, and which request a pull-up
 * repeats. Any reset (pull-down, search click, successful delete, or a "shoucang" broadcast) sets
 * page to 1 and isFirst to true before reloading. initView must run before setData, because
 * loading needs the dialog, the list and uid that it creates.
 */
package com.galteria.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Loading;
import com.galteria.adapter.MyShouCangAdapter;
import com.galteria.base.BaseActivity;
import com.galteria.entity.MyShouCangEntity;
import com.galteria.galteria2.R;
import com.galteria.pullrefreshview.PullToRefreshBase;
import com.galteria.pullrefreshview.PullToRefreshListView;
import com.galteria.utils.SharedPreferenceUtils;
import com.galteria.http.QueuePool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏
 *
 */
public class MyShouCangActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    /**
     * Next page to request: it starts at 1 and goes up by one only after a 200 response is parsed,
     * so two successful loads leave it at 3.
     */
    private int page=1;
    @ViewInject(R.id.lv_shoucang)
    private PullToRefreshListView lv_shoucang;
    /**
     * Bound to the same view id as lv_shoucang; this reference gets the listeners and
     * refresh-complete calls, while lv_shoucang gets the adapter.
     */
    private PullToRefreshListView list_view;
    private Dialog dialog;
    private HttpUtils httpUtils;
    /**
     * Backing list handed to the adapter; the append path mutates it in place so
     * notifyDataSetChanged shows the new rows.
     */
    private List<MyShouCangEntity> listDatas;
    private MyShouCangAdapter adapter;
    private RequestQueue queue;
    private String uid;
    private String token;
    /**
     * True means the next successful response clears the list and binds a new adapter; it is set
     * false after that, so later pages are appended.
     */
    private boolean isFirst=true;
    /**
     * Set by search() and cleared by setData(), so pull-up continues whichever list is on screen.
     */
    private boolean isSearch=false;
    @ViewInject(R.id.ib_shouye)
    private TextView ib_shouye;
    /**
     * Row index taken from the adapter's message; cancleShouCang reads listDatas at this index.
     */
    private int position;
    @ViewInject(R.id.et_word)
    private TextView et_word;
    @ViewInject(R.id.tv_name_share)//title
    private TextView tv_name_share;
    @ViewInject(R.id.tv_search)
    private TextView tv_search;
    MyBroatCateReceiver receiver;


    /**
     * Reloads the list from page 1 when the "shoucang" broadcast arrives, the action registered in
     * initView.
     */
    public class MyBroatCateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            Log.e("shoucang", "ddddd"+action);
            if(action.equals("shoucang")){
                isFirst=true;
                page=1;
                setData();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_right_now_qiang_gou);
        ViewUtils.inject(this);
        // Per-activity queue used for list loads; deletes go through the shared QueuePool queue
        // instead.
        queue = Volley.newRequestQueue(this);
        initView();
        initListener();
        setView();
        setData();

    }

    /**
     * Requests one page of saved shops with uid and page as path segments, then replaces or
     * appends rows depending on isFirst.
     */
    private void setData() {
        // Leaving search mode here makes a later pull-up fetch the plain list instead of search
        // results.
        isSearch=false;
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://shop.example/app/person/collects" + "/uid/" + uid + "/page/"+page , new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                Log.e("shoucang", "ddd==="+s);
                String json=s;
                try {
                    JSONObject object=new JSONObject(json);
                    int status=object.getInt("status");
                    // Any other status skips parsing, so the rows and page stay unchanged and only
                    // the refresh indicators are closed.
                    if(status==200){
                        JSONArray array=object.getJSONArray("shops");
                        // The two arrays are read in parallel: element i of "list" supplies the
                        // favorites_id for shop i, and the loop runs to the length of "shops", so
                        // a shorter "list" throws JSONException into the catch below.
                        JSONArray listArray=object.getJSONArray("list");
                        if(isFirst){

                            if(listDatas.size()>0){
                                listDatas.clear();
                            }
                            for(int i=0;i<array.length();i++){//获取列表列表数据
                                JSONObject obj=array.getJSONObject(i);
                                JSONObject ob=listArray.getJSONObject(i);
                                MyShouCangEntity entity=new MyShouCangEntity();
                                entity.setShop_name(obj.getString("shop_name"));
                                entity.setShop_id(obj.getString("shop_id"));
                                entity.setAddr(obj.getString("addr"));
                                entity.setLogo(obj.getString("photo"));
                                entity.setFavorites_id(ob.getString("favorites_id"));
                                listDatas.add(entity);
                            }
                            // The adapter receives the handler so it can post a delete message
                            // carrying a row index.
                            adapter=new MyShouCangAdapter(listDatas,getApplicationContext(),handler);
                            lv_shoucang.getRefreshableView().setAdapter(adapter);
                            isFirst=false;
                        }else{
                            // Rows are parsed into a temporary list first and then appended in one
                            // addAll before a single notify.
                            List<MyShouCangEntity> listData=new ArrayList<MyShouCangEntity>();
                            for(int i=0;i<array.length();i++){//获取列表列表数据
                                JSONObject obj=array.getJSONObject(i);
                                JSONObject ob=listArray.getJSONObject(i);
                                MyShouCangEntity entity=new MyShouCangEntity();
                                entity.setShop_name(obj.getString("shop_name"));
                                entity.setShop_id(obj.getString("shop_id"));
                                entity.setAddr(obj.getString("addr"));
                                entity.setLogo(obj.getString("logo"));
                                entity.setFavorites_id(ob.getString("favorites_id"));
                                listData.add(entity);
                            }

                            listDatas.addAll(listData);
                            adapter.notifyDataSetChanged();
                        }
                        // Advancing only here means a failed or non-200 load retries the same page
                        // on the next pull-up; after page 1 succeeds, pull-up asks for page 2.
                        page=page+1;

                    }

                    overLoade();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Returning from the catch still runs the finally block, so the dialog closes
                    // and the indicators stop even on malformed JSON.
                    return;
                }finally{
                    dialog.dismiss();
                    overLoade();
                }

            }
        }, new Response.ErrorListener() {

            // Volley failure: page is untouched, so the same request can be repeated by pulling
            // again.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                show(getResources().getString(R.string.wait_moment));
                overLoade();

            }
        });

        queue.add(stringRequest);
    }

    private void setView() {
        tv_name_share.setText("提交订单");
        ib_shouye.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        // Registered here and unregistered in onDestroy; the pair must stay balanced.
        receiver=new MyBroatCateReceiver();
        registerReceiver(receiver, new IntentFilter("shoucang"));
        ib_shouye.setVisibility(View.INVISIBLE);
        // Credentials come from SharedPreferenceUtils; uid is embedded in every load, search and
        // delete URL.
        token=SharedPreferenceUtils.getUserInfoINfo(this).getToken();
        uid=SharedPreferenceUtils.getUid(this);
        list_view=(PullToRefreshListView) findViewById(R.id.lv_shoucang);
        list_view.setPullLoadEnabled(true);
        list_view.setPullRefreshEnabled(true);
        dialog =Loading.getLoding(this);//加载时动画显示
        listDatas=new ArrayList<MyShouCangEntity>();
        // xUtils client with a 3000 ms connection timeout, used only by search().
        httpUtils=new HttpUtils(3000);
        listDatas=new ArrayList<MyShouCangEntity>();

    }

    /**
     * Ends both pull directions regardless of which gesture started the load, so callers need not
     * track it.
     */
    private void overLoade() {
        list_view.onPullUpRefreshComplete();
        list_view.onPullDownRefreshComplete();
    }

    @Override
    public void initListener() {
        tv_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        // Pull-down always reloads the plain list from page 1, even in search mode; pull-up
        // continues the current mode at the current page.
        list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {//下拉刷新 上拉加载的监听
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
                isFirst=true;
                page=1;
                setData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载
                if(isSearch){
                    search();
                }else{
                    setData();
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回
                finish();
                break;
            // Resetting isFirst and page makes the first search response replace the list instead
            // of appending to it.
            case R.id.tv_search:
                isFirst=true;
                page=1;
                search();
                break;
            default:
                break;
        }
    }

    /**
     * The adapter sends msg.what as the row position; the handler stores it and starts the delete
     * request.
     */
    private Handler handler=new Handler(){//删除收藏

        @Override
        public void handleMessage(Message msg) {
            position=msg.what;
            cancleShouCang();
        }

    };

    /**
     * Deletes the saved entry whose favorites_id belongs to listDatas[position]; on success it
     * reloads page 1 so the rows and their indexes match the server again.
     */
    private void cancleShouCang() {
        dialog.show();
        RequestQueue queue = QueuePool.getInstance().getQueue();
        Log.e("obj", listDatas.get(position).getFavorites_id());
        StringRequest request=new StringRequest(Request.Method.GET, "http://shop.example/index.php?g=app&m=person&a=deletecollect"+"&uid="+uid+"&favorites_id="+listDatas.get(position).getFavorites_id(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object=new JSONObject(s);

                    Log.e("obj", "'shanchu   == "+s);
                    int status_code=object.getInt("status");
                    // Only status 200 shows the server message and reloads; other statuses just
                    // close the dialog.
                    if(status_code==200){
                        show(object.getString("msg"));
                        isFirst=true;
                        page=1;
                        setData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                } finally{
                    dialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                show(getResources().getString(R.string.wait_moment));
            }
        });
        queue.add(request);
    }

    /**
     * Searches saved shops by the trimmed keyword, URI-encoded so that "coffee shop" is sent as
     * "coffee%20shop", with page and uid as query parameters; responses are parsed like setData.
     */
    private void search() {
        isSearch=true;
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://shop.example/index.php?g=app&like="+Uri.encode(et_word.getText().toString().trim())+"&page="+page+"&uid="+getUid()+"&a=seacollect&m=person", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("shoucang", responseInfo.result);

                String json=responseInfo.result;
                try {
                    JSONObject object=new JSONObject(json);
                    int status=object.getInt("status");
                    if(status==200){
                        JSONArray array=object.getJSONArray("shops");
                        JSONArray listArray=object.getJSONArray("list");
                        if(isFirst){
                            if(listDatas.size()>0){
                                listDatas.clear();
                            }
                            for(int i=0;i<array.length();i++){//获取列表列表数据
                                JSONObject obj=array.getJSONObject(i);
                                JSONObject ob=listArray.getJSONObject(i);
                                MyShouCangEntity entity=new MyShouCangEntity();
                                entity.setShop_name(obj.getString("shop_name"));
                                entity.setShop_id(obj.getString("shop_id"));
                                entity.setAddr(obj.getString("addr"));
                                entity.setLogo(obj.getString("logo"));
                                entity.setFavorites_id(ob.getString("favorites_id"));
                                listDatas.add(entity);
                            }
                            adapter=new MyShouCangAdapter(listDatas,getApplicationContext(),handler);
                            lv_shoucang.getRefreshableView().setAdapter(adapter);
                            isFirst=false;
                        }else{
                            List<MyShouCangEntity> listData=new ArrayList<MyShouCangEntity>();
                            for(int i=0;i<array.length();i++){//获取列表列表数据
                                JSONObject obj=array.getJSONObject(i);
                                JSONObject ob=listArray.getJSONObject(i);
                                MyShouCangEntity entity=new MyShouCangEntity();
                                entity.setShop_name(obj.getString("shop_name"));
                                entity.setShop_id(obj.getString("shop_id"));
                                entity.setAddr(obj.getString("addr"));
                                entity.setLogo(obj.getString("logo"));
                                entity.setFavorites_id(ob.getString("favorites_id"));
                                listData.add(entity);
                            }

                            listDatas.addAll(listData);
                            adapter.notifyDataSetChanged();
                        }
                        page=page+1;

                    }

                    overLoade();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }finally{
                    dialog.dismiss();
                    overLoade();
                }

            }

            // Failure closes the dialog and indicators without a toast and leaves page unchanged.
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                overLoade();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call made in initView.
        unregisterReceiver(receiver);
        finish();
        super.onDestroy();
    }

}
