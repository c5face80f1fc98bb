/*
 * Keeps the signed-in user's token, local account and third-party bindings in memory and in
 * CacheStore, and sends account requests (register, log in, log out, bind, unbind, token check,
 * email and password changes) through RequestDispatcher. A static block creates one shared
 * UserManager and registers a global callback that drops the token when a result carries code 401.
 * init(Context) must run before anything else: it opens CacheStore and rebuilds the token, local
 * user and bind list from cached JSON. Each request method checks its input and reports failures
 * through sendAsyncResultListener without any network call. Otherwise it builds an ApiRequest
 * whose anonymous ResultCallback updates UserManager on success and forwards a model to the
 * caller's listener.
 */
package com.ellaza.user.api;

import android.content.Context;

import com.ellaza.user.api.model.EmailModel;
import com.ellaza.user.api.model.SimpleResultModel;
import com.ellaza.user.api.model.VertifyUserModel;
import com.ellaza.user.api.model.enumBindType;
import com.ellaza.user.api.model.enumProductType;
import com.ellaza.user.internal.ApiBase;
import com.ellaza.user.internal.ApiRequest;
import com.ellaza.user.internal.BaseModel;
import com.ellaza.user.internal.BaseParams;
import com.ellaza.user.internal.CacheStore;
import com.ellaza.user.internal.JsonUtils;
import com.ellaza.user.internal.Logger;
import com.ellaza.user.internal.ModelSetter;
import com.ellaza.user.internal.RequestDispatcher;
import com.ellaza.user.internal.ResultCallback;
import com.ellaza.user.internal.ResultPayload;
import com.ellaza.user.internal.StringUtils;
import com.ellaza.user.internal.ValidateUtil;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

/**
 * [AuthorizeManager]
 * 登录类 ， 对用户的状态的改变 ， 或者是绑定的操作
 *
 */
public class AuthorizeManager extends ApiBase{

	/**
	 * 日志级别
	 */
	public static final int ASSERT = 7;
	/**
	 * The values match the android.util.Log priority constants (VERBOSE 2 up to ASSERT 7) and go
	 * to Logger.setLevel unchanged.
	 */
	public static final int DEBUG = 3;
	public static final int ERROR = 6;
	public static final int INFO = 4;
	public static final int VERBOSE = 2;
	public static final int WARN = 5;
	
	/**
	 * 字段
	 */
	private static List<OnAuthorizeChangedListener> mAutuorizeListenerList;
	// 用户管理类
	private static UserManager mUserManager;
	
	/**
	 * Defaults to android_bus and is replaced by init(Context, type); the login and bindUser
	 * overloads without a product type use it, and unbindUser always uses it.
	 */
	private static enumProductType mProductType;
	/**
	 * Registered with RequestDispatcher.setGlobalListener in the static block; its only action is
	 * to reset the token when a result code is 401.
	 */
	private static ResultCallback mOnPublicResultListener;

	
	/**
	 * 初始化字段并注册公共回调
	 */
	static{
		// Every method that reads or changes this list is static synchronized, so all of them
		// share the AuthorizeManager class lock.
		mAutuorizeListenerList = new LinkedList<OnAuthorizeChangedListener>();
		mUserManager = new UserManager();
		mProductType = enumProductType.android_bus;
		mOnPublicResultListener = new OnPublicResultListener();
		// Runs once, when the class is first loaded, so the 401 handling is in place before any
		// request method can send.
		RequestDispatcher.setGlobalListener(mOnPublicResultListener);
	}
	
	/**
	 * 设置日志级别
	 * @param level
	 */
	public static void setLogLevel( int level ) {
		// Takes one of the level constants above; Logger owns the stored value.
		Logger.setLevel(level);
	}
	
	/**
	 * 获取日志级别
	 * @return
	 */
	public static int getLogLevel() {
		return Logger.getLevel();
	}
	
	
	/*
	 * 来控制用户的状态
	 * 直接获取Token  域内的属性哦
	 * */
	protected static UserToken getUserToken() {
		// Returns null when nobody is signed in, so callers test isLogin() before dereferencing
		// it.
		return mUserManager.getUserToken();
	}
	
	/**
	 * 获取保存的本地登录用户
	 * @return
	 */
	public static UserPara getLocalLoginUser() {
		return mUserManager.getLocalUser();
	}
	
	public static String getUserId() {
		// Gives null without a token; otherwise it gives the token's user_id, which also keys the
		// per-user cache entries.
		return mUserManager.getUserToken() == null ? null : mUserManager.getUserToken().getId();
	}

	
	/**
	 * 获取本地绑定的用户
	 * @return
	 */
	public static BindUserPara[] getLocalBindUsers() {
		// getBindUsers copies the list into a new array, so changing the returned array leaves the
		// stored bindings untouched.
		return mUserManager.getBindUsers();
	}
	
	/**
	 * 是否登录了
	 * @return
	 */
	public static boolean isLogin(){
		// Login state depends only on the token being present; a token kept alive by bindings
		// alone, with no local user, still counts as logged in.
		return getUserToken() != null;
	}
	
