/*
 * Shows the signed-in member's profile (nickname, avatar, integral and money) above a set of
 * entries that open other screens. onCreateView builds the views, registers one broadcast receiver
 * for five actions and wires every entry to onClick. It then either fetches the profile with
 * Volley or shows the login view, depending on SharedPreferenceUtils.isLogin. The profile is
 * fetched again when a matching broadcast arrives or a child activity returns result code 200 or
 * 10. A successful logout sends the "quit" broadcast, which this fragment's own receiver handles
 * by clearing stored user info and resetting the profile views; the receiver registered in each
 * onCreateView is removed in onDestroyView.
 */
package com.galteria.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.galteria2.R;
import com.galteria.ui.BindActivity;
import com.galteria.ui.LoginActivity;
import com.galteria.ui.MediaActivity;
import com.galteria.ui.MyShouCangActivity;
import com.galteria.ui.MyTuanGouQuanActivity;
import com.galteria.ui.MyYouHuiQuanQuanActivity;
import com.galteria.ui.MyYuYueActivity;
import com.galteria.ui.OrdersActivity;
import com.galteria.ui.SettingActivity;
import com.galteria.ui.YuEChargeActivity;
import com.galteria.utils.Constanst;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned by findViewById in initView and given this fragment as click listener in
     * initListener, so they are null until onCreateView has run.
     */
    private TextView ll_login, tv_setting;
    private RelativeLayout rl_youhui_quan, rl_quan, rl_shoucang, ll_yuyue, ll_waimai_order, rl_zhuxiao, ll_chongzhi, rl_bind, rl_systeiminfo;
    private ImageView riv_head_icon;
    private TextView tv_my_name, tv_my_yue, tv_my_jifen;
    /**
     * Filled as raw strings from the profile response's "integral" and "money" fields and used
     * only to build the text of the two labels.
     */
    private String balance, integral;
    private View view;
    private LinearLayout shipin, llint;
    private HttpUtils httputils;
    /**
     * Used both as the action that logout broadcasts and as one of the receiver's filters, so this
     * fragment reacts to its own logout.
     */
    private static final String QUIT = "quit";
    private Context mContext;
    /**
     * Loading dialog created for each view in onCreateView and shown while the logout request is
     * sent.
     */
    private Dialog dialog;
    private Handler handler;
    private MyBroatCateReceiver mReceiver;

    /**
     * onCreate replaces the context stored here with the host activity, so a context passed before
     * onCreate does not survive; the handler is kept as given.
     */
    public void setContext(Context context, Handler handler) {
        this.mContext = context;
        this.handler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the layout is not attached here, and the root's layout parameters are
        // not resolved against the container.
        view = inflater.inflate(R.layout.myfragment_layout, null);
        dialog = Loading.getLoding(getActivity());
        // initView must run before initListener and getData, because both dereference the views it
        // looks up and would throw on null fields otherwise.
        initView(view);
        initListener();
        // The stored login state picks the first layout: signed in fetches the profile, which
        // reveals the name; signed out shows the login view and hides the name.
        if (SharedPreferenceUtils.isLogin(getActivity())) {
            getData();
        } else {
            ll_login.setVisibility(View.VISIBLE);
            tv_my_name.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * 联网获取数据
     */
    private void getData() {
        // A new request queue is built on every call; the request is a GET whose URL is
        // Constant.PERSON with the stored uid appended, e.g. uid "15" gives Constant.PERSON +
        // "15".
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.PERSON + SharedPreferenceUtils.getUserInfoINfo(getActivity()).getUid(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String json = s;
                            Log.e("action", "json  " + json);
                            JSONObject object = new JSONObject(json);
                            // Only status 200 is success, with the data under "member"; any other
                            // status clears the stored user info and shows the login view, so a
                            // session the server rejects ends up signed out.
                            if (object.getInt("status") == 200) {
                                JSONObject obj = object.getJSONObject("member");
                                tv_my_name.setText(obj.getString("nickname"));
                                integral = obj.getString("integral");
                                balance = obj.getString("money");

                                String image_head = obj.getString("face");
                                Log.e("faces", "ddd  " + image_head);
                                // The "face" value is treated as a relative path and appended to a
                                // fixed base address before the image loader puts it in the avatar
                                // view.
                                ImageLoader.getInstance().displayImage("http://app.example/attachs/" + image_head, riv_head_icon);

                                // Both labels show a fixed text prefix followed by the raw server
                                // value, e.g. integral "120" is shown as the prefix then 120.
                                tv_my_jifen.setText("积分：" + integral);

                                tv_my_yue.setText("余额：" + balance);
                                llint.setVisibility(View.VISIBLE);
                                // INVISIBLE keeps the login view's space in the layout, unlike the
                                // GONE used elsewhere.
                                ll_login.setVisibility(View.INVISIBLE);
                                tv_my_name.setVisibility(View.VISIBLE);
                            } else {
                                SharedPreferenceUtils.cleanUserInfo(getActivity());
                                ll_login.setVisibility(View.VISIBLE);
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
        queue.add(stringRequest);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // xUtils injection here targets the host activity; this fragment's own views are looked up
        // by hand in initView.
        ViewUtils.inject(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        // One receiver instance is registered once per action; a single unregisterReceiver in
        // onDestroyView removes all five registrations together.
        mReceiver = new MyBroatCateReceiver();
        getActivity().registerReceiver(mReceiver, new IntentFilter("head"));
        getActivity().registerReceiver(mReceiver, new IntentFilter(QUIT));
        getActivity().registerReceiver(mReceiver, new IntentFilter("login"));
        getActivity().registerReceiver(mReceiver, new IntentFilter("reLogin"));
        getActivity().registerReceiver(mReceiver, new IntentFilter("success"));
        shipin = (LinearLayout) view.findViewById(R.id.shipin);
        llint = (LinearLayout) view.findViewById(R.id.llint);
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        riv_head_icon = (ImageView) view.findViewById(R.id.riv_head_icon);
        tv_my_jifen = (TextView) view.findViewById(R.id.tv_my_jifen);
        tv_my_name = (TextView) view.findViewById(R.id.tv_my_name);
        tv_my_yue = (TextView) view.findViewById(R.id.tv_my_yue);
        ll_login = (TextView) view.findViewById(R.id.ll_login);
        rl_youhui_quan = (RelativeLayout) view.findViewById(R.id.rl_youhui_quan);
        rl_shoucang = (RelativeLayout) view.findViewById(R.id.rl_shoucang);
        ll_waimai_order = (RelativeLayout) view.findViewById(R.id.ll_waimai_order);
        ll_yuyue = (RelativeLayout) view.findViewById(R.id.ll_yuyue);
        ll_chongzhi = (RelativeLayout) view.findViewById(R.id.ll_chongzhi);
        rl_zhuxiao = (RelativeLayout) view.findViewById(R.id.rl_zhuxiao);
        rl_bind = (RelativeLayout) view.findViewById(R.id.rl_bind);
        rl_systeiminfo = (RelativeLayout) view.findViewById(R.id.rl_systeiminfo);
        rl_quan = (RelativeLayout) view.findViewById(R.id.rl_quan);

        // xUtils client with a 3000 ms connection timeout, used only by logout.
        httputils = new HttpUtils(3000);
    }


    /**
     * Every view registered here routes to onClick, which chooses the action by the view id.
     */
    private void initListener() {
        shipin.setOnClickListener(this);
        ll_login.setOnClickListener(this);
        rl_zhuxiao.setOnClickListener(this);
        rl_shoucang.setOnClickListener(this);
        ll_yuyue.setOnClickListener(this);
        ll_chongzhi.setOnClickListener(this);
        ll_waimai_order.setOnClickListener(this);
        rl_bind.setOnClickListener(this);
        rl_systeiminfo.setOnClickListener(this);
        rl_quan.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        rl_youhui_quan.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every entry except the login view first checks the login state, and while signed out
        // each shows the login prompt dialog instead.
        switch (id) {
            case R.id.ll_yuyue://预约订单
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Constanst.startIntent(getActivity(), MyYuYueActivity.class);
                } else {
                    Login();
                }
                break;
            case R.id.ll_waimai_order://外卖订单
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Constanst.startIntent(getActivity(), OrdersActivity.class);
                } else {
                    Login();
                }
                break;
            case R.id.ll_login://登录界面
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Request code 200 is not checked on return; onActivityResult reacts only to the
                // result code.
                startActivityForResult(intent, 200);
                break;
            case R.id.tv_setting://设置
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    // Started for result so that the result code settings returns also reaches
                    // onActivityResult and can trigger a refresh.
                    Intent intent1 = new Intent(getActivity(), SettingActivity.class);
                    startActivityForResult(intent1, 200);
                } else {
                    Login();
                }
                break;

            case R.id.shipin:
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Intent intentshpin = new Intent(getActivity(), MediaActivity.class);
                    // Started with startActivity directly rather than through
                    // Constanst.startIntent like the other entries.
                    startActivity(intentshpin);
                } else {
                    Login();
                }
                break;
            case R.id.rl_shoucang:
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Constanst.startIntent(getActivity(), MyShouCangActivity.class);
                } else {
                    Login();
                }
                break;
            case R.id.ll_chongzhi:
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Constanst.startIntent(getActivity(), YuEChargeActivity.class);
                } else {
                    Login();
                }
                break;
            case R.id.rl_quan:
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Constanst.startIntent(getActivity(), MyTuanGouQuanActivity.class);
                } else {
                    Login();
                }
                break;
            case R.id.rl_youhui_quan:
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Constanst.startIntent(getActivity(), MyYouHuiQuanQuanActivity.class);
                } else {
                    Login();
                }
                break;
            case R.id.rl_bind:
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    Constanst.startIntent(getActivity(), BindActivity.class);
                } else {
                    Login();
                }
                break;
            case R.id.rl_systeiminfo:
                // When signed in this entry does nothing; only the signed-out prompt is handled.
                if (!SharedPreferenceUtils.isLogin(getActivity())) {
                    Login();
                }
                break;
            case R.id.rl_zhuxiao://退出
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    logout();
                } else {
                    Login();
                }
                break;

        }
    }

    /**
     * 退出
     */
    private void logout() {
        Log.e("quit", "dddd");
        dialog.show();
        // A cache expiry of 0 keeps HttpUtils from answering this request from its cache, so each
        // logout reaches the server.
        httputils.configCurrentHttpCacheExpiry(0);
        httputils.send(HttpRequest.HttpMethod.GET, "http://app.example/index.php?g=app&m=person&a=logout&uid=" + SharedPreferenceUtils.getUserInfoINfo(getActivity()).getUid(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String json = responseInfo.result;
                    JSONObject object = new JSONObject(json);
                    Log.e(QUIT, "json  " + json);
                    if (object.getInt("status") == 200) {
                        Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(QUIT);
                        // Reaches this fragment's own receiver, which is registered for QUIT, and
                        // any other receiver listening for that action.
                        getActivity().sendBroadcast(intent);
                    } else {
                        Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not the JSON parse succeeds, so the loading dialog is not
                    // left on screen after a reply.
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a transport failure only a toast with the wait_moment string is shown; stored
                // user info and views are left unchanged.
                Toast.makeText(getActivity(), getResources().getString(R.string.wait_moment), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 200 switches to the signed-in layout before refetching, 10 only refetches,
        // and any other code is ignored.
        if (resultCode == 200) {
            ll_login.setVisibility(View.GONE);
            tv_my_name.setVisibility(View.VISIBLE);


            getData();
        }
        if (resultCode == 10) {
            getData();
        }

    }

    /**
     * 提示登录
     */
    private void Login() {
        // Builds a cancelable prompt whose positive button opens LoginActivity and whose negative
        // button only closes the dialog.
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
        // Lets back or a tap outside close the prompt without starting anything.
        builder.setCancelable(true);
        builder.show();
    }


    /**
     * Each action is tested by its own if, so only the branches whose string matches run; "head"
     * and "success" only refetch, "login" switches to the signed-in layout first, and QUIT and
     * "reLogin" share the sign-out reset.
     */
    public class MyBroatCateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("login_back")) {
                ll_login.setVisibility(View.VISIBLE);
                tv_my_name.setVisibility(View.INVISIBLE);
                riv_head_icon.setBackgroundResource(R.mipmap.headimg);
                tv_my_yue.setText("0.00");
                tv_my_jifen.setText("0.00");
            }
            if (action.equals("head")) {
                getData();
            }
            if (action.equals("success")) {
                getData();
            }
            if (action.equals("login")) {
                // Views are switched before the request so the signed-in layout appears even if
                // the fetch then fails.
                ll_login.setVisibility(View.GONE);
                tv_my_name.setVisibility(View.VISIBLE);
                llint.setVisibility(View.VISIBLE);
                getData();
            }
            if (action.equals(QUIT) || action.equals("reLogin")) {
                // Clearing stored info makes later isLogin checks fail, so taps show the login
                // prompt; the labels drop their prefixes and show "0.00", and the avatar goes back
                // to the default image.
                SharedPreferenceUtils.cleanUserInfo(getActivity());
                ll_login.setVisibility(View.VISIBLE);
                tv_my_name.setVisibility(View.GONE);
                tv_my_yue.setText("0.00");
                tv_my_jifen.setText("0.00");
                riv_head_icon.setImageResource(R.mipmap.headimg);
            }

        }
    }

    @Override
    public void onDestroyView() {
        // Removes the receiver registered in this view's initView, so receivers from earlier views
        // do not stay registered after their views are gone.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }
}
