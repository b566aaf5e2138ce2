/*
 * Keeps small pieces of app state in separate private SharedPreferences files: login credentials,
 * the first-launch flag, the chosen city, location, an order, a shop, a cookie and one cached KTV
 * shop entry. Each method looks up its file by name through the given Context. It then either
 * copies fields into an editor and commits them, or rebuilds a value from stored keys with
 * empty-string, zero or true defaults. Setters and getters pair up only by matching file and key
 * names, so renaming a key in one means renaming it in its partner. Writes use commit, which saves
 * before returning, so a read right after a write sees the new value.
 */
package com.galteria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galteria.DbHelper.UserInfo;
import com.galteria.entity.KtvShouYeEntity;
import com.galteria.entity.OrderInfoEntity;
import com.galteria.entity.WaiMaiShangJiaEntity;

public class SharedPreferenceUtils {

	private static SharedPreferences sharedPreferences;
	/**
	 * 清除userInfoInfo
	 * 
	 * @param context
	 */
	public static void cleanUserInfo(Context context) {
		// Overwrites the four login keys with empty strings instead of removing them; isLogin
		// treats an empty uid or token as logged out, so it returns false afterwards, and
		// getUserInfoINfo returns a UserInfo whose fields are all empty.
		SharedPreferences sharedPreferences = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putString("token", "");
		editor.putString("uid", "");
		editor.putString("account", "");
		editor.putString("paypwd", "");
		editor.commit();
	}

	/**
	 * Writes the same isFirst file and key as setIsFirst, and both isFirst and IsFirst read that
	 * value back.
	 */
	public static void setisFirst(boolean isFirst, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("isFirst",
				Context.MODE_PRIVATE);// 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putBoolean("isFirst", isFirst);
		editor.commit();

	}

	/**
	 * 是否第一次进入
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isFirst(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("isFirst",
				Context.MODE_PRIVATE);// 私有数据
		// With no stored value the default true is returned, so a fresh install counts as a first
		// entry until a setter writes false.
		boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
		return isFirst;

	}

	/**
	 * 保存登录信息
	 * 
	 * @param userInfo
	 * @param context
	 */
	public static void setUserInfoINfo(UserInfo userInfo, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		// Android treats putString with a null value as removing the key, so a null field on
		// userInfo reads back later as an empty string.
		editor.putString("token", userInfo.getToken());
		editor.putString("uid", userInfo.getUid());
		editor.putString("account", userInfo.getAccount());
		editor.putString("paypwd", userInfo.getPaypwd());
		editor.commit();
	}