	/**
	 * 设置产品类型并初始化
	 * @param context
	 * @param type
	 */
	public static void init( Context context, enumProductType type ) {
		// Stores the type used by the overloads that take no product type; init(Context) itself
		// does not read it.
		mProductType = type;
		init(context);
	}
	
	
	/**
	 * 先初始化缓存这些信息..............
	 * @param context
	 * @return
	 */
	public static int init( Context context ) {
		// CacheStore has to be initialised first, because every read below and every write in
		// UserManager.setUserToken goes through it.
		CacheStore.init(context);

		String tokenJson = CacheStore.read(CacheStore.KEY_TOKEN);
		if(!StringUtils.isBlank(tokenJson)){
			UserToken userToken = JsonUtils.fromJson(tokenJson, UserToken.class);
			// Assigned directly, not through setUserToken, so restoring from cache neither
			// rewrites the cache nor fires onLogin.
			mUserManager.mUserToken = userToken;
		}else{
			// Without a cached token, all cached entries are cleared so per-user data cannot be
			// restored under no token.
			CacheStore.clear();
		}
		
		if( isLogin() ){
			// 本地用户，和绑定了的用户。。。
			String localUserJson = CacheStore.read(getUserToken().getId(), CacheStore.KEY_LOCAL_USER);
			if(!StringUtils.isBlank(localUserJson)){
				UserPara localUser = JsonUtils.fromJson(localUserJson,UserPara.class);
				mUserManager.mLocalUser = localUser;
			}
			
			String bindUserJson = CacheStore.read(getUserToken().getId(), CacheStore.KEY_BIND_USERS);
			if(!StringUtils.isBlank(bindUserJson)){
				// The list is read with a TypeToken because setUserToken writes the whole bind
				// list as one JSON array.
				List<BindUserPara> BindUserParaList = (List<BindUserPara>) JsonUtils.fromJsonType(bindUserJson, new TypeToken<List<BindUserPara>>(){}.getType());
				if(BindUserParaList == null ||
						BindUserParaList.size() == 0){
					// An empty parsed list ends init early with the same 0; the local user loaded
					// above stays in place.
					return 0;
				}
				int size = BindUserParaList.size();
				for(int i = 0; i < size; i ++ ){
					// Appends straight into the field, bypassing addBindUser, so there is no
					// duplicate check, cache write or event during restore.
					mUserManager.mBindUsers.add(BindUserParaList.get(i));
				}	
			}
		}
		// Every path returns 0.
		return 0;
	}
	
	
	/**
	 * 释放读取和引用
	 * @return
	 */
	public static int unInit(){
		// Releases only the cache; the in-memory token and users stay, so isLogin() can still be
		// true afterwards.
		CacheStore.release();
		return 0;
	}
	
