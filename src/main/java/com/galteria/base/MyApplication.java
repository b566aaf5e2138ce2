/*
 * Runs at process start to set up global services before any activity runs: the image loader,
 * JPush in debug mode, the request queue pool and the data pool. initView then opens the data pool
 * and inserts the config rows when none exist. It records the logged-in user's id, mobile and
 * account through userPerson, or the string "null" for each when userLogin finds no user, and
 * closes the pool again.
 */
package com.galteria.base;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.galteria.DbHelper.DataPool;
import com.galteria.DbHelper.User;
import com.galteria.http.QueuePool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        //请求池
        QueuePool.getInstance().initializeInstance(this);
        //数据池
        DataPool.getInstance().initializeInstance(this);
        // Must run after DataPool is initialized above, since initView fetches that instance and
        // opens it.
        initView();
    }
    private void initView(){
        DataPool pool = DataPool.getInstance();
        pool.openPool();
        User user= pool.userLogin();
        if(!pool.hasConfigRow()){
            pool.insertAll();
        }
        if(user!=null){
            pool.userPerson(user.getUserid(),user.getMobile(),user.getAccount());
        }else {
            // The literal string "null", not a Java null, marks that no user is logged in.
            pool.userPerson("null","null","null");
        }
        pool.closePool();
    }
    public static void initImageLoader(Context context)
    {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPoolSize(4)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().writeDebugLogs()
                .build();// Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
