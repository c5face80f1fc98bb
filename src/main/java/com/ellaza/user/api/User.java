/*
 * Wraps the user-related HTTP endpoints (profile, levels, rank, top users, bound accounts) in
 * static asynchronous calls. Each public method either answers at once through
 * sendAsyncResultListener, when no user is logged in or a usable cached copy exists, or builds an
 * ApiRequest and a ResultCallback and hands both to RequestDispatcher. The callback parses the
 * payload and then reads the caller's listener back from the request to deliver the result.
 * Profile data and the level list are cached in CacheStore, with profile entries keyed by the
 * logged-in user id. setUserInfo blanks that profile entry so that the next getUserInfo goes back
 * to the server.
 */
package com.ellaza.user.api;

import com.ellaza.user.api.model.BindUserModel;
import com.ellaza.user.api.model.LevelModel;
import com.ellaza.user.api.model.RankModel;
import com.ellaza.user.api.model.SimpleResultModel;
import com.ellaza.user.api.model.UserIntegrateModel;
import com.ellaza.user.api.model.UserModel;
import com.ellaza.user.api.model.enumBindStatus;
import com.ellaza.user.internal.ApiBase;
import com.ellaza.user.internal.ApiRequest;
import com.ellaza.user.internal.CacheStore;
import com.ellaza.user.internal.JsonUtils;
import com.ellaza.user.internal.Logger;
import com.ellaza.user.internal.ModelSetter;
import com.ellaza.user.internal.ReflectUtil;
import com.ellaza.user.internal.RequestDispatcher;
import com.ellaza.user.internal.RequestDispatcher.HttpMethod;
import com.ellaza.user.internal.ResultCallback;
import com.ellaza.user.internal.ResultPayload;
import com.ellaza.user.internal.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class User extends ApiBase {
	/**
	 * 取得用户的个人信息
	 * 
	 * @param requestCode
	 * @param listener
	 *            OnResultListener<UserModel>
	 */
	public static void getUserInfo(int requestCode, OnResultListener<UserModel> listener) {
		// 如果当前没有登录的用户则进行提示
		if (!AuthorizeManager.isLogin()) {
			// With no logged-in user there is no id for the URL or the cache key, so an empty
			// model carrying the error text for 4003 is returned instead.
			UserModel model = new UserModel();
			ModelSetter.setResultMessage(model, OnResultListener.getErrorInfo(4003));
			sendAsyncResultListener(requestCode,
					4003, listener, model);
		} else {
			
			// The profile cache is per user, keyed by the token's id, so switching accounts does
			// not reuse another user's data.
			String strCache = CacheStore.getCache(AuthorizeManager.getUserToken().getId(),CacheStore.USER_INFO_KEY);
			if(!StringUtils.isBlank(strCache)){
				UserModel user = JsonUtils.fromJson(strCache.toString(), UserModel.class);
				
				// Only a cached model flagged as created short-circuits the request; a cached
				// profile without that flag falls through and is fetched again on every call.
				if(user.isCreateInfo()){
					// The local integration store is refreshed on the cache path as well as on the
					// network path, so both return paths leave it in the same state.
					Task.updateUserLocalIntegration(user);//更新本地数据中心
					sendAsyncResultListener(requestCode,
							200, listener, user);
					return;
				}
			}

			ResultCallback callback = new ResultCallback() {
				@Override
				public void onResult(ApiRequest<?> request, int requestCode, int statusCode,
						ResultPayload payload) {
					// result stays null on a non-200 status or on a blank payload; both cases end
					// in the error model built below.
					UserModel result = null;
					if (statusCode == 200) {
						if (payload.getValue() != null && !"".equals(payload.getValue().toString().trim())) {
							result = JsonUtils.fromJson(payload.getValue().toString(),
									UserModel.class);
							String jsonStr = payload.getValue().toString();
							// The model itself supplies the names of its base properties through
							// reflection; if the call returns anything other than a String array,
							// props stays null and that null is passed to hasAnyKey.
							Object propsobj = ReflectUtil.callMethod(result, "getBasePropertys");
							String[] props = null;
							if (propsobj != null && propsobj instanceof String[])
								props = (String[]) propsobj;
							
							// If the raw JSON holds at least one base property, the profile counts
							// as created and the re-serialised model, with its flag set, is
							// cached. Otherwise the raw payload is cached unchanged.
							if(JsonUtils.hasAnyKey(jsonStr, props)){
								ModelSetter.setCreateInfo(result, true);
								CacheStore.putCache(AuthorizeManager.getUserToken().getId(), CacheStore.USER_INFO_KEY,JsonUtils.toJson(result));
							} else{
								ModelSetter.setCreateInfo(result, false);
								CacheStore.putCache(AuthorizeManager.getUserToken().getId(), CacheStore.USER_INFO_KEY,payload.getValue().toString());
							}
						}
					}
					// Covers both a failed status and an empty 200 body, so the listener never
					// receives null.
					if (result == null) {
						result = new UserModel();
						ModelSetter.setResultMessage(result, OnResultListener.getErrorInfo(statusCode));
					}

					Task.updateUserLocalIntegration(result);//更新本地数据中心
					@SuppressWarnings("unchecked")
					OnResultListener<UserModel> listener = (OnResultListener<UserModel>) request.getListener();
					listener.onResult(requestCode, statusCode, result);
				}
			};

			ApiRequest<UserModel> request = new ApiRequest<UserModel>();
			request.setUrl("http://" + ApiBase.getDomain() + "/user/info/"
					+ AuthorizeManager.getUserToken().getId());
			request.setMethod(HttpMethod.Get);
			request.setListener(listener);
			request.addParam(getTokenKey(),
					AuthorizeManager.getUserToken().getToken());

			RequestDispatcher.execute(request, requestCode, callback);
		}
	}

	/**
	 * 设置用户的个人信息
	 * 
	 * @param user
	 * @param requestCode
	 * @param listener
	 *            OnResultListener<SimpleResultModel>
	 */
	public static void setUserInfo(UserModel user, int requestCode,
			OnResultListener<SimpleResultModel> listener) {
		// 如果当前没有登录的用户则进行提示
		if (!AuthorizeManager.isLogin()) {
			// Same logged-out path as getUserInfo, here with a SimpleResultModel.
			SimpleResultModel result = new SimpleResultModel();
			ModelSetter
					.setResultMessage(result, OnResultListener.getErrorInfo(4003));
			sendAsyncResultListener(requestCode,
					4003, listener, result);
		} else {
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onResult(ApiRequest<?> request, int requestCode, int statusCode,
						ResultPayload payload) {
					// The message comes from getErrorInfo(statusCode) for every status, 200
					// included.
					SimpleResultModel result = new SimpleResultModel();
					ModelSetter
							.setResultMessage(result, OnResultListener.getErrorInfo(statusCode));
					// Writing an empty string blanks the cached profile whatever the outcome, and
					// StringUtils.isBlank then makes the next getUserInfo request fresh data. The
					// login check matters because getUserToken is called on it.
					if (AuthorizeManager.isLogin())
						CacheStore.putCache(AuthorizeManager.getUserToken().getId(), CacheStore.USER_INFO_KEY,"");
					
					@SuppressWarnings("unchecked")
					OnResultListener<SimpleResultModel> listener = (OnResultListener<SimpleResultModel>) request.getListener();
					listener.onResult(requestCode, statusCode, result);
				}
			};

			ApiRequest<SimpleResultModel> request = new ApiRequest<SimpleResultModel>();
			request.setUrl("http://" + ApiBase.getDomain() + "/user/info");
			request.setMethod(HttpMethod.Post);
			// Only the properties named by the model's getUpdatePropertys are serialised into the
			// POST body. The reflective result is cast straight to String[].
			request.setData(JsonUtils.toJsonIncluding(user, (String[]) ReflectUtil.callMethod(user, "getUpdatePropertys")));
			request.setListener(listener);
			request.addParam(getTokenKey(),
					AuthorizeManager.getUserToken().getToken());

			// Unlike the other calls, this one goes through executeForClass and passes User.class
			// as well as the request.
			RequestDispatcher.executeForClass(User.class, request,
					requestCode, callback);
		}
	}

	/**
	 * 取得所有用户等级列表
	 * 
	 * @param requestCode
	 * @param listener
	 *            OnResultListener<List<LevelModel>>
	 */
	public static void getLevels(int requestCode,
			OnResultListener<List<LevelModel>> listener) {

		// The level list is one global cache entry with no user id in its key, and no login is
		// needed to read it.
		String strCache = CacheStore.getCache(CacheStore.LEVEL_KEY);
		if(!StringUtils.isBlank(strCache)){
			Type type = (new TypeToken<List<LevelModel>>() {
			}).getType();
			List<LevelModel> result = JsonUtils.fromJsonType(strCache.toString(), type);
			
			sendAsyncResultListener(requestCode,
					200, listener, result);
			// Logs that the answer came from the cache; the server is not contacted.
			Logger.log("RESULT", "Local Cache");
			return;
		}
		
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(ApiRequest<?> request, int requestCode, int statusCode,
					ResultPayload payload) {
				List<LevelModel> result;
				if (statusCode == 200) {
					Type type = (new TypeToken<List<LevelModel>>() {
					}).getType();
					result = JsonUtils.fromJsonType(payload.getValue()
							.toString(), type);
					
					// The raw payload is cached only on a 200 response, so a failed fetch leaves
					// the cache empty and the next call tries the server again.
					CacheStore.putCache(CacheStore.LEVEL_KEY, payload.getValue().toString());
				} else
					result = new LinkedList<LevelModel>();

				@SuppressWarnings("unchecked")
				OnResultListener<List<LevelModel>> listener = (OnResultListener<List<LevelModel>>) request.getListener();
				listener.onResult(requestCode, statusCode, result);
			}
		};

		ApiRequest<List<LevelModel>> request = new ApiRequest<List<LevelModel>>();
		request.setUrl("http://" + ApiBase.getDomain() + "/user/level");
		request.setMethod(HttpMethod.Get);
		request.setListener(listener);

		RequestDispatcher.execute(request, requestCode, callback);
	}

	/**
	 * 取得自己在全部用户中的排名信息
	 * 
	 * @param requestCode
	 * @param listener
	 *            OnResultListener<RankModel>
	 */
	public static void getMyRank(int requestCode,
			OnResultListener<RankModel> listener) {
		// The rank URL embeds the user id, so a login is required first.
		if (!AuthorizeManager.isLogin()) {
			RankModel result = new RankModel();
			ModelSetter
					.setResultMessage(result, OnResultListener.getErrorInfo(4003));
			sendAsyncResultListener(requestCode,
					4003, listener, result);
		} else {
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onResult(ApiRequest<?> request, int requestCode, int statusCode,
						ResultPayload payload) {
					RankModel result;
					if (statusCode == 200) {
						result = JsonUtils.fromJson(payload.getValue().toString(),
								RankModel.class);
					} else
						result = new RankModel();

					// The message is set after parsing on both branches, so a parsed 200 model
					// also carries the text for 200.
					ModelSetter
							.setResultMessage(result, OnResultListener.getErrorInfo(statusCode));
					@SuppressWarnings("unchecked")
					OnResultListener<RankModel> listener = (OnResultListener<RankModel>) request.getListener();

					listener.onResult(requestCode, statusCode, result);
				}
			};

			ApiRequest<RankModel> request = new ApiRequest<RankModel>();
			request.setUrl("http://" + ApiBase.getDomain() + "/user/rank/"
					+ AuthorizeManager.getUserToken().getId());
			request.setMethod(HttpMethod.Get);
			request.setListener(listener);
			request.addParam(getTokenKey(),
					AuthorizeManager.getUserToken().getToken());

			RequestDispatcher.execute(request, requestCode, callback);
		}
	}

	/**
	 * 取得排名靠前的用户及其简短信息
	 * 
	 * @param requestCode
	 * @param listener
	 *            OnResultListener<List<UserIntegrateModel>>
	 */
	public static void getTopUsers(int requestCode,
			OnResultListener<List<UserIntegrateModel>> listener) {
		// No login check and no cache: every call asks the server, and a non-200 status gives an
		// empty list.
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(ApiRequest<?> request, int requestCode, int statusCode,
					ResultPayload payload) {
				List<UserIntegrateModel> result;
				if (statusCode == 200) {
					Type type = (new TypeToken<List<UserIntegrateModel>>() {
					}).getType();
					result = JsonUtils.fromJsonType(payload.getValue()
							.toString(), type);
				} else
					result = new LinkedList<UserIntegrateModel>();

				@SuppressWarnings("unchecked")
				OnResultListener<List<UserIntegrateModel>> listener = (OnResultListener<List<UserIntegrateModel>>) request.getListener();
				listener.onResult(requestCode, statusCode, result);
			}
		};

		ApiRequest<List<UserIntegrateModel>> request = new ApiRequest<List<UserIntegrateModel>>();
		request.setUrl("http://" + ApiBase.getDomain() + "/user/top");
		request.setMethod(HttpMethod.Get);
		request.setListener(listener);

		RequestDispatcher.execute(request, requestCode, callback);
	}

	/**
	 * 取得与自己绑定的用户列表
	 * 
	 * @param requestCode
	 * @param listener
	 *            OnResultListener<List<BindUserModel>>
	 */
	public static void getMyBinds(int requestCode,
			OnResultListener<List<BindUserModel>> listener) {
		// 如果当前没有登录的用户则进行提示
		if (!AuthorizeManager.isLogin()) {
			// When logged out, the listener gets an empty list with code 4003 and no message is
			// attached.
			sendAsyncResultListener(requestCode,
					4003, listener,
					new LinkedList<BindUserModel>());

		} else {
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onResult(ApiRequest<?> request, int requestCode, int statusCode,
						ResultPayload payload) {
					// If the stored listener is not an OnResultListener, the callback returns
					// without calling anything.
					if (request.getListener() instanceof OnResultListener) {
						List<BindUserModel> result = null;
						if (statusCode == 200) {
							Type type = (new TypeToken<List<BindUserModel>>() {
							}).getType();
							result = JsonUtils.fromJsonType(payload.getValue()
									.toString(), type);
						}
						// A failed request still goes on to the merge, so bindings stored only
						// locally are reported even when the server call fails.
						if (result == null)
							result = new LinkedList<BindUserModel>();

						// 合并服务器数据与本地存储数据
						result = mergeBindUsers(result,
								AuthorizeManager.getLocalBindUsers());
						@SuppressWarnings("unchecked")
						OnResultListener<List<BindUserModel>> listener = (OnResultListener<List<BindUserModel>>) request.getListener();
						listener.onResult(requestCode, statusCode,
								result);
					}
				}
			};

			String userId = AuthorizeManager.getUserToken().getId();
			ApiRequest<List<BindUserModel>> request = new ApiRequest<List<BindUserModel>>();
			request.setUrl("http://" + ApiBase.getDomain() + "/user/bind/"
					+ userId);
			request.setMethod(HttpMethod.Get);
			request.setListener(listener);
			request.addParam(getTokenKey(),
					AuthorizeManager.getUserToken().getToken());

			RequestDispatcher.execute(request, requestCode, callback);

		}
	}

	/**
	 * 合并服务器与本地已绑定的用户
	 * 
	 * @param serverUsers
	 *            服务器数据
	 * @param locUsers
	 *            本地存储数据
	 * @return
	 */
	static List<BindUserModel> mergeBindUsers(List<BindUserModel> serverUsers,
			AuthorizeManager.BindUserPara[] locUsers) {
		// Local bindings are placed first, in their stored order. Each one either takes over its
		// matching server entry, which is removed from serverUsers, or is built from the local
		// data. Every local entry ends up marked bind.
		List<BindUserModel> mergeList = new LinkedList<BindUserModel>();
		if (locUsers != null) {
			for (AuthorizeManager.BindUserPara locPara : locUsers) {
				BindUserModel bindUserModel = getBindUserByPara(locPara,
						serverUsers);
				mergeList.add(bindUserModel);
			}
		}

		// 判断当前服务器所有绑定返回的账户在绑定信息中存在
		if (serverUsers == null || serverUsers.size() == 0)
			return mergeList;

		// Server entries still left after the local pass are appended as unbind. Example: server
		// [A/qq, B/wx] with local [A/qq, C/wb] gives [A bind, C bind, B unbind].
		for (int i = 0, s = serverUsers.size(); i < s; i++) {
			BindUserModel bindUserModel = getBindUserByModel(
					serverUsers.get(i), mergeList);
			if (null != bindUserModel) {
				mergeList.add(bindUserModel);
			}
		}

		return mergeList;
	}

	/**
	 * Stamps the server entry as unbind before the duplicate check, then returns null when
	 * mergeList already holds the same bindId and bindType. Because of that null, mergeBindUsers
	 * skips the entry.
	 */
	private static BindUserModel getBindUserByModel(
			BindUserModel bindUserModel, List<BindUserModel> mergeList) {

		bindUserModel.setBindStatus(enumBindStatus.unbind);

		if (mergeList == null || mergeList.size() == 0) {
			return bindUserModel;
		}

		for (int j = 0, m = mergeList.size(); j < m; j++) {
			// A match needs both the bind id and the bind type to be equal. A second server copy
			// of A/qq, or a server entry repeated twice, is dropped here and logged.
			if (mergeList.get(j).getBindId()
					.equals(bindUserModel.getBindId())
					&& mergeList.get(j).getBindType()
							.equals(bindUserModel.getBindType())) {
				Logger.log("RESULT",
						"绑定账户重复：" + bindUserModel.toString());
				bindUserModel = null;
				return bindUserModel;
			}
		}
		return bindUserModel;
	}

	/**
	 * Resolves one locally stored binding against the server list, matching thirdparty_id with
	 * bindId and thirdparty with bindType.
	 */
	private static BindUserModel getBindUserByPara(AuthorizeManager.BindUserPara locPara,
			List<BindUserModel> serverUsers) {

		// With no server entries, the model is built entirely from the local parameters and marked
		// bind.
		if (serverUsers == null || serverUsers.size() == 0) {
			Logger.log("RESULT", "绑定用户，本地存在服务器不存在");
			BindUserModel bindUserModel = new BindUserModel();
			bindUserModel.setBindId(locPara.thirdparty_id);
			bindUserModel.setBindStatus(enumBindStatus.bind);
			bindUserModel.setBindType(locPara.thirdparty);
			return bindUserModel;
		}

		for (int i = 0, s = serverUsers.size(); i < s; i++) {
			if (serverUsers.get(i).getBindId().equals(locPara.thirdparty_id)
					&& serverUsers.get(i).getBindType()
							.equals(locPara.thirdparty)) {
				// 存在与服务器的绑定用户中，则以服务器的为准
				BindUserModel bindUserModel = serverUsers.remove(i);
				bindUserModel.setBindStatus(enumBindStatus.bind);
				return bindUserModel;
			}
		}

		Logger.log("RESULT", "绑定用户，本地存在服务器不存在");
		// 服务器中不存在的已绑定用户
		BindUserModel bindUserModel = new BindUserModel();
		bindUserModel.setBindId(locPara.thirdparty_id);
		bindUserModel.setBindStatus(enumBindStatus.bind);
		bindUserModel.setBindType(locPara.thirdparty);
		return bindUserModel;
	}
}
