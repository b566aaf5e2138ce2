/*
 * Shows a shop's takeout menu: categories on the left, the chosen category's products on the
 * right, and the cart's item count and total. getData posts city, shop and category ids and
 * redraws the products and cart figures from each status-200 reply; the category list is built
 * only from the first such reply, tracked by isFirst. Product rows send messages to handler, which
 * calls num to add or remove an item and, on success, calls getData again. goJieSuan creates an
 * order and opens the payment screen, and onActivityResult reloads the menu or closes the host
 * activity, depending on the result code.
 */
package com.galteria.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galteria.Constants.Constant;
import com.galteria.Constants.Loading;
import com.galteria.adapter.CateAdapter;
import com.galteria.adapter.ProductAdapter;
import com.galteria.entity.ShopShangjiaCatEntity;
import com.galteria.entity.ShopShangjiaProductEntity;
import com.galteria.galteria2.R;
import com.galteria.ui.LoginActivity;
import com.galteria.ui.PayOrderSetActivity;
import com.galteria.ui.WaiMaiCartActivity;
import com.galteria.ui.WaiMaiShopGoodsDetailActivity;
import com.galteria.ui.YaoFanActivity;
import com.galteria.utils.SharedPreferenceUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单
 */
public class FragmentMenu extends Fragment implements View.OnTouchListener {


    /**
     * 当前点击的菜单的ID
     */
    private String cate_id = "";

    private ImageView iv_yaofan;
    /**
     * True until the first status-200 reply to getData; that reply's "cate" array builds the left
     * list. Later replies, including those after a category tap, leave the categories alone.
     */
    private boolean isFirst = true;
    /**
     * 获取的请求商家的数据
     */
    private RequestQueue queue;
    private String city_id = "";
    private View view;
    private Dialog dialog;
    private RadioButton rb_car_num;
    /**
     * 左边的菜单listview
     */
    private ListView lv_left;
    private ListView lv_right;
    /**
     * 左边菜单集合
     */
    private List<ShopShangjiaCatEntity> cateDatas;
    private List<ShopShangjiaProductEntity> productDatas;
    private CateAdapter cateAdatper;
    private ProductAdapter productAdapter;
    /**
     * Item count from the last menu reply; null until one arrives. The cart opens only when it is
     * above zero.
     */
    private Integer cartnum;
    private TextView tv_sum_price;
    /**
     * The cart's money as sent in "cartmoney", fraction included: 12.5 is shown as "12.5".
     */
    private float sum_price;
    private TextView tv_go_jeisuan;
    /**
     * Sent with each menu request; a category tap replaces it with that category's shop id.
     */
    private String shop_id = "";
    private TextView name;
    private String cookies;
    private FrameLayout ff_nouse;

