/*
 * Base for the app's activities: subclasses supply initView and initListener and get shared
 * helpers for toasts, gated logging, the stored uid and token, starting activities, sending Volley
 * requests and prompting for login. addPost picks a RequestPost or a RequestGet and hands it the
 * RequestPool. A successful response goes back to pool.getRequest().onResponse, while an error
 * shows the wait_moment string through show. A static photo list, checkList, is shared by every
 * subclass and instance.
 */
package com.galteria.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galteria.entity.Photo;
import com.galteria.galteria2.R;
import com.galteria.http.RequestGet;
import com.galteria.http.RequestPool;
import com.galteria.http.RequestPost;
import com.galteria.http.TopRequest;
import com.galteria.ui.LoginActivity;
import com.galteria.utils.Constanst;
import com.galteria.utils.SharedPreferenceUtils;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so the list outlives any single activity and holds the same photos for every
     * subclass.
     */
    protected static ArrayList<Photo> checkList = new ArrayList<Photo>();
    private Toast toast;
    public abstract void initView();
    public abstract void initListener();
    private Dialog dialog;
    private Context mContext;
    /**
     * isLog gates the Log helper; it starts as true and nothing here changes it.
     */
    private boolean isLog = true;
    @Override
    public void onCreate(Bundle savedInstanceState,PersistableBundle persistentState){
        super.onCreate(savedInstanceState,persistentState);
    }
    public void Log(String key,String value){
        if(isLog){
            Log.e(key,value);
        }
    }
    /**
     * show Toast
     */
    public void show(String text) {
        // Each activity makes one toast and reuses it, so repeated calls replace the visible text
        // instead of queuing new toasts.
        if (toast == null) {
            synchronized (BaseActivity.class) {
                if (toast == null) {
                    toast = Toast
                            .makeText(this, text, Toast.LENGTH_SHORT);
                }
            }
        }
        toast.setText(text);
        toast.show();
    }

    public String getUid(){
        String uid = SharedPreferenceUtils.getUid(this);
        return uid;
    }
    public String getToken(){
        // getUserInfoINfo must return a non-null object, or this line throws NullPointerException.
        String token = SharedPreferenceUtils.getUserInfoINfo(this).getToken();
        return token;
    }
    public static <T>void startIntent(Context con,Class<T> clazz){
        Intent intent = new Intent();
        // setClassName with a Context resolves the class inside that context's package.
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context such as the application start it.
        intent.setClassName(con,clazz.getCanonicalName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(intent);
    }
    public void addPost(RequestPool pool){
        addPost(Request.Method.POST,pool);

    }
    public void addPost(int method,final RequestPool pool){
        TopRequest request = null;
        // Any method other than POST is sent as a GET.
        if(method== Request.Method.POST){
            Log.i("RedrawActivity", "post:run....");
            request = new RequestPost();
        }else {
            Log.i("RedrawActivity", "get :run....");
            request = new RequestGet();

        }
        request.addRequest(pool, new Response.Listener<String>(){

            @Override
            public void onResponse(String response){
                try {
                    // Any exception from the pool's own handler is caught and dropped here, so it
                    // neither reaches Volley nor triggers the error toast.
                    pool.getRequest().onResponse(response);
                }catch (Exception e){

                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley error, whatever its cause, shows the same wait_moment string.
                show(getResources().getString(R.string.wait_moment));
            }
        });
    }
    //判断是不是登录
    public boolean isLogin(){
       return SharedPreferenceUtils.isLogin(this);
    }

    /**
     * Shows a dialog whose positive button opens LoginActivity through Constanst.startIntent and
     * whose negative button only dismisses. Because the dialog is cancelable, back also closes it.
     */
    public void Login(){
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage("您还没有登录，请您登录");
        builder.setPositiveButton("立刻登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Constanst.startIntent(BaseActivity.this, LoginActivity.class);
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
}
