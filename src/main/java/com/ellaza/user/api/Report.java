/*
 * Uploads a user's report and fetches reports near a given position. submitReport sends the report
 * with PUT and adds the user id and token only when someone is logged in, so anonymous reports
 * also go out. Its callback keeps the cached user info in step: when a successful payload carries
 * balances or level, those values are written into the cached UserModel, and otherwise the result
 * is filled from that cache. getNearReports POSTs the position, range and identification, then
 * hands back a parsed list, or an empty list on any failure.
 */
package com.ellaza.user.api;

import com.ellaza.user.api.model.ReportModel;
import com.ellaza.user.api.model.ReportResultModel;
import com.ellaza.user.api.model.UserModel;
import com.ellaza.user.api.model.enumReportDescription;
import com.ellaza.user.api.model.enumReportIdentification;
import com.ellaza.user.internal.ApiBase;
import com.ellaza.user.internal.ApiRequest;
import com.ellaza.user.internal.BaseParams;
import com.ellaza.user.internal.CacheStore;
import com.ellaza.user.internal.JsonUtils;
import com.ellaza.user.internal.ModelSetter;
import com.ellaza.user.internal.RequestDispatcher;
import com.ellaza.user.internal.RequestDispatcher.HttpMethod;
import com.ellaza.user.internal.ResultCallback;
import com.ellaza.user.internal.ResultPayload;
import com.ellaza.user.internal.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 该类提供了上传及查看附近报告等相关的静态函数。
 */
public class Report extends ApiBase {

	/**
	 * 上传给定的报告相关信息。
	 * @param report 报告信息。
	 * @param requestCode 本次请求的识别编号。
	 * @param listener 结果监听器。
	 */
	public static void submitReport(ReportModel report,
			int requestCode,
			final OnResultListener<ReportResultModel> listener) {
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onResult(ApiRequest<?> request, int requestCode,
					int resultCode, ResultPayload resultPayload) {
				ReportResultModel result = null;
				if (resultCode == OnResultListener.RESULT_SUCCESS) {
					// The key check tells a payload that carries reward figures apart from one
					// that does not, and picks whether the server or the local cache supplies
					// balances and level.
					if (JsonUtils
							.hasAnyKey(resultPayload.getValue().toString(), new String[] { "balances", "level" })) {
						result = JsonUtils
								.fromJson(resultPayload.getValue().toString(), ReportResultModel.class);

						// The merge touches the cache only for a logged-in user, because the cache
						// key is that user's id.
						if (AuthorizeManager.isLogin()) {
							// Seeds an empty UserModel when nothing is cached, so the read and
							// merge below have a record to work on.
							if (StringUtils.isBlank(CacheStore.get(AuthorizeManager
									.getUserToken().getId(), CacheStore.KEY_USER_INFO))) {
								CacheStore
										.put(AuthorizeManager.getUserToken()
												.getId(),
												CacheStore.KEY_USER_INFO,
												JsonUtils.toJson(new UserModel()));
							}

							String userInfo = CacheStore.get(AuthorizeManager
									.getUserToken().getId(), CacheStore.KEY_USER_INFO);

							if (!StringUtils.isBlank(userInfo) && result != null) {
								UserModel user = JsonUtils
										.fromJson(userInfo.toString(), UserModel.class);
								// Both balances and level are replaced from the response; other
								// cached user fields are left as they were.
								user.setBalances(result.getBalances());
								user.setLevel(result.getLevel());

								userInfo = JsonUtils.toJson(user);
								CacheStore
										.put(AuthorizeManager.getUserToken()
												.getId(),
												CacheStore.KEY_USER_INFO,
												userInfo);
							}
						}
					} else {
						if (AuthorizeManager.isLogin()) {
							String userInfo = CacheStore.get(AuthorizeManager
									.getUserToken().getId(), CacheStore.KEY_USER_INFO);

							// A logged-in user gets a result built from the cache; if the cache is
							// blank, the model keeps its default values.
							result = new ReportResultModel();
							if (!StringUtils.isBlank(userInfo)) {
								UserModel user = JsonUtils
										.fromJson(userInfo.toString(), UserModel.class);
								result.setBalances(user.getBalances());
								result.setLevel(user.getLevel());
							}
						}
					}

				}

				// Reached on any non-200 code, or on a 200 without reward keys for a logged-out
				// user; in that last case the message is getErrorInfo(200), "成功".
				if (result == null) {
					result = new ReportResultModel();
					ModelSetter.setResultMessage(result, OnResultListener.getErrorInfo(resultCode));
				}

				// 调用观察者方法
				OnResultListener<ReportResultModel> l = (OnResultListener<ReportResultModel>) request
						.getListener();
				l.onResult(requestCode, resultCode, result);
			}
		};