    /**
     * Call before the view is made, because getData in onCreateView posts these shop and city ids.
     * The category id keeps its current value, empty at first, so the first request goes out with
     * an empty cate_id.
     */
    public void setInit(String shop_id, String city) {
        this.cate_id = cate_id;
        this.shop_id = shop_id;
        city_id = city;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu, null);
        initView();
        initListener();
        getData();
        return view;
    }

    private void initView() {

        // All requests from this queue share one cookie store, so cookies the server sets are
        // reused. Each request also sends the saved cookie as an explicit header. The queue is made
        // once for the fragment, also when its view is made again, and stopped in onDestroy.
        if (queue == null) {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            CookieStore cookieStore = new PreferencesCookieStore(getActivity());
            httpclient.setCookieStore(cookieStore);
            HttpStack httpStack = new HttpClientStack(httpclient);
            queue = Volley.newRequestQueue(getActivity(), httpStack);
        }
        dialog = Loading.getLoding(getActivity());
        iv_yaofan = (ImageView) view.findViewById(R.id.iv_yaofan);
        rb_car_num = (RadioButton) view.findViewById(R.id.rb_car_num);
        ff_nouse = (FrameLayout) view.findViewById(R.id.ff_nouse);
        tv_sum_price = (TextView) view.findViewById(R.id.tv_sum_price);
        tv_go_jeisuan = (TextView) view.findViewById(R.id.tv_go_jeisuan);
        name = (TextView) view.findViewById(R.id.name);
        lv_left = (ListView) view.findViewById(R.id.lv_left);
        lv_right = (ListView) view.findViewById(R.id.lv_right);
        cateDatas = new ArrayList<>();
        productDatas = new ArrayList<>();
    }

    private void initListener() {
        iv_yaofan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferenceUtils.isLogin(getActivity())) {
                    // YaoFanActivity opens only for a logged-in user and only after at least one
                    // category has arrived.
                    if (cateDatas.size() > 0) {
                        Intent intent = new Intent(getActivity(), YaoFanActivity.class);
                        intent.putExtra("shopid", shop_id);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "暂时没有商品", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "您还没有登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected, switches to that category's shop id, category
                // id and title, and requests its products; isFirst is already false, so the
                // category list stays as it is.
                cateAdatper.setPostion(position);
                cateAdatper.notifyDataSetChanged();
                shop_id = cateDatas.get(position).getShop_id();
                cate_id = cateDatas.get(position).getCate_id();
                name.setText(cateDatas.get(position).getCate_name());
                getData();
            }
        });

        lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WaiMaiShopGoodsDetailActivity.class);
                intent.putExtra("product_id", productDatas.get(position).getProduct_id());
                // Request code 200; what the detail screen returns is handled in onActivityResult,
                // which can reload the menu so the cart figures match the server.
                startActivityForResult(intent, 200);
            }
        });

        /**
         * 点击购物车进入购物车
         */
        ff_nouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cartnum is null before the first menu reply, so the null check keeps the cart
                // closed until a count is known.
                if (cartnum != null && cartnum > 0) {
                    Intent intent = new Intent(getActivity(), WaiMaiCartActivity.class);
                    startActivityForResult(intent, 200);
                } else {
                    Toast.makeText(getActivity(), "您还没有商品", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**
         * 点击进入结算
         */
        tv_go_jeisuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goJieSuan();
            }
        });
    }

    /**
     * 返回后刷新菜单数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK (-1) or the custom code 200 reloads the products and cart totals; 300 closes
        // the host activity. Any other code, such as a cancel (0), changes nothing.
        if (resultCode == Activity.RESULT_OK || resultCode == 200) {
            getData();
        }
        if (resultCode == 300) {
            getActivity().finish();
        }
    }

    /**
     * Posts city_id, shop_id and cate_id to the menu endpoint, with the saved cookie as a header.
     * A status-200 reply sets cartnum and the cart money, replaces productDatas with the parsed
     * "product" array under a new adapter that reports to handler, and takes shopuid from the
     * first product for checkout. Other statuses change nothing on screen; a network error shows
     * the wait message.
     */
    private void getData() {
        Log.e("menu", "num  url== " + SharedPreferenceUtils.getCookie(getActivity()));
        // One loading dialog is shared by getData, num and goJieSuan; each shows it at the start
        // and dismisses it in finally or in the error listener.
        dialog.show();
        StringRequest string = new StringRequest(Request.Method.POST, Constant.WAIMAI_SHANGJIA_SHANGPIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("json", s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("status") == 200) {
                        JSONObject listobject = object.getJSONObject("list");
                        cartnum = listobject.getInt("cartnum");
                        rb_car_num.setText("" + String.valueOf(cartnum));
                        sum_price = (float) listobject.getDouble("cartmoney");
                        tv_sum_price.setText("" + sum_price);
                        JSONArray productArray = listobject.getJSONArray("product");
                        if (productDatas!=null)
                        {
                            productDatas.clear();
                        }
                        productDatas = JSON.parseArray(productArray.toString(), ShopShangjiaProductEntity.class);
                        productAdapter = new ProductAdapter(productDatas, getActivity(), handler);
                        lv_right.setAdapter(productAdapter);
                        // shopuid keeps its previous value when the category has no products.
                        if (productDatas.size() > 0) {
                            shopuid = productDatas.get(0).getShopuid();
                        }
                        // On the first successful reply only: the first category's name becomes
                        // the heading, and the order button shows only when at least one category
                        // exists.
                        if (isFirst) {
                            JSONArray cateArray = listobject.getJSONArray("cate");
                            cateDatas = JSON.parseArray(cateArray.toString(), ShopShangjiaCatEntity.class);
                            cateAdatper = new CateAdapter(cateDatas, getActivity());
                            lv_left.setAdapter(cateAdatper);
                            if (cateDatas.size() > 0) {
                                name.setText(cateDatas.get(0).getCate_name());
                            }
                            Log.e("catedatas", "" + cateDatas.size());
                            if (cateDatas.size() > 0) {
                                iv_yaofan.setVisibility(View.VISIBLE);
                            } else {
                                iv_yaofan.setVisibility(View.GONE);
                            }
                        }
                        isFirst = false;
                    }
                } catch (JSONException e) {
                    // Any JSON error, such as a missing "cartnum" or "cate" key, lands here: the
                    // order button is hidden, and fields set before the failing key keep their new
                    // values.
                    iv_yaofan.setVisibility(View.GONE);
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.wait_moment), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("city_id", city_id);
                map.put("shop_id", shop_id);
                map.put("cate_id", cate_id);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Cookie", SharedPreferenceUtils.getCookie(getActivity()));
                return headers;
            }
        };
        queue.add(string);
    }

    /**
     * Handles messages from the rows of ProductAdapter, which receives this handler. The Bundle's
     * "product_id" names the product, what 1 selects the add-to-cart URL and what 2 the remove
     * URL, and num sends the request only for a logged-in user.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            product_id = bundle.getString("product_id");
            switch (msg.what) {
                // 菜品增加
                case 1:
                    url = Constant.WAIMAI_SHANGJIA_CART_ADD;
                    break;

                // 菜品减少
                case 2:
                    url = Constant.WAIMAI_SHANGJIA_CART_SUB;
                    break;
            }

            if (SharedPreferenceUtils.isLogin(getActivity())) {
                num();
            } else {
                Toast.makeText(getActivity(), "您还没有登录", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * product_id and url are written by handler and read when num builds its request, so they hold
     * the values of the most recent message.
     */
    private String product_id;
    private String url;

    /**
     * Posts product_id to the URL chosen by handler. On status 200 it calls getData, so the count,
     * total and product rows show the server's new cart; other statuses only close the dialog.
     */
    private void num() {
        Log.e("menu", "num  url== " + SharedPreferenceUtils.getCookie(getActivity()));
        dialog.show();
        StringRequest string = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("menu", "num  url== " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("status") == 200) {
                        getData();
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
                dialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.wait_moment), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("product_id", product_id);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Cookie", SharedPreferenceUtils.getCookie(getActivity()));
                return headers;
            }
        };
        queue.add(string);
    }

    /**
     * Filled from the first product of a menu reply and passed to the payment screen as "shop_id";
     * empty until a reply with products arrives.
     */
    private String shopuid = "";

    /**
     * Posts the user's uid to create an order. On status 200 the order id and need_pay are stored
     * through setOrderInfo, together with the values 0 and 1, and PayOrderSetActivity opens with
     * request code 200, so a result of 300 from it closes this activity. Other statuses show the
     * server's "msg".
     */
    private void goJieSuan() {
        dialog.show();
        StringRequest string = new StringRequest(Request.Method.POST, Constant.WAIMAI_JIESUAN, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("menu", "num  url== " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("status") == 200) {
                        Intent intent = new Intent(getActivity(), PayOrderSetActivity.class);
                        intent.putExtra("order_id", "" + object.getInt("order_id"));
                        intent.putExtra("shop_id", shopuid);
                        String order_id = object.getInt("order_id") + "";
                        // need_pay is read with getDouble, so a fractional part is kept in storage.
                        SharedPreferenceUtils.setOrderInfo(order_id, (float) object.getDouble("need_pay"), 0, 1, getActivity());
                        startActivityForResult(intent, 200);
                    } else {
                        Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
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
                dialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.wait_moment), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The uid is read from the stored user info when Volley builds the request body.
                String uid = SharedPreferenceUtils.getUserInfoINfo(getActivity()).getUid();
                map.put("uid", uid);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Cookie", SharedPreferenceUtils.getCookie(getActivity()));
                return headers;
            }
        };
        queue.add(string);
    }

    /**
     * Offers login; the login screen is started with request code 200, so its result also arrives
     * in onActivityResult.
     */
    private void Login() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("您还没有登录，请您登录");
        builder.setPositiveButton("立刻登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 200);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are dropped, so no reply reaches the fragment once it is gone.
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
    }

    /**
     * Returns false, so a touch passed here is not consumed and goes on to other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
