/*
 * Provides static calls for the task service: fetching the task list from cache first, fetching
 * the signed-in user's task details, submitting a task by identification, and tracking online
 * time. Each request built here carries its listener and goes to RequestDispatcher with a
 * ResultCallback that parses the reply and forwards it. Online-time tracking keeps a per-user
 * OnlineTaskCache as JSON in CacheStore under KEY_ONLINE. Opening folds the last login-to-logout
 * span into the counters, stamps a new login time and refreshes the streak from the server, while
 * closing stamps the logout time. A static initializer hooks login and logout so that tracking
 * requested while logged out starts on the next login.
 */
package com.ellaza.user.api;

import com.ellaza.user.api.model.ReportResultModel;
import com.ellaza.user.api.model.TaskCompleteModel;
import com.ellaza.user.api.model.TaskModel;
import com.ellaza.user.api.model.TaskOnlineModel;
import com.ellaza.user.api.model.UserModel;
import com.ellaza.user.api.model.VertifyUserModel;
import com.ellaza.user.api.model.enumTaskIdentification;
import com.ellaza.user.internal.ApiBase;
import com.ellaza.user.internal.ApiRequest;
import com.ellaza.user.internal.CacheStore;
import com.ellaza.user.internal.DateUtils;
import com.ellaza.user.internal.JsonUtils;
import com.ellaza.user.internal.Logger;
import com.ellaza.user.internal.ModelSetter;
import com.ellaza.user.internal.RequestDispatcher;
import com.ellaza.user.internal.ResultCallback;
import com.ellaza.user.internal.ResultPayload;
import com.ellaza.user.internal.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 提供任务相关的访问接口。
 * <p> 提供获取任务列表、提交任务、提交在线时长任务等接口。</p>
 */
public class Task extends ApiBase {
	/**
	 * Records whether openProjectTask was called and whether it has since run while logged in;
	 * read by closeProjectTask and by the login hook.
	 */
	private static OnlineState mOnlineState = new OnlineState();
	/**
	 * When true, openProjectTaskInternal reports the not-logged-in status 4003 to the listener
	 * right away instead of silently waiting for a login.
	 */
	private static boolean mIsJustCall = false;
	/**
	 * Kept across calls so a later login-triggered run and updateDaysByServer can still report to
	 * it; set to null after a not-logged-in report.
	 */
	private static OnResultListener<VertifyUserModel> mOpenProjectTaskListener;

	/**
	 * 获取所有的任务 <br>
	 * 优先获取本地缓存
	 * 
	 * @param requestCode
	 *            请求码，用于在回调时标明唯一性。
	 * @param listener
	 *            回调监听器。
	 * @see OnResultListener
	 */
	public static void getTasks(int requestCode,
			OnResultListener<List<TaskModel>> listener) {
		// A non-blank cache that parses to a non-empty list is answered without a network call; a
		// blank cache, or one that parses to null or no items, falls through to the request below.
		String taskCache = CacheStore.get(CacheStore.KEY_TASKS);
		// 如果本地缓存有内容，优先使用本地内容
		if (!StringUtils.isBlank(taskCache)) {
			// 转化为tasklist
			Type type = new TypeToken<List<TaskModel>>() {
			}.getType();
			List<TaskModel> taskList = (List<TaskModel>) JsonUtils.fromJsonType(
					taskCache.toString(), type);
			if (taskList == null || taskList.size() == 0) {

			} else {
				sendAsyncResultListener(requestCode, 200,
						listener, taskList);
				Logger.log("RESULT", "Local Cache");
				return;
			}
		}

		// TaskListCallback rewrites the cache from the reply, so the next call can be served
		// locally.
		ResultCallback callback = new TaskListCallback();

		ApiRequest<List<TaskModel>> request = new ApiRequest<List<TaskModel>>();
		request.setUrl("http://" + getDomain() + "/task");
		request.setMethod(RequestDispatcher.HttpMethod.Get);
		request.setListener(listener);

		RequestDispatcher.execute(request, requestCode, callback);

	}

