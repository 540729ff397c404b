/*
 * Keeps the logged-in user's name, mobile, id and "hashpassword" entry in PreferencesStore,
 * rebuilds a User from those entries, and turns the stored credentials into WSSE and Authorization
 * request headers. Search history lives in the same store as one string joined with "&".
 */
package cn.zendavia.fanxian.biz;

import cn.zendavia.fanxian.entity.Certification;
import cn.zendavia.fanxian.entity.User;
import cn.zendavia.fanxian.http.WsseToken;
import cn.zendavia.fanxian.storages.PreferencesStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户业务处理
 *
 */
public class UserBusiness {

	private PreferencesStore store;
	/**
	 * 构造方法
	 */
	public UserBusiness() {
		store = PreferencesStore.getInstance();
	}

	/**
	 * 清除用户信息、
	 */
	public void clearLocalInfo() {
		// Resets every key the setters write, so getLocalInfo afterwards returns empty strings.
		store.save("islogin", false).save("username", "")
				.save("mobile", "").save("userid", "").save("hashpassword", "");
	}

	/**
	 * 更新用户信息，保存至配置文件
	 *
	 * @param user
	 *            User对象，包含用户信息
	 */
	public void updateUserInfo(User user) {
		// Leaves "hashpassword" untouched, so headers keep using the credentials last saved by
		// setLocalInfo.
		store.save("islogin", true).save("username", user.getUsername())
				.save("mobile", user.getMobile())
				.save("userid",user.getUserid());
	}

	/**
	 * 保存用户信息及登录凭证
	 * @param user User对象
	 */
	public void setLocalInfo(User user) {
		// The stored username comes from the certification, not from user.getUsername().
		store.save("islogin", true).save("username", user.getCertification().getUsername())
				.save("hashpassword",user.getCertification().getPassword())
				.save("mobile", user.getMobile())
				.save("userid", user.getUserid());
	}

	/**
	 * 读取本地保存的用户信息
	 * @return User
	 */
	public User getLocalInfo() {
		User user = new User();
		Certification certification = new Certification();
		certification.setUsername(store.readString("username", ""));
		certification.setPassword(store.readString("hashpassword", ""));
		user.setCertification(certification);
		user.setMobile(store.readString("mobile", ""));
		user.setUserid(store.readString("userid", ""));
		return user;
	}



	/**
	 * 获取搜索历史记录
	 * @return List<String>
	 */
	public List<String> getSearchHistory(){
		String history=store.readString("searchhistory", "");
		List<String> sl =new ArrayList<String>();
		//若没有存入过搜索历史，则为空
		if(!history.equals("")){
			// Arrays.asList gives a fixed-size list, so callers cannot add to it, while the empty
			// case returns a growable ArrayList. An entry that itself contains "&" comes back as
			// several entries.
			sl=Arrays.asList(history.split("&"));
		}
		return sl;
	}

	/**
	 * 保存搜索历史记录
	 * @param ls 搜索历史列表
	 */
	public void addSearchHistory(List<String> ls){
		StringBuilder sb=new StringBuilder();
		for(String str:ls){
			sb.append(str).append("&");
		}
		if(sb.length()>0){
			// Drops the trailing separator; for example, ["a","b"] is saved as "a&b", and an empty
			// list is saved as "".
			sb.deleteCharAt(sb.length()-1);
		}
		store.save("searchhistory", sb.toString());
	}

	/**
	 * 清空搜索历史记录
	 */
	public void clearSearchHistory(){
		store.save("searchhistory","");
	}

	/**
	 * @Description 组Header
	 * @return Map<String,String>
	 */
	public Map<String, String> getHeaders() {
		// Headers are built from the stored values, so after clearLocalInfo both credentials are
		// empty strings.
		User mobileUser = getLocalInfo();
		WsseToken wsseToken = new WsseToken(mobileUser.getCertification().getUsername(), mobileUser.getCertification().getPassword());

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-WSSE", wsseToken.getWsseHeader());
		headers.put("Authorization", wsseToken.getAuthorizationHeader());
		return headers;
	}


}