	/**
	 * 注册调用 :
	 * @param account		账号
	 * @param password 		密码
	 * @param requestCode 	用于管理回调的请求code
	 * @param listener	监听器
	 */
	public static void register( String account, String password, final int requestCode, final OnResultListener<SimpleResultModel> listener) {
		
		// Inputs are trimmed before validation, so "  bob " is checked and sent as "bob".
		account = StringUtils.trimNullable(account);
		password = StringUtils.trimNullable(password);
		
		// The account is checked before the password; the first failure reports 4001 or 4002
		// through sendAsyncResultListener and no request is sent.
		if(!ValidateUtil.isValidAccount(account)){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(4001));
			sendAsyncResultListener(requestCode, 4001, listener, simpleResultModel);
			return;
		}else if(!ValidateUtil.isValidPassword(password)){//密码
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(4002));
			sendAsyncResultListener(requestCode, 4002, listener, simpleResultModel);
			return;
		}
		// Encoding happens after validation, so the validators see the plain trimmed text while
		// the body carries the Base64 form.
		password = StringUtils.encodeBase64Utf8(password);

		// Registering never touches UserManager, so a successful register does not sign the user
		// in; the payload is ignored and only the message for resultCode is passed on.
		ResultCallback tmpRst = new ResultCallback(){

			@Override
			public void onResult( ApiRequest<?> request,int requestCode, int resultCode, ResultPayload payload ) {
				SimpleResultModel simpleResultModel = new SimpleResultModel();
				ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(resultCode));
				
				((OnResultListener<SimpleResultModel>)request.getListener()).onResult(requestCode, resultCode, simpleResultModel);
			}
			
		};
		
		ApiRequest<SimpleResultModel> request = new ApiRequest<SimpleResultModel>();
		request.setUrl("http://" + getDomain() + "/user/register");
		request.setMethod(RequestDispatcher.HttpMethod.Post);
		
		UserPara param = new UserPara();
		param.account = account;
		param.password = password;
		// The token parameter is added only when someone is already logged in; otherwise the
		// request goes out without it.
		if(isLogin()){
			request.addParam(getTokenKey(), getUserToken().getToken());
		}
		
		request.setData(JsonUtils.toJson(param));
		// The callbacks get the caller's listener back through request.getListener() and a cast,
		// not from the captured parameter.
		request.setListener(listener);
		
		// requestCode travels with the request and comes back in the callback, so a caller can
		// tell its concurrent requests apart.
		RequestDispatcher.execute(request, requestCode, tmpRst);
	}
	
	/**
	 * 登录
	 * @param account
	 * @param password
	 * @param requestCode
	 * @param listener
	 */
	public static void login( String account, String password,final int requestCode, final OnResultListener<SimpleResultModel> listener ){
		// Uses mProductType, which is android_bus unless init(Context, type) changed it.
		login(account, password, 
				mProductType,
				requestCode,
				listener);
	}
	
	/**
	 * 登录
	 * @param account
	 * @param password
	 * @param productType
	 * @param requestCode
	 * @param listener
	 */
	public static void login( String account, String password, final enumProductType productType, final int requestCode, final OnResultListener<SimpleResultModel> listener ) {
		account = StringUtils.trimNullable(account);
		password = StringUtils.trimNullable(password);
		
		if(!ValidateUtil.isValidAccount(account)){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(4001));
			sendAsyncResultListener(requestCode, 4001, listener, simpleResultModel);
			return;
		}else if(!ValidateUtil.isValidPassword(password)){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(4002));
			sendAsyncResultListener(requestCode, 4002, listener, simpleResultModel);
			return;
		}
		// As in register, encoding follows validation; the Base64 password then ends up inside the
		// local user that UserManager caches.
		password = StringUtils.encodeBase64Utf8(password);
		
		ResultCallback tmpRst = new ResultCallback(){

			@Override
			public void onResult( ApiRequest<?> request,int requestCode, int resultCode, ResultPayload payload ) {
				SimpleResultModel simpleResultModel = new SimpleResultModel();
				ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(resultCode));

				// Any code other than 200 leaves UserManager unchanged, but the listener is still
				// called with that code.
				if(resultCode == 200){
					// The token comes from the response payload, while the account, encoded
					// password and product are read back from the request body set below.
					UserToken userToken = JsonUtils.fromJson(payload.getValue().toString(), UserToken.class);
					UserPara userPara = JsonUtils.fromJson(request.getData(), UserPara.class);
					// Copying the requested product onto the token makes getProduct() return it
					// instead of its android_navi fallback.
					userToken.product = userPara.product;
					// 设置用户...
					mUserManager.setLocalUser(userPara, userToken);
				} 

				((OnResultListener<SimpleResultModel>)request.getListener()).onResult(requestCode, resultCode, simpleResultModel);
			}
			
		};
		
		ApiRequest<SimpleResultModel> request = new ApiRequest<SimpleResultModel>();
		// Login and logout use the same /user/auth path: POST here, DEL in logout.
		request.setUrl("http://" + getDomain() + "/user/auth");
		request.setMethod(RequestDispatcher.HttpMethod.Post);
		
		UserPara userPara = new UserPara();
		userPara.account = account;
		userPara.password = password;
		userPara.product = productType;
		if(isLogin()){
			request.addParam(getTokenKey(), getUserToken().getToken());
		}
		request.setData(JsonUtils.toJson(userPara));
		request.setListener(listener);
		
		RequestDispatcher.execute(request, requestCode, tmpRst);
	}
	

	/**
	 * 退出登录
	 * @param requestCode
	 * @param listener
	 */
	public static void logout( final int requestCode, final OnResultListener<SimpleResultModel> listener ) {
		// Logout tests the local user, not the token; with no local user it reports 200 at once,
		// even if bindings still hold a token.
		if (getLocalLoginUser() == null){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(200));
			sendAsyncResultListener(requestCode, 200, listener, simpleResultModel);
			return;
		}else{
			
			ResultCallback tmpRst = new ResultCallback(){

				@Override
				public void onResult( ApiRequest<?> request,int requestCode, int resultCode, ResultPayload payload ) {
					SimpleResultModel simpleResultModel = new SimpleResultModel();
					ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(resultCode));
					// The local user is cleared whatever the server answered, and the listener
					// always gets 200 while the message still comes from the real code; for
					// example, a 401 answer arrives as code 200 carrying the 401 message.
					mUserManager.setLocalUser(null, null);
					((OnResultListener<SimpleResultModel>)request.getListener()).onResult(requestCode, 200, simpleResultModel);
				}
				
			};
			
			ApiRequest<SimpleResultModel> request = new ApiRequest<SimpleResultModel>();
			request.setUrl("http://" + getDomain() + "/user/auth");
			// The DEL carries no body; the session is named only by the token parameter.
			request.setMethod(RequestDispatcher.HttpMethod.Del);
			request.setListener(listener);

			// 退出
			request.addParam(getTokenKey(), getUserToken().getToken());
			
			RequestDispatcher.execute(request, requestCode, tmpRst);
		}
	}
	
	/**
	 * 绑定用户,使用支持的绑定类型标识
	 * @param enumBindType 支持的绑定类型
	 * @param bindId 将要被绑定的ID标识
	 */
	public static void bindUser(enumBindType enumBindType, String bindId,final int requestCode, final OnResultListener<SimpleResultModel> listener){
		// bindId is passed as the account argument of the full overload.
		bindUser(enumBindType, bindId, mProductType,
				requestCode,
				listener);
	}
	
	/**
	 * 绑定用户,使用支持的绑定类型标识
	 * @param thirdparty
	 * @param account
	 * @param productType
	 * @param requestCode
	 * @param listener
	 */
	public static void bindUser(final enumBindType thirdparty, String account, final enumProductType productType, final int requestCode, final OnResultListener<SimpleResultModel> listener){
		account = StringUtils.trimNullable(account);
		// Only blankness is checked here; a blank or null id reports 4004 without a request.
		if( StringUtils.isBlank( account ) ){
			// 为空
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(4004));
			sendAsyncResultListener(requestCode, 4004, listener, simpleResultModel);
			return;
		}
		
		ResultCallback tmpRst = new ResultCallback(){

			@Override
			public void onResult( ApiRequest<?> request,int requestCode, int resultCode, ResultPayload payload ) {
				// On 200 the returned token replaces the current one through addBindUser, unless
				// the same type and id pair is already bound, in which case nothing changes.
				if( resultCode == 200 ){
					UserToken userToken = JsonUtils.fromJson(payload.getValue().toString(), UserToken.class);
					BindUserPara userPara = JsonUtils.fromJson(request.getData(), BindUserPara.class);
					userToken.product = userPara.product;
					mUserManager.addBindUser(userPara, userToken);
				}
				
				SimpleResultModel simpleResultModel = new SimpleResultModel();
				ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(resultCode));
				((OnResultListener<SimpleResultModel>)request.getListener()).onResult(requestCode, resultCode, simpleResultModel);
			}
		};
		
		ApiRequest<SimpleResultModel> request =  new ApiRequest<SimpleResultModel>();
		request.setUrl("http://" + getDomain() + "/user/bind");
		request.setMethod(RequestDispatcher.HttpMethod.Post);
		
		BindUserPara bindUser = new BindUserPara();
		// Binding does not require a login; when logged out it goes without a token, and a
		// successful result then starts a session with the returned token.
		if(isLogin()){
			request.addParam(getTokenKey(), getUserToken().getToken());
		}
		bindUser.thirdparty = thirdparty;
		bindUser.thirdparty_id = account;
		bindUser.product = productType;
		request.setData(JsonUtils.toJson(bindUser));
		request.setListener(listener);
		
		RequestDispatcher.execute(request, requestCode, tmpRst);
	}
	
	/**
	 * 为用户解绑，使用支持的绑定类型标识
	 * @param thirdparty 支持的绑定类型
	 * @param account 将要被解绑的ID标识
	 * 注：收到接口token已失效或证书过期返回码401，请让用户重新登录
	 */
	public static void unbindUser(final enumBindType thirdparty, final String account, final int requestCode, final OnResultListener<SimpleResultModel> listener){
		String bindId = StringUtils.trimNullable(account);
		// Login is checked first (4003), then the trimmed id (4004).
		if( !isLogin() ){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(4003));
			sendAsyncResultListener(requestCode, 4003, listener, simpleResultModel);
			return;
		}else if( StringUtils.isBlank(bindId) ){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(4004));
			sendAsyncResultListener(requestCode, 4004, listener, simpleResultModel);
			return;
		}
		
		BindUserPara unBindUser = new BindUserPara();
		unBindUser.thirdparty = thirdparty;
		unBindUser.thirdparty_id = bindId;
		// The product is always mProductType here; getExsitBindUser and removeBindUser match on
		// thirdparty and thirdparty_id only, so the product does not affect the lookup.
		unBindUser.product = mProductType;
		
		// 获取这个绑定用户
		BindUserPara bindUserTmp = UserManager.getExsitBindUser(unBindUser, getLocalBindUsers());
		// A binding that is not in the local list is reported as 200 with no network call.
		if(bindUserTmp == null){ // 本地没有就不用去解绑
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(200));
			sendAsyncResultListener(requestCode, 200, listener, simpleResultModel);
			return;
		}
		
		ResultCallback tmpRst = new ResultCallback(){

			@Override
			public void onResult( ApiRequest<?> request,int requestCode, int resultCode, ResultPayload payload ) {
				SimpleResultModel simpleResultModel = new SimpleResultModel();
				ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(resultCode));
				
				if(resultCode == 200){
					BindUserPara unBindUser = JsonUtils.fromJson(request.getData(), BindUserPara.class);
					// Removal uses the type and id read back from the request body; if no bindings
					// and no local user remain, the token is cleared and onLogout fires.
					mUserManager.removeBindUser(unBindUser);
				}
				
				((OnResultListener<SimpleResultModel>)request.getListener()).onResult(requestCode, resultCode, simpleResultModel);
			}
		};
		
		ApiRequest<SimpleResultModel> request =  new ApiRequest<SimpleResultModel>();
		request.setUrl("http://" + getDomain() + "/user/bind");
		// Unbinding uses PUT on the same /user/bind path that binding POSTs to.
		request.setMethod(RequestDispatcher.HttpMethod.Put);
		
		request.setData(JsonUtils.toJson(unBindUser));
		request.setListener(listener);
		
		request.addParam(getTokenKey(), getUserToken().getToken());
		
		RequestDispatcher.execute(request, requestCode, tmpRst);
	}
	
	/**
	 * 查询是否存在登录保存的状态————验证Token
	 * @param requestCode
	 * @param listener
	 * 注：收到接口token已失效或证书过期返回码401，请让用户重新登录
	 */
	public static void verifyUser( final int requestCode, final OnResultListener<VertifyUserModel> listener ){
		// Without a token the listener gets 4003 and nothing is sent.
		if(!isLogin()){
			VertifyUserModel vertifyUser = new VertifyUserModel();
			ModelSetter.setResultMessage(vertifyUser, OnResultListener.getErrorInfo(4003));
			sendAsyncResultListener(requestCode, 4003, listener, vertifyUser);
			return;
		}
		
		ResultCallback tmpRst = new ResultCallback(){

			@Override
			public void onResult( ApiRequest<?> request,int requestCode, int resultCode, ResultPayload payload ) {
				VertifyUserModel vertifyUser = null;
				
				if(resultCode == 200){
					vertifyUser = JsonUtils.fromJson(payload.getValue().toString(), VertifyUserModel.class);
				} 
				// This fallback covers both non-200 codes and a null parse result, so the listener
				// never receives a null model.
				if(vertifyUser == null){
					vertifyUser = new VertifyUserModel(); // model 实体化
				}
				
				ModelSetter.setResultMessage(vertifyUser, OnResultListener.getErrorInfo(resultCode));
				((OnResultListener<VertifyUserModel>)request.getListener()).onResult(requestCode, resultCode, vertifyUser);
			}
			
		};
		
		ApiRequest<VertifyUserModel> request = new ApiRequest<VertifyUserModel>();
		// The token is sent twice: URL-encoded in the path and as the token parameter.
		request.setUrl("http://" + getDomain() + "/user/token/" + StringUtils.urlEncode(getUserToken().getToken()

));
		request.addParam(getTokenKey(), getUserToken().getToken());
		request.setMethod(RequestDispatcher.HttpMethod.Get);
		request.setListener(listener);
		
		RequestDispatcher.execute(request, requestCode, tmpRst);
	}
	
	/**
	 * 设置邮箱地址，用于邮箱验证
	 * @param email | *邮箱地址
	 * @param requestCode
	 * @param listener
	 * 注：收到接口token已失效或证书过期返回码401，请让用户重新登录
	 */
	public static void setVerifyEmailAddress( String email, final int requestCode, final OnResultListener<SimpleResultModel> listener){
		// Login is checked before the email format, so a bad address while logged out reports
		// 4003, not 4005.
		email = StringUtils.trimNullable(email);
		if(!isLogin()){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(4003));
			sendAsyncResultListener(requestCode, 4003, listener, simpleResultModel);
			return;
		}else if(!ValidateUtil.isValidEmail(email)){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(4005));
			sendAsyncResultListener(requestCode, 4005, listener, simpleResultModel);
			return;
		}
		
		ResultCallback tmpRst = new ResultCallback(){

			@Override
			public void onResult( ApiRequest<?> request,int requestCode, int resultCode, ResultPayload payload ) {
				// A null listener fails the instanceof test, so the result is silently dropped
				// rather than dispatched.
				if(request.getListener() instanceof OnResultListener<?>){
					SimpleResultModel simpleResultModel = new SimpleResultModel();
					ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(resultCode));
					((OnResultListener<SimpleResultModel>)request.getListener()).onResult(requestCode, resultCode, simpleResultModel);
				}
			}
			
		};
		
		ApiRequest<SimpleResultModel> request = new ApiRequest<SimpleResultModel>();
		request.setUrl("http://" + getDomain() + "/user/email");
		request.setMethod(RequestDispatcher.HttpMethod.Post);
		request.setListener(listener);

		request.addParam(getTokenKey(), getUserToken().getToken());
		
		EmailPara emailModel = new EmailPara();
		emailModel.email = email;
		request.setData(JsonUtils.toJson(emailModel));
		
		RequestDispatcher.execute(request, requestCode, tmpRst);
	}
	
	/**
	 * 获取验证邮箱地址
	 * @param requestCode
	 * @param listener
	 * 注：收到接口token已失效或证书过期返回码401，请让用户重新登录
	 */
	public static void getVerifyEmailAddress( final int requestCode, final OnResultListener<EmailModel> listener){
		if(!isLogin()){
			EmailModel emailModel = new EmailModel();
			ModelSetter.setResultMessage(emailModel, OnResultListener.getErrorInfo(4003));
			sendAsyncResultListener(requestCode, 4003, listener, emailModel);
			return;
		}
		
		ResultCallback tmpRst = new ResultCallback(){

			@Override
			public void onResult( ApiRequest<?> request,int requestCode, int resultCode, ResultPayload payload ) {
				if(request.getListener() instanceof OnResultListener<?>){
					EmailModel emailModel;
					// Only a 200 payload is parsed; other codes get an empty EmailModel that
					// carries just the message.
					if( resultCode == 200 ){
						emailModel = JsonUtils.fromJson(payload.getValue().toString(), EmailModel.class);
					}else{
						emailModel = new EmailModel();
					}
					
					ModelSetter.setResultMessage(emailModel, OnResultListener.getErrorInfo(resultCode));
					((OnResultListener<EmailModel>)request.getListener()).onResult(requestCode, resultCode, emailModel);
				}
			}
			
		};
		
		ApiRequest<EmailModel> request = new ApiRequest<EmailModel>();
		// This path is keyed by user id, while verifyUser's path uses the token.
		request.setUrl("http://" + getDomain() + "/user/email/" + getUserToken().getId());
		request.setMethod(RequestDispatcher.HttpMethod.Get);
		request.setListener(listener);
		
		request.addParam(getTokenKey(), getUserToken().getToken());
		
		RequestDispatcher.execute(request, requestCode, tmpRst);
	}
	
	/**
	 * 发送绑定邮箱的验证信息，发送邮件需要读取用户信息
	 * @param requestCode
	 * @param listener
	 * 注：收到接口token已失效或证书过期返回码401，请让用户重新登录
	 */
	public static void sendVerifyEmailMessage(final int requestCode,final OnResultListener<SimpleResultModel> listener){
		if(!isLogin()){
			EmailModel emailModel = new EmailModel();
			ModelSetter.setResultMessage(emailModel, OnResultListener.getErrorInfo(4003));
			sendAsyncResultListener(requestCode, 4003, listener, emailModel);
			return;
		}
		ResultCallback tmpRst = new ResultCallback(){

			@Override
			public void onResult( ApiRequest<?> request,int requestCode, int resultCode,ResultPayload payload ) {
				
				if(request.getListener() instanceof OnResultListener<?>){
					EmailModel emailModel = new EmailModel(); // 只是为了model实体化，没什么用。。。
					ModelSetter.setResultMessage(emailModel, OnResultListener.getErrorInfo(resultCode));
					((OnResultListener)request.getListener()).onResult(requestCode, resultCode, emailModel);
				}
			}
		};

		ApiRequest<SimpleResultModel> request = new ApiRequest<SimpleResultModel>();
		// Triggers the verification mail for the current user id; the token goes only as a
		// parameter.
		request.setUrl("http://" + getDomain() + "/user/activate/" + getUserToken().getId() + "/email");
		request.setMethod(RequestDispatcher.HttpMethod.Get);
		request.setListener(listener);
		request.addParam(getTokenKey(), getUserToken().getToken());

		RequestDispatcher.execute(request, requestCode, tmpRst);

	}
	
	/**
	 *忘记密码，取回用户密码
	 * @param email
	 * @param requestCode
	 * @param listener
	 */
	public static void getPasswordByEmail( String email ,final int requestCode,final OnResultListener<SimpleResultModel> listener){
		email = StringUtils.trimNullable(email);
		// Password recovery works while logged out: no login check and no token, with the checked
		// email URL-encoded into the path.
		if(!ValidateUtil.isValidEmail(email)){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(4005));
			sendAsyncResultListener(requestCode, 4005, listener, simpleResultModel);
			return;
		}
		
		ResultCallback tmpRst = new ResultCallback(){

			@Override
			public void onResult( ApiRequest<?> request,int requestCode, int resultCode, ResultPayload payload ) {
				if(request.getListener() instanceof OnResultListener<?>){
					EmailModel emailModel = new EmailModel(); // 只是为了model实体化，没什么用。。。
					ModelSetter.setResultMessage(emailModel, OnResultListener.getErrorInfo(resultCode));
					((OnResultListener)request.getListener()).onResult(requestCode, resultCode, emailModel);
				}
			}
			
		};
		
		ApiRequest<SimpleResultModel> request = new ApiRequest<SimpleResultModel>();
		request.setUrl("http://" + getDomain() + "/user/password/" + StringUtils.urlEncode(email));
		request.setMethod(RequestDispatcher.HttpMethod.Get);
		request.setListener(listener);
		
		RequestDispatcher.execute(request, requestCode, tmpRst);
	}
	
	/**
	 * 设置密码,验证用户
	 * @param oldPassword
	 * @param newPassword
	 * @param confirmPassword
	 * @param requestCode
	 * @param listener
	 * 注：收到接口token已失效或证书过期返回码401，请让用户重新登录
	 */
	public static void setPassword( String oldPassword,String newPassword, String confirmPassword, final int requestCode, final OnResultListener<SimpleResultModel> listener){
		oldPassword = StringUtils.trimNullable(oldPassword);
		newPassword = StringUtils.trimNullable(newPassword);
		confirmPassword = StringUtils.trimNullable(confirmPassword);
		
		// Checks run in order: login (4003), old password (1002), new and confirm passwords
		// (1002), then their match (1003).
		if(!isLogin()){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(4003));
			sendAsyncResultListener(requestCode, 4003, listener, simpleResultModel);
			return;
		}else if(!ValidateUtil.isValidPassword(oldPassword)){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(1002));
			sendAsyncResultListener(requestCode, 1002, listener, simpleResultModel);
			return;
		}else if(!ValidateUtil.isValidPassword(newPassword) || !ValidateUtil.isValidPassword(confirmPassword)){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(1002));
			sendAsyncResultListener(requestCode, 1002, listener, simpleResultModel);
			return;
		}else if(!newPassword.equals(confirmPassword)){
			SimpleResultModel simpleResultModel = new SimpleResultModel();
			ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(1003));
			sendAsyncResultListener(requestCode, 1003, listener, simpleResultModel);
			return;
		}
		
		// All three are encoded only after every check has passed.
		oldPassword = StringUtils.encodeBase64Utf8(oldPassword);
		newPassword = StringUtils.encodeBase64Utf8(newPassword);
		confirmPassword = StringUtils.encodeBase64Utf8(confirmPassword);
		
		ResultCallback tmpRst = new ResultCallback(){

			@Override
			public void onResult( ApiRequest<?> request,int requestCode, int resultCode, ResultPayload payload ) {
				if(request.getListener() instanceof OnResultListener<?>){
					// A successful change ends the local session: exitLocalUsers wipes token,
					// cache, bindings and local user and fires onLogout, so the user must log in
					// again.
					if( resultCode == 200 ){ // 表示成功...
						// 清除本地登录状态
						exitLocalUsers();
					}
					SimpleResultModel simpleResultModel = new SimpleResultModel();
					ModelSetter.setResultMessage(simpleResultModel, OnResultListener.getErrorInfo(resultCode));
					((OnResultListener<SimpleResultModel>)request.getListener()).onResult(requestCode, resultCode, simpleResultModel);
				}
			}
			
		};
		ApiRequest<SimpleResultModel> request = new ApiRequest<SimpleResultModel>();
		request.setUrl("http://" + getDomain() + "/user/password");
		request.setMethod(RequestDispatcher.HttpMethod.Put);
		request.setListener(listener);

		request.addParam(getTokenKey(), getUserToken().getToken());
		
		PasswordPara passwordModel = new PasswordPara();
		passwordModel.password = oldPassword;
		passwordModel.new_password = newPassword;
		passwordModel.confirm_new_password = confirmPassword;
		
		request.setData(JsonUtils.toJson(passwordModel));
		
		RequestDispatcher.execute(request, requestCode, tmpRst);
		
	}
	
	/**
	 * 退出所有本地登录用户
	 * 该方法已经在setPassword方法内做过使用
	 */
	public static void exitLocalUsers(){
		// With a token present this fires onLogout; without one it only clears the cache and
		// memory again.
		mUserManager.setUserToken(null);
	}
	
	// 通知  listener 事件
	protected static synchronized void onLoginInternal() {
		// Listeners are copied to an array first, so one that adds or removes listeners during the
		// callback does not disturb the loop.
		OnAuthorizeChangedListener[] listenerResultListener = mAutuorizeListenerList.toArray(new OnAuthorizeChangedListener[0]);
		for( OnAuthorizeChangedListener listener : listenerResultListener ) {
			// Runs under the AuthorizeManager class lock, and when reached from setUserToken also
			// under the UserManager lock.
			listener.onLogin();
		}
	}
	
	protected static synchronized void onLogoutInternal(){
		OnAuthorizeChangedListener[] listenerResultListener = mAutuorizeListenerList.toArray(new OnAuthorizeChangedListener[0]);
		for( OnAuthorizeChangedListener listener : listenerResultListener ) {
			listener.onLogout();
		}
	}
	
	/**
	 * 添加授权管理监听
	 * @param listener
	 */
	protected static synchronized void addOnAuthorizeChangedListener( OnAuthorizeChangedListener listener ) {
		if( listener != null ) {
			// Duplicates are not filtered; a listener added twice is notified twice.
			mAutuorizeListenerList.add(listener);
		}
	}
	
	protected static synchronized void removeAuthorizeChangedListener( OnAuthorizeChangedListener listener ) {
		// List.remove(Object) drops only the first occurrence of a listener added more than once.
		if( listener != null && mAutuorizeListenerList.contains(listener) ) {
			mAutuorizeListenerList.remove(listener);
		}
	}
	
	/**
	 * [BindUserPara]
	 * 绑定用户
	 */
	public static class BindUserPara extends BaseParams{
		/**
		 * thirdparty and thirdparty_id together identify a binding in every lookup; product is
		 * stored but never compared.
		 */
		protected enumProductType product;
		protected enumBindType thirdparty;
		protected String thirdparty_id;
		
		public enumBindType getBindType(){
			return thirdparty;
		}
		
		public String getBindId(){
			return thirdparty_id;
		}
	}
	
	/**
	 * [EmailPara]
	 * 设置验证邮箱的请求参数
	 */
	protected static class EmailPara extends BaseParams {
		/**
		 * Request body for setVerifyEmailAddress, holding the trimmed, format-checked address.
		 */
		protected String email;
	}
	
	/**
	 * [OnAuthorizeChangedListener]
	 * 登录状态变化监听
	 *
	 */
	protected static interface OnAuthorizeChangedListener {
		
		/**
		 * Fired by UserManager.setUserToken when the token goes from null to non-null.
		 */
		public void onLogin();
		
		/**
		 * Fired when a non-null token is cleared, after the cache and in-memory users have been
		 * wiped.
		 */
		public void onLogout();
	}
	
	
	/**
	 * [OnPublicResultListener]
	 * 公共回调函数处理 。401状态下的重置
	 *
	 */
	private static class OnPublicResultListener implements ResultCallback {
		
		@Override
		public void onResult( ApiRequest<?> request, int requestCode, int resultCode, ResultPayload payload ) {
			// Clearing the token through setUserToken also wipes cache, bindings and local user
			// and fires onLogout once.
			if(resultCode == 401){
				// 服务器的秘钥重置
				mUserManager.setUserToken(null);
			}
		}
	}
	
	/**
	 * [PasswordPara]
	 * 用户更新密码的实体
	 *
	 */
	protected static class PasswordPara extends BaseParams{
		/**
		 * All three fields hold Base64-encoded values by the time setPassword fills them.
		 */
		protected String password;
		protected String new_password;
		protected String confirm_new_password;
	}
	
	/**
	 * [UserManager]
	 * 用户管理类
	 */
	protected static class UserManager {
		
		/**
		 * 字段
		 */
		private UserPara mLocalUser;
		/**
		 * The single login flag: when it becomes null, setUserToken also drops the local user and
		 * bindings.
		 */
		private UserToken mUserToken;
		/**
		 * Kept in insertion order; addBindUser keeps the (thirdparty, thirdparty_id) pairs unique.
		 */
		private List<BindUserPara> mBindUsers;
		
		/**
		 * 构造函数
		 */
		protected UserManager() {
			mBindUsers = new LinkedList<BindUserPara>();
		}
		
		protected synchronized void setLocalUser( UserPara localUser, UserToken userToken ){
			// Clearing the local user ends the session only when no bindings remain; otherwise the
			// same token is set again so the cache is rewritten with an empty local-user entry.
			if(localUser == null){
				mLocalUser = localUser;
				if(getBindUsers().length == 0){ // 已经没有绑定的用户了，直接排除用户，清空token
					setUserToken(null);
				}else{
					// Setting the same token again raises no event, since isOldLogin is true and
					// the token stays non-null; it only persists the change.
					setUserToken(getUserToken());
				}
			}else{
				// Bindings already in memory are kept and, through setUserToken, written under the
				// new token's user id.
				mLocalUser = localUser;
				setUserToken(userToken);
			}
		}
		
		protected synchronized void addBindUser( BindUserPara bindUser, UserToken userToken ){
			if(bindUser != null){
				// Walks from the end; a matching pair returns at once, leaving both the list and
				// the token unchanged.
				int size = mBindUsers.size()-1;
				for(int i = size; i >= 0; i -- ){
					BindUserPara userTmp = mBindUsers.get(i);
					if(userTmp.thirdparty.equals(bindUser.thirdparty) && userTmp.thirdparty_id.equals(bindUser.thirdparty_id)){
						return;
					}
				}
				// The new binding is added before the token is replaced, so setUserToken writes
				// the grown list under the new user id.
				mBindUsers.add(bindUser);
				setUserToken(userToken);
			}
		}
		
		protected synchronized void removeBindUser( BindUserPara bindUser ){
			if(bindUser != null){
				int size = mBindUsers.size()-1;
				// Walking backwards lets remove(i) drop every match without shifting indexes that
				// are still to be visited.
				for(int i = size; i >= 0; i -- ){
					BindUserPara userTmp = mBindUsers.get(i);
					if(userTmp.thirdparty.equals(bindUser.thirdparty) && userTmp.thirdparty_id.equals(bindUser.thirdparty_id)){
						mBindUsers.remove(i);
					}
				}
				// The token is cleared only when neither bindings nor a local user are left;
				// otherwise it is set again to persist the shorter list.
				if(getBindUsers().length == 0 && getLocalUser() == null){ // 没有任何用户了，清空token
					setUserToken(null);
				}else{
					setUserToken(getUserToken());
				}
			}
		}
		
		protected synchronized boolean isLogin() {
			return getUserToken() != null;
		}
		
		protected synchronized UserPara getLocalUser() {
			return mLocalUser;
		}
		
		protected synchronized BindUserPara[] getBindUsers() {
			// Returns a new array each call, giving callers a snapshot taken under the lock.
			return mBindUsers.toArray(new BindUserPara[0]);
		}
		
		protected synchronized UserToken getUserToken() {
			return mUserToken;
		}
		
		protected synchronized void setUserToken( UserToken userToken ) {
			// The old state is read before assignment so the code below can tell a login or logout
			// transition from a plain update.
			boolean isOldLogin = mUserToken != null;
			mUserToken = userToken;
			if(mUserToken == null) {
				// Cache and memory are wiped before onLogoutInternal runs, so listeners already
				// see the empty state.
				CacheStore.clear();
				mBindUsers.clear();
				mLocalUser = null;
				if(isOldLogin) {
					AuthorizeManager.onLogoutInternal();
				}
			} else {
				CacheStore.write(CacheStore.KEY_TOKEN, JsonUtils.toJson(getUserToken()));
				
				if( getLocalUser() != null ){
					CacheStore.write(getUserToken().getId(), CacheStore.KEY_LOCAL_USER, JsonUtils.toJson(getLocalUser()));
				}else{
					// An empty string stands for no local user; init treats blank text as absent
					// and restores nothing.
					CacheStore.write(getUserToken().getId(), CacheStore.KEY_LOCAL_USER, ""); // 清空 .....
				}
				
				if( getBindUsers().length != 0 ){
					// The whole list is written as one JSON array, which init reads back with a
					// TypeToken.
					CacheStore.write(getUserToken().getId(), CacheStore.KEY_BIND_USERS, JsonUtils.toJson(mBindUsers));
				}else{
					CacheStore.write(getUserToken().getId(), CacheStore.KEY_BIND_USERS, "");
				}
			}
			
			// onLogin fires only on a null to non-null change; swapping one token for another
			// fires nothing.
			if(isLogin() && !isOldLogin) {
				AuthorizeManager.onLoginInternal();
			}
		}
		
		
		/**
		 * Being static, this locks UserManager.class, not the instance, and it scans the array
		 * copy it is given; it returns the first entry matching type and id, or null for a null or
		 * empty array or no match.
		 */
		protected synchronized static BindUserPara getExsitBindUser( BindUserPara bindPara, BindUserPara[] bindParas ) {
			BindUserPara retBindUser = null;
			if(bindParas == null || bindParas.length == 0){
				return retBindUser;
			}
			
			for(int i = 0, size = bindParas.length; i < size; i ++){
				BindUserPara userTmp = bindParas[i];
				if(userTmp.thirdparty.equals(bindPara.thirdparty) && userTmp.thirdparty_id.equals(bindPara.thirdparty_id)){
					retBindUser = bindParas[i];
					break;
				}
			}
			return retBindUser;
		}
	}

	/**
	 * [UserToken]
	 * 用户登录凭证的实体
	 *
	 */
	protected static class UserToken extends BaseModel{
		
		private enumProductType product;
		private String token;
		/**
		 * Used as the key for the per-user local-user and bind-list cache entries.
		 */
		private String user_id;
		
		protected String getId(){
			return user_id;
		}
		
		protected String getToken(){
			return token;
		}
		
		protected enumProductType getProduct(){
			// A missing product falls back to android_navi, which differs from the android_bus
			// default of mProductType.
			return product == null ? enumProductType.android_navi : product;
		}
	}
	
	/**
	 * [UserPara]
	 * 本地用户 和密码实体
	 *
	 */
	public static class UserPara  extends BaseParams{
		/**
		 * After login this holds the trimmed account and the Base64 password read back from the
		 * request body, and it is cached as JSON under the user id.
		 */
		protected String account;
		protected String password;
		protected enumProductType product;
		
		public String getAccount(){
			return account;
		}
	}
	
}