	/**
	 * 获取用户的任务详情列表
	 * 
	 * @param requestCode
	 *            请求码，用于在回调时标明唯一性。
	 * @param listener
	 *            回调监听器。
	 * @see OnResultListener
	 */
	public static void getMyTasks(int requestCode,
			OnResultListener<List<TaskCompleteModel>> listener) {
		// Without a login there is no user id for the URL, so the listener gets 4003 and an empty
		// list and nothing is sent.
		if (!AuthorizeManager.isLogin()) {
			// 4003：未登录
			sendAsyncResultListener(requestCode, 4003,
					listener, new LinkedList<TaskCompleteModel>());
		} else {
			ResultCallback callback = new MyTasksCallback();

			ApiRequest<List<TaskCompleteModel>> request = new ApiRequest<List<TaskCompleteModel>>();
			request.setUrl("http://" + getDomain() + "/task/"
					+ AuthorizeManager.getUserToken().getId());
			request.setMethod(RequestDispatcher.HttpMethod.Get);
			request.addParam(getTokenKey(), AuthorizeManager
					.getUserToken().getToken());
			request.setListener(listener);

			RequestDispatcher.execute(request, requestCode, callback);
		}
	}

	/**
	 * Request body for submitTasks, serialized to JSON; toJsonExcluding drops subjoin by its field
	 * name.
	 */
	protected static class TaskPara {
		protected enumTaskIdentification identification;
		protected String user_id;
		protected int subjoin;
	}

	/**
	 * 提交单个任务
	 * 
	 * @param taskModel
	 *            需要向后台提交的任务模型（指定任务的identification）
	 * @param subjoin
	 *            针对一次性任务，可以指定任务完成的次数
	 * @param requestCode
	 *            请求码，用于在回调时标明唯一性。
	 * @param listener
	 *            回调监听起。
	 * @see OnResultListener
	 */
	public static void submitTasks(TaskModel taskModel, int subjoin,
			int requestCode, OnResultListener<ReportResultModel> listener) {
		// Only the model's identification is sent; its other fields play no part.
		submitTasks(taskModel.getIdentification(), subjoin, requestCode,
				listener);
	}