		ApiRequest<ReportResultModel> request = new ApiRequest<ReportResultModel>();
		request.setUrl("http://" + getDomain() + "/report");
		request.setMethod(HttpMethod.Put);
		if (AuthorizeManager.isLogin()) {
			// Sets the user id on the caller's report object itself before it is serialized.
			report.setUserId(AuthorizeManager.getUserToken().getId());
		}

		// getDescription() must not be null here; a description of unknown is left out of the JSON
		// body entirely rather than sent.
		if (report.getDescription().equals(enumReportDescription.unknown)) {
			request.setData(JsonUtils.toJsonExcluding(report,
					new String[] { "description" }));
		} else {
			request.setData(JsonUtils.toJson(report));
		}

		request.setListener(listener);
		// The token parameter is added only when logged in, which matches the optional user id
		// above.
		if (AuthorizeManager.isLogin()) {
			request.addParam(getTokenKey(), AuthorizeManager.getUserToken()
					.getToken());
		}

		RequestDispatcher.executeForClass(Report.class, request, requestCode, callback);

	}

	/**
	 * 查看附近报告。
	 * @param identification 标识名称。
	 * @param lon 经度。当前所在经度。
	 * @param lat 纬度。当前所在纬度。
	 * @param range 范围。
	 * @param requestCode 本此请求的请求识别编号。
	 * @param listener 结果监听对象。
	 */
	public static void getNearReports(
			final enumReportIdentification identification, final double lon,
			final double lat, final int range, int requestCode,
			final OnResultListener<List<ReportModel>> listener) {

		ResultCallback callback = new ResultCallback() {

			@Override
			public void onResult(ApiRequest<?> request, int requestCode,
					int resultCode, ResultPayload resultPayload) {

				List<ReportModel> result = null;

				// Any non-200 code gives an empty list, so the listener never receives null from
				// the failure path.
				if (resultCode == OnResultListener.RESULT_SUCCESS) {
					Type type = new TypeToken<List<ReportModel>>() {
					}.getType();
					result = JsonUtils.fromJsonType(resultPayload
							.getValue().toString(), type);
				} else {
					result = new LinkedList<ReportModel>();
				}

				OnResultListener<List<ReportModel>> l = (OnResultListener<List<ReportModel>>) request
						.getListener();
				l.onResult(requestCode, resultCode, result);
			}
		};

		ApiRequest<List<ReportModel>> request = new ApiRequest<List<ReportModel>>();
		request.setUrl("http://" + getDomain() + "/report");
		request.setMethod(HttpMethod.Post);
		// The POST body carries the coordinates, the range and the identification; lat and lon are
		// boxed from the primitive arguments.
		ReportPara para = new ReportPara();
		para.lat = lat;
		para.lon = lon;
		para.range = range;
		para.identification = identification;
		request.setData(JsonUtils.toJson(para));
		request.setListener(listener);

		RequestDispatcher.execute(request, requestCode, callback);
	}

	/** 查看附近报告时需要传入的请求参数 */
	protected static class ReportPara extends BaseParams {
		protected Double lat;
		protected Double lon;
		protected int range;
		protected enumReportIdentification identification;
	}

}
