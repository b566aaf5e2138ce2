/*
 * Shows a shop's user reviews in a list and lets a logged-in user open the screen that writes one.
 * The shop id has to be given through setShop before the view is made, because onCreateView at
 * once calls getData, which puts shop_id into the GET request. Each status-200 reply replaces the
 * whole list. While the view exists, a receiver on the host activity listens for the action "say"
 * and reruns getData, so the list reloads whenever that broadcast is sent. Users who are not
 * logged in get a dialog that leads to the login screen.
 */
package com.galteria.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.adapter.FuJinShangjiaAdapter;
import com.galteria.entity.FuJinShangjiaEntity;
import com.galteria.entity.KtvShouYeEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.LoginActivity;
import com.galteria.ui.SayCommentActiviy;
import com.galteria.utils.Constanst;
import com.galteria.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户点评
 */
public class FragmentComments extends Fragment implements View.OnClickListener {
    private View view;
    private TextView tv_back;
    private TextView shouye_tv_location;
    private ListView lv_comments_liebiao;
    /**
     * Shop whose reviews are loaded; it goes into the request URL and into the entity handed to
     * the write-review screen.
     */
    private String shop_id;
    /**
     * Created once in initView; every successful getData reply refills this same list object and
     * then builds a new adapter over it.
     */
    private List<FuJinShangjiaEntity> listDatas;
    private FuJinShangjiaAdapter adapter;
    private String uid;
    private TextView tv_say_comment;
    private KtvShouYeEntity entity;
    private String shop_name;
    private MyBroadCastReceiver myBroadCastReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_more_comments, null);
        myBroadCastReceiver = new MyBroadCastReceiver();
        // Every broadcast with action "say" reloads the comment list; this registration is paired
        // with the unregister in onDestroyView, so both must stay on the same host activity.
        getActivity().registerReceiver(myBroadCastReceiver, new IntentFilter("say"));
        initView();
        getData();
        return view;
    }

    /**
     * Stores the shop id read by getData and by the review button; call it before the view is
     * created, since the first request is sent from onCreateView.
     */
    public void setShop(String shop) {
        shop_id = shop;
    }

    private void initView() {
        uid = SharedPreferenceUtils.getUid(getActivity());
        shouye_tv_location = (TextView) view.findViewById(R.id.shouye_tv_location);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_say_comment = (TextView) view.findViewById(R.id.tv_say_comment);
        tv_say_comment.setOnClickListener(this);
        lv_comments_liebiao = (ListView) view.findViewById(R.id.lv_comments_liebiao);
        listDatas = new ArrayList<>();
        shouye_tv_location.setText(shop_name + "点评");
    }


    /**
     * Sends a GET for this shop's reviews on a newly built Volley queue. On status 200 each
     * element of "res" becomes one entity with nickname, contents, face and a list of picture
     * strings, and the list view gets a fresh adapter. Any other status shows the server's "msg"
     * as a toast. A reply that fails to parse is only logged, and the error listener does nothing,
     * so in both cases the list on screen stays as it was.
     */
    private void getData() {
        Log.e("shop_id ", "shopid  = " + shop_id);
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest request = new StringRequest(Request.Method.GET, "http://shop.example/index.php?g=app&m=city&a=shopdianping&shop_id=" + shop_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("status") == 200) {
                        // 重新加载时清空旧的点评，避免重复
                        listDatas.clear();
                        JSONArray array = object.getJSONArray("res");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ob = array.getJSONObject(i);
                            FuJinShangjiaEntity entity = new FuJinShangjiaEntity();
                            entity.setNickname(ob.getString("nickname"));
                            entity.setContents(ob.getString("contents"));
                            entity.setFace(ob.getString("face"));
                            List<String> list = new ArrayList<>();

                            // A review without a usable "pics" array is still added, with an empty
                            // picture list, because any exception here is caught and dropped.
                            try {
                                JSONArray arra = ob.getJSONArray("pics");
                                for (int j = 0; j < arra.length(); j++) {
                                    list.add(arra.get(j).toString());
                                }
                            } catch (Exception e) {
                            }
                            entity.setList(list);
                            listDatas.add(entity);
                        }
                        adapter = new FuJinShangjiaAdapter(listDatas, getActivity());
                        lv_comments_liebiao.setAdapter(adapter);
                    } else {
                        Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        queue.add(request);
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the write-review button is handled; initView sets this fragment as its listener.
        switch (v.getId()) {
            case R.id.tv_say_comment:
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), SayCommentActiviy.class);
                    Bundle bundler = new Bundle();
                    // The entity stored in preferences gets this fragment's shop id and is passed,
                    // serialized under "shop", to the write-review screen.
                    entity = SharedPreferenceUtils.getEntity(getActivity());
                    entity.setShop_id(shop_id);
                    bundler.putSerializable("shop", entity);
                    intent.putExtras(bundler);
                    startActivity(intent);
                } else {
                    Login();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while getActivity still returns the activity the
        // receiver was registered on.
        getActivity().unregisterReceiver(myBroadCastReceiver);
        super.onDestroyView();
    }

    /**
     * Asks the user to log in: the positive button opens the login screen, the negative one closes
     * the dialog, and the dialog can also be cancelled by the back key or an outside tap.
     */
    private void Login() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("您还没有登录，请您登录");
        builder.setPositiveButton("立刻登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Constanst.startIntent(getActivity(), LoginActivity.class);
            }
        });
        builder.setNegativeButton("再等等", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Reloads the reviews for each broadcast whose action equals "say"; the filter used at
     * registration only lets that action through, so the check is a second guard.
     */
    class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("action", "ddd  " + intent.getAction());
            if (intent.getAction().equals("say")) {
                getData();
            }
        }
    }
}