	/**
	 * 提交单个任务
	 * 
	 * @param identification
	 *            任务的identification
	 * @param subjoin
	 *            针对一次性任务，可以指定任务完成的次数
	 * @param requestCode
	 *            请求码，用于在回调时标明唯一性。
	 * @param listener
	 *            回调监听起。
	 * @see OnResultListener
	 */
	public static void submitTasks(enumTaskIdentification identification,
			int subjoin, int requestCode,
			OnResultListener<ReportResultModel> listener) {
		// Not logged in: the listener gets 4003 and a model carrying the matching error message,
		// and no request is sent.
		if (!AuthorizeManager.isLogin()) {
			ReportResultModel reportResultModel = new ReportResultModel();
			// 设置错误的错误信息（4003：未登录）
			ModelSetter.setResultMessage(reportResultModel,
					OnResultListener
							.getErrorInfo(4003));
			sendAsyncResultListener(requestCode, 4003,
					listener, reportResultModel);
		} else {
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onResult(ApiRequest<?> request, int requestCode,
						int status, ResultPayload result) {
					ReportResultModel model;

					// On success the reply's balance and level are copied into the cached
					// UserModel, so local user data follows the server without a refetch.
					if (status == 200) {
						model = JsonUtils.fromJson(result.getValue().toString(),
								ReportResultModel.class);
						// 用户信息缓存为空时，创建缓存
						if (StringUtils.isBlank(CacheStore.get(AuthorizeManager
								.getUserToken().getId(),
								CacheStore.KEY_USER))) {
							// An empty UserModel is stored first so the merge below has a cached
							// user to update.
							CacheStore.put(AuthorizeManager.getUserToken()
									.getId(), CacheStore.KEY_USER, JsonUtils
									.toJson(new UserModel()));
						}

						// 更新用户本地缓存
						String userCache = CacheStore.get(AuthorizeManager
								.getUserToken().getId(), CacheStore.KEY_USER);
						if (!StringUtils.isBlank(userCache)) {
							// A reply that parses to null leaves the user cache unchanged.
							if (model != null) {
								UserModel user = JsonUtils.fromJson(userCache
										.toString(), UserModel.class);
								user.setBalances(model.getBalances());
								user.setLevel(model.getLevel());
								String userJson = JsonUtils.toJson(user);
								CacheStore.put(AuthorizeManager.getUserToken()
										.getId(), CacheStore.KEY_USER, userJson);
							}
						}

					} else {
						// Failure replies pass an empty model, not null, to the listener.
						model = new ReportResultModel();
					}

					((OnResultListener<ReportResultModel>) request
							.getListener()).onResult(requestCode, status, model);
				}
			};

			ApiRequest<ReportResultModel> request = new ApiRequest<ReportResultModel>();
			request.setUrl("http://" + getDomain() + "/task");
			request.setMethod(RequestDispatcher.HttpMethod.Put);
			request.setListener(listener);

			TaskPara para = new TaskPara();
			para.identification = identification;
			para.user_id = AuthorizeManager.getUserToken().getId();
			para.subjoin = subjoin;

			// A zero count leaves subjoin out of the body. For example, subjoin 0 sends only
			// identification and user_id, while subjoin 3 sends all three fields.
			if (subjoin != 0) {
				request.setData(JsonUtils.toJson(para));
			} else {
				request.setData(JsonUtils.toJsonExcluding(para,
						new String[] { "subjoin" }));
			}

			request.addParam(getTokenKey(), AuthorizeManager
					.getUserToken().getToken());

			RequestDispatcher.executeForClass(Task.class, request, requestCode,
					callback);
		}
	}

	/**
	 * SDK提供的手机在线时长任务<br>
	 * 启动在线时长任务服务
	 * 
	 * @param isStartInit
	 *            未登录时是否立即回调未登录错误
	 * @param listener
	 *            用于处理返回数据
	 */
	public static void openProjectTask(boolean isStartInit,
			OnResultListener<VertifyUserModel> listener) {
		mIsJustCall = isStartInit;
		mOpenProjectTaskListener = listener;
		openProjectTaskInternal();
	}

	/**
	 * 开启在线时长服务
	 * 
	 * @param listener
	 */
	public static void openProjectTask(
			OnResultListener<VertifyUserModel> listener) {
		// Same as openProjectTask(false, listener): when logged out, nothing is reported and the
		// work waits for the next login.
		mIsJustCall = false;
		mOpenProjectTaskListener = listener;
		openProjectTaskInternal();
	}

	/**
	 * 真实激活该服务
	 */
	private static void openProjectTaskInternal() {
		// Marks the task as opened but not finished before the login check, so when logged out
		// isNeedProjectTask turns true and the login hook reruns this method.
		mOnlineState.setOpenProject();
		if (!AuthorizeManager.isLogin()) {
			if (mIsJustCall) {
				if (mOpenProjectTaskListener != null) {
					VertifyUserModel result = new VertifyUserModel();
					ModelSetter.setResultMessage(result, OnResultListener
							.getErrorInfo(4003));
					sendAsyncResultListener(0, 4003,
							mOpenProjectTaskListener, result);
					// Cleared so the missing login is reported only once; a later login-triggered
					// run then has no listener to notify.
					mOpenProjectTaskListener = null;
				}
			}
		} else {
			// Order matters: the previous login-to-logout span must be folded into the counters
			// before updateCurrentOpenCache overwrites both timestamps with now.
			updateHistoryCache();
			updateCurrentOpenCache();
			updateDaysByServer();
			// Once finished, closeProjectTask can record a logout time and the login hook no
			// longer reruns the open step.
			mOnlineState.setFinishProject();
		}
	}

	/**
	 * Two flags give three states: not opened, opened while waiting for a login
	 * (isNeedFinishProject), and opened while logged in (isFinishedProject).
	 */
	protected static class OnlineState {
		protected boolean mIsOpenProjectTask = false;
		protected boolean mIsCallOpenProjectTask = false;

		protected OnlineState() {
		}

		protected void setOpenProject() {
			mIsOpenProjectTask = true;
			mIsCallOpenProjectTask = false;
		}

		protected void setFinishProject() {
			mIsOpenProjectTask = true;
			mIsCallOpenProjectTask = true;
		}

		protected boolean isNeedFinishProject() {
			return mIsOpenProjectTask && !mIsCallOpenProjectTask;
		}

		protected boolean isFinishedProject() {
			return mIsOpenProjectTask && mIsCallOpenProjectTask;
		}
	}

	/**
	 * 提供给业务方结束在线时长任务，用该接口来更改在线截止时间
	 */
	public static void closeProjectTask() {
		// Only writes once the open step has run with a login and the user is still logged in;
		// otherwise the call does nothing.
		if (mOnlineState.isFinishedProject() && AuthorizeManager.isLogin()) {
			updateCurrentCloseCache();
		}
	}

	/**
	 * Per-user online record stored as JSON under KEY_ONLINE. mOnlineTime holds minutes not yet
	 * reported, and mTotalOnlineTime holds all folded minutes.
	 */
	protected static class OnlineTaskCache {
		/**
		 * Both timestamps start equal, so a new record holds no pending span.
		 */
		protected Date mLastLoginTime = new Date(0, 0, 0, 0, 0, 0);
		protected Date mLastLogoutTime = new Date(0, 0, 0, 0, 0, 0);
		protected int mOnlineTime = 0;
		protected int mContinuedDay = 0;
		protected int mTotalOnlineTime = 0;
		protected int mOnlineTimeIntegration = 0;
	}

	/**
	 * 获取与在线时长任务相关的数据
	 * 
	 * @return
	 */
	public static TaskOnlineModel getOnlineProjectTask() {
		// Returns an empty model when logged out or when no record is stored.
		TaskOnlineModel result = new TaskOnlineModel();
		if (AuthorizeManager.isLogin()) {
			String resultString = CacheStore.get(
					AuthorizeManager.getUserId(), CacheStore.KEY_ONLINE);
			if (!StringUtils.isBlank(resultString)) {
				OnlineTaskCache cache = JsonUtils.fromJson(resultString,
						OnlineTaskCache.class);
				// Converts total minutes to whole hours; for example, 125 minutes reports 2.
				result.setOnlineTime(cache.mTotalOnlineTime / 60);
				result.setContinuedDay(cache.mContinuedDay);
				result.setLocalIntegration(cache.mOnlineTimeIntegration);
			}
		}
		return result;
	}

	protected static void updateUserLocalIntegration(UserModel res) {
	}

	/**
	 * True only after openProjectTask ran while logged out and before a login runs the open step.
	 */
	protected static boolean isNeedProjectTask() {
		return mOnlineState.isNeedFinishProject();
	}

	/**
	 * 根据服务器信息更新连续登录天数以及本地积分等信息
	 */
	private static void updateDaysByServer() {
		// Asks the server to verify the user. On success, the streak in the online record is
		// replaced by the server's continuous-landing count, and the reply's increase is added to
		// the cached balance.
		AuthorizeManager.verifyUser(0,
				new OnResultListener<VertifyUserModel>() {
					@Override
					public void onResult(int requestCode, int responseCode,
							VertifyUserModel res) {
						if (responseCode == 200
								&& AuthorizeManager.isLogin()) {
							OnlineTaskCache localCache = getOnlineProjectCache();
							if (localCache != null) {
								localCache.mContinuedDay = res
										.getContinuousLanding();
								CacheStore
										.put(AuthorizeManager.getUserId(),
												CacheStore.KEY_ONLINE,
												JsonUtils.toJson(localCache));
							}

							// 用户信息缓存为空时，创建缓存
							if (StringUtils
									.isBlank(CacheStore.get(
											AuthorizeManager.getUserId(),
											CacheStore.KEY_USER))) {
								CacheStore.put(AuthorizeManager.getUserToken()
										.getId(), CacheStore.KEY_USER, JsonUtils
										.toJson(new UserModel()));
							}

							// 更新用户本地缓存
							String userCache = CacheStore.get(AuthorizeManager
									.getUserToken().getId(),
									CacheStore.KEY_USER);

							if (!StringUtils.isBlank(userCache)) {
								UserModel user = JsonUtils.fromJson(userCache
										.toString(), UserModel.class);
								// Treats getIncreased as a delta on the cached balance; for
								// example, a cached balance of 100 and an increase of 5 store 105.
								user.setBalances(user.getBalances()
										+ res.getIncreased());
								CacheStore.put(AuthorizeManager.getUserId(),
										CacheStore.KEY_USER,
										JsonUtils.toJson(user));
							}
						}

						// The stored listener is called for every status, not only 200.
						if (mOpenProjectTaskListener != null) {
							mOpenProjectTaskListener.onResult(0, responseCode,
									res);
						}
					}
				});
	}

	/**
	 * Folds the span between the stored login and logout times into the counters, then reports
	 * whole pending hours as a continuous_landing task.
	 */
	private static void updateHistoryCache() {
		String resultString = CacheStore.get(
				AuthorizeManager.getUserId(), CacheStore.KEY_ONLINE);
		if (!StringUtils.isBlank(resultString)) {
			OnlineTaskCache localCache = JsonUtils.fromJson(resultString,
					OnlineTaskCache.class);
			// If no logout was stamped since the last open, both stored times are the same
			// instant.
			int lastOnLineTime = DateUtils.minutesBetween(
					localCache.mLastLoginTime, localCache.mLastLogoutTime);
			localCache.mOnlineTime += lastOnLineTime;
			localCache.mTotalOnlineTime += lastOnLineTime;
			// Adds the hour boundaries the span crosses. For example, 50 pending minutes plus a
			// 30-minute span gives mOnlineTime 80 and adds (30 + 50 % 60) / 60 = 1.
			localCache.mOnlineTimeIntegration += (lastOnLineTime + (localCache.mOnlineTime
					- lastOnLineTime) % 60) / 60;
			CacheStore.put(AuthorizeManager.getUserId(), CacheStore.KEY_ONLINE,
					JsonUtils.toJson(localCache));
			// Strictly over 60, so exactly 60 pending minutes wait. Whole hours are sent as
			// subjoin; for example, 130 minutes sends 2.
			if (localCache.mOnlineTime > 60) {
				Task.submitTasks(enumTaskIdentification.continuous_landing,
						localCache.mOnlineTime / 60, 0,
						new OnResultListener<ReportResultModel>() {
							@Override
							public void onResult(int requestCode, int responseCode,
									ReportResultModel result) {
								if (responseCode == 200) {
									// Rereads the stored record instead of reusing localCache,
									// then keeps only the unreported remainder, so 130 becomes 10,
									// and resets the integration count.
									OnlineTaskCache cache = JsonUtils
											.fromJson(
													CacheStore.get(
															AuthorizeManager
																	.getUserId(),
															CacheStore.KEY_ONLINE),
													OnlineTaskCache.class);
									cache.mOnlineTime %= 60;
									cache.mOnlineTimeIntegration = 0;
									CacheStore.put(AuthorizeManager
											.getUserId(), CacheStore.KEY_ONLINE,
											JsonUtils.toJson(cache));
								}
							}
						});
			}
		}
	}

	private static void updateCurrentOpenCache() {
		String resultString = CacheStore.get(
				AuthorizeManager.getUserId(), CacheStore.KEY_ONLINE);
		OnlineTaskCache now;
		if (!StringUtils.isBlank(resultString)) {
			now = JsonUtils.fromJson(resultString, OnlineTaskCache.class);
		} else {
			// The first open for this user creates a record with all counters at zero.
			now = new OnlineTaskCache();
		}
		// Both times are set to now, so until closeProjectTask stamps a logout, the pending span
		// is empty.
		now.mLastLoginTime = new Date();
		now.mLastLogoutTime = new Date();
		CacheStore.put(AuthorizeManager.getUserId(), CacheStore.KEY_ONLINE,
				JsonUtils.toJson(now));
	}

	private static void updateCurrentCloseCache() {
		String resultString = CacheStore.get(
				AuthorizeManager.getUserId(), CacheStore.KEY_ONLINE);
		// With no stored record there is no login time to pair with, so nothing is written.
		if (!StringUtils.isBlank(resultString)) {
			OnlineTaskCache now = JsonUtils.fromJson(resultString,
					OnlineTaskCache.class);
			now.mLastLogoutTime = new Date();
			CacheStore.put(AuthorizeManager.getUserId(), CacheStore.KEY_ONLINE,
					JsonUtils.toJson(now));
		}
	}

	protected static OnlineTaskCache getOnlineProjectCache() {
		// Null when logged out or when no record is stored; updateDaysByServer checks for null
		// before writing.
		OnlineTaskCache result = null;
		if (AuthorizeManager.isLogin()) {
			String resultString = CacheStore.get(
					AuthorizeManager.getUserId(), CacheStore.KEY_ONLINE);
			if (!StringUtils.isBlank(resultString)) {
				result = JsonUtils.fromJson(resultString,
						OnlineTaskCache.class);
			}
		}
		return result;
	}

	static {
		// Runs when Task is initialized, so the hooks are registered only once the class has first
		// been used.
		AuthorizeManager
				.addOnAuthorizeChangedListener(new AuthorizeManager.OnAuthorizeChangedListener() {
					@Override
					public void onLogout() {
						Task.closeProjectTask();
					}

					@Override
					public void onLogin() {
						Logger.log("PARA", "OnLogin");
						// Reruns the open step only when openProjectTask was called while logged
						// out and has not yet run.
						if (Task.isNeedProjectTask()) {
							Logger.log("PARA", "openProjectTask");
							Task.openProjectTaskInternal();
						}
					}
				});
	}

}