	/**
	 * 获取登录信息
	 * 
	 * @param context
	 * @return
	 */
	public static UserInfo getUserInfoINfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 私有数据
		// Each missing key becomes an empty string rather than null, so callers can call equals on
		// these fields without a null check.
		UserInfo userInfo = new UserInfo();
		userInfo.setUid(sharedPreferences.getString("uid", ""));
		userInfo.setToken(sharedPreferences.getString("token", ""));
		userInfo.setAccount(sharedPreferences.getString("account", ""));
		userInfo.setPaypwd(sharedPreferences.getString("paypwd", ""));
		return userInfo;
	}

	/**
	 * 设置支付密码
	 * 
	 * @param pwd
	 * @param context
	 */
	public static void setUserInfoINfoPwd(Context context, String pwd) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 私有数据
		// Changes only paypwd inside user_info and leaves uid, token and account as they are, so
		// login state is unaffected.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("paypwd", pwd);
		editor.commit();

	}
	public static void setCity_id(Context context, String city_id) {
		// The city id lives in its own file, so cleanUserInfo does not reset it.
		SharedPreferences sharedPreferences = context.getSharedPreferences("city_id",
				Context.MODE_PRIVATE);// 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("city_id", city_id);
		editor.commit();

	}

	public static String getCity_id(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("city_id",
				Context.MODE_PRIVATE);// 私有数据
		String city_id= sharedPreferences.getString("city_id", "");
		return city_id;
	}

	/**
	 * Stored under the key id in the weidian file; getWeidian_id reads the same pair and returns
	 * an empty string when it is unset.
	 */
	public static void setWeiDian_id(Context context, String id) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("weidian",
				Context.MODE_PRIVATE);// 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putString("id", id);
		editor.commit();

	}

	public static String getWeidian_id(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("weidian",
				Context.MODE_PRIVATE);// 私有数据
		return sharedPreferences.getString("id", "");

	}

	/**
	 * 获取支付密码
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserInfoINfoPwd(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 私有数据
		String pwd = sharedPreferences.getString("paypwd", "");
		return pwd;

	}

	/**
	 * 获取uid
	 * 
	 * @param context
	 * @return
	 */
	public static String getUid(Context context) {
		// Reads the same uid key that setUserInfoINfo writes and cleanUserInfo blanks.
		SharedPreferences sharedPreferences = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 私有数据
		String uid = sharedPreferences.getString("uid", "");
		return uid;
	}

	/**
	 * 是否登录
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);// 私有数据
		// Both uid and token must be non-empty; an empty value left by cleanUserInfo, or a key
		// that was never written, counts as logged out.
		if (sharedPreferences.getString("uid", "").equals("")
				|| sharedPreferences.getString("token", "").equals("")) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * 保存当前手机的地址 经纬度
	 * 
	 * @param lng
	 * @param lat
	 * @param context
	 */
	public static void setLngLat(double lng, double lat, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("address",
				Context.MODE_PRIVATE);// 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		// Coordinates are kept as decimal strings built by concatenation, so lat 39.9 is saved as
		// "39.9".
		editor.putString("lat", lat + "");
		editor.putString("lng", lng + "");
		editor.commit();

	}

	public static String[] getLngLat(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("address",
				Context.MODE_PRIVATE);// 私有数据
		// The array holds latitude at index 0 and longitude at index 1, the reverse of setLngLat's
		// parameter order: setLngLat(116.4, 39.9) reads back as {"39.9", "116.4"}. Unset values
		// are empty strings, which Double.parseDouble would reject.
		return new String[] {
				sharedPreferences.getString("lat", ""),
				sharedPreferences.getString("lng", "") };
	}

	public static void setptypet(String ptype, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("ptype",
				Context.MODE_PRIVATE);// 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		// Concatenating with an empty string stores a null ptype as the text "null" rather than
		// clearing the key.
		editor.putString("ptype", ptype + "");
		editor.commit();
	}

	public static String getPtype(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("ptype",
				Context.MODE_PRIVATE);// 私有数据
		return sharedPreferences.getString("ptype", "");
	}

	public static void setOrderInfo(String order_id, float price,
			Integer youfei, Integer statue, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("order_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("order_id", order_id);
		editor.putFloat("price", price);
		// youfei and statue are unboxed from Integer here, so a null for either throws
		// NullPointerException before commit.
		editor.putInt("youfei", youfei);
		editor.putInt("statue", statue);
		editor.commit();

	}

	public static OrderInfoEntity getOrderInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("order_info",
				Context.MODE_PRIVATE);
		OrderInfoEntity entity = new OrderInfoEntity();
		entity.setOrder_id(sharedPreferences.getString("order_id", ""));
		// Absent order values read back as an empty id and a zero price, youfei and statue.
		entity.setPrice(sharedPreferences.getFloat("price", 0));
		entity.setYoufei(sharedPreferences.getInt("youfei", 0));
		entity.setStatue(sharedPreferences.getInt("statue", 0));

		return entity;
	}

	public static void setCookie(String cookie, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cookie",
				Context.MODE_PRIVATE);// 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The cookie is kept in its own file, so clearing login info leaves it in place.
		editor.putString("cookie", cookie);
		editor.commit();

	}

	public static String getCookie(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cookie",
				Context.MODE_PRIVATE);// 私有数据
		return sharedPreferences.getString("cookie", "");
	}

	public static void setIsFirst(boolean flag, Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences("isFirst",
				Context.MODE_PRIVATE);// 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isFirst", flag);
		editor.commit();

	}

	public static boolean IsFirst(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences("isFirst",
				Context.MODE_PRIVATE);// 私有数据
		boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
		return isFirst;

	}

	public static void setShopInfo(Context context, WaiMaiShangJiaEntity shopEntity) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("shop_info",
				Context.MODE_PRIVATE);// 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("shop_name", shopEntity.getShop_name());
		editor.putInt("full_money", shopEntity.getFull_money());
		// The new_money value is saved under the key since_money, and getShopInfo reads that key
		// back into setNew_money, so the pair round-trips despite the differing names.
		editor.putInt("since_money", shopEntity.getNew_money());
		editor.commit();
	}

	public static WaiMaiShangJiaEntity getShopInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("shop_info", Context.MODE_PRIVATE);// 私有数据
		WaiMaiShangJiaEntity entity = new WaiMaiShangJiaEntity();
		entity.setShop_name(sharedPreferences.getString("shop_name", ""));
		entity.setFull_money(sharedPreferences.getInt("full_money", 0));
		entity.setNew_money(sharedPreferences.getInt("since_money", 0));
				
		return entity;
	}

	public static void  setEntity(KtvShouYeEntity entity, Context context) {
		// Caches five string fields of one KTV shop; a later call replaces the previous shop,
		// since only one entry is kept.
		SharedPreferences sharedPreferences = context.getSharedPreferences("entity", Context.MODE_PRIVATE);// 私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("shop_id", entity.getShop_id());
		editor.putString("shop_name", entity.getShop_name());
		editor.putString("comment_count", entity.getComment_count());
		editor.putString("score", entity.getScore());
		editor.putString("photo", entity.getPhoto());
		editor.commit();
		
	}
	
	public static KtvShouYeEntity  getEntity(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("entity", Context.MODE_PRIVATE);// 私有数据
		KtvShouYeEntity entity=new KtvShouYeEntity();
		// Before any setEntity call, all five fields come back as empty strings.
		entity.setShop_id(sharedPreferences.getString("shop_id", ""));
		entity.setShop_name(sharedPreferences.getString("shop_name", ""));
		entity.setComment_count(sharedPreferences.getString("comment_count", ""));
		entity.setScore(sharedPreferences.getString("score", ""));
		entity.setPhoto(sharedPreferences.getString("photo", ""));
		return entity;
		
	}
}
