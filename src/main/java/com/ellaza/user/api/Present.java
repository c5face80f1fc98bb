/*
 * Provides static helpers to list the gifts on offer, draw or claim one gift, and list the gifts
 * the logged-in user already holds. Each helper builds an ApiRequest with a URL from getDomain(),
 * an HTTP method and the caller's listener, then passes it to RequestDispatcher with a
 * ResultCallback. That callback parses the JSON payload, using a Gson TypeToken for lists, then
 * reads the listener back from the request and invokes it. The gift list is cached under
 * CacheStore.KEY_PRESENTS, so once one fetch succeeds, later calls are answered from the cache
 * without the network. The two login-only helpers return RESULT_USER_LOGOUT through
 * sendAsyncResultListener before building any request.
 */
package com.ellaza.user.api;

import com.ellaza.user.api.model.PresentExchangeModel;
import com.ellaza.user.api.model.PresentModel;
import com.ellaza.user.api.model.PresentResultModel;
import com.ellaza.user.api.model.UserModel;
import com.ellaza.user.internal.ApiBase;
import com.ellaza.user.internal.ApiRequest;
import com.ellaza.user.internal.BaseParams;
import com.ellaza.user.internal.CacheStore;
import com.ellaza.user.internal.JsonUtils;
import com.ellaza.user.internal.Logger;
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
 * 该类提供了用户兑换相关的静态函数。
 */
public class Present extends ApiBase {

    /** 获取礼物列表 */
    public static void getPresents(int requestCode,
            final OnResultListener<List<PresentModel>> listener) {

        List<PresentModel> list = null;
        // The cached value is the raw JSON that the success path below stored; nothing shown here
        // expires it, so a new fetch happens only when this entry is blank.
        String result = CacheStore.get(CacheStore.KEY_PRESENTS);

        if (!StringUtils.isBlank(result)) {
            Type type = new TypeToken<List<PresentModel>>() {
            }.getType();
            list = JsonUtils
                    .fromJsonType(result.toString(), type);
            // A cache hit is always reported as RESULT_SUCCESS, and the method returns without
            // dispatching a request.
            sendAsyncResultListener(requestCode, OnResultListener.RESULT_SUCCESS, listener,
                    list);
            Logger.log("RESULT", "Local Cache");
            return;
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(ApiRequest<?> request, int requestCode,
                    int resultCode, ResultPayload resultPayload) {

                List<PresentModel> list = null;
                // Only a 200 response is parsed, and only then is the raw payload text written to
                // the cache that feeds the early return above.
                if (resultCode == OnResultListener.RESULT_SUCCESS) {
                    Type type = new TypeToken<List<PresentModel>>() {
                    }.getType();
                    list = JsonUtils.fromJsonType(resultPayload
                            .getValue().toString(), type);
                    CacheStore.put(CacheStore.KEY_PRESENTS,
                            resultPayload.getValue().toString());
                }

                // On any non-200 code, or a null parse, the listener receives an empty list rather
                // than null.
                if (list == null) {
                    list = new LinkedList<PresentModel>();
                }

                // The listener is read back from the request rather than captured; this is the
                // same object set on the request before dispatch, so the unchecked cast holds.
                OnResultListener<List<PresentModel>> l = (OnResultListener<List<PresentModel>>) request
                        .getListener();
                l.onResult(requestCode, resultCode, list);
            }
        };

        ApiRequest<List<PresentModel>> request = new ApiRequest<List<PresentModel>>();
        request.setUrl("http://" + getDomain() + "/present");
        request.setMethod(HttpMethod.Get);
        request.setListener(listener);

        RequestDispatcher.execute(request, requestCode, callback);

    }

    /**
     * 领取礼物。本函数只能登陆用户才能使用，用户未登陆时，回调错误码为{@link OnResultListener#RESULT_USER_LOGOUT}
     * @param present
     * 	被领取的礼物。
     * @param requestCode
     * 	请求标识编号。
     * @param listener
     * 	结果监听对象。
     */
    public static void lotteryPresent(PresentModel present,
            int requestCode,
            OnResultListener<PresentResultModel> listener) {

        // Logged-out callers get an empty model whose message is the RESULT_USER_LOGOUT text, with
        // no network call.
        if (!AuthorizeManager.isLogin()) {
            PresentResultModel model = new PresentResultModel();
            ModelSetter
                    .setResultMessage(model, OnResultListener.getErrorInfo(OnResultListener.RESULT_USER_LOGOUT));
            sendAsyncResultListener(requestCode, OnResultListener.RESULT_USER_LOGOUT, listener,
                    model);
            return;
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(ApiRequest<?> request, int requestCode,
                    int resultCode, ResultPayload resultPayload) {

                PresentResultModel result = null;

                // A lost draw (1034) still carries a payload with the current balances, so it is
                // parsed and merged into the cache just like a win.
                if (resultCode == OnResultListener.RESULT_SUCCESS
                        || resultCode == OnResultListener.RESULT_PRESENT_LOTTERY_LOST) {

                    result = JsonUtils.fromJson(
                            resultPayload.getValue().toString(),
                            PresentResultModel.class);

                    // Seeds the per-user cache with an empty UserModel when nothing is stored yet,
                    // so the merge below always has a record to deserialize and update.
                    if (StringUtils.isBlank(CacheStore.get(AuthorizeManager
                            .getUserToken().getId(), CacheStore.KEY_USER_INFO))) {
                        CacheStore.put(
                                AuthorizeManager.getUserToken().getId(),
                                CacheStore.KEY_USER_INFO,
                                JsonUtils.toJson(new UserModel()));
                    }

                    String userInfo = CacheStore.get(AuthorizeManager
                            .getUserToken().getId(), CacheStore.KEY_USER_INFO);

                    if (!StringUtils.isBlank(userInfo) && result != null) {
                        UserModel user = JsonUtils.fromJson(
                                userInfo.toString(),
                                UserModel.class);
                        // Only balances are overwritten; any other cached user fields keep their
                        // previous values.
                        user.setBalances(result.getBalances());
                        userInfo = JsonUtils.toJson(user);
                        CacheStore.put(
                                AuthorizeManager.getUserToken().getId(),
                                CacheStore.KEY_USER_INFO, userInfo);
                    }
                }

                // Every other code, or a null parse, yields an empty model carrying the mapped
                // message; for example, 1032 gives "余额不足".
                if (result == null) {
                    result = new PresentResultModel();
                    ModelSetter.setResultMessage(result,
                            OnResultListener.getErrorInfo(resultCode));
                }

                OnResultListener<PresentResultModel> l = (OnResultListener<PresentResultModel>) request
                        .getListener();
                l.onResult(requestCode, resultCode, result);
            }
        };

        ApiRequest<PresentResultModel> request = new ApiRequest<PresentResultModel>();
        request.setUrl("http://" + getDomain()
                + "/present/lottery");
        request.setMethod(HttpMethod.Put);

        // The PUT body is the JSON of this parameter object: the product type, always android, and
        // the id of the chosen gift.
        PresentExchangedPara para = new PresentExchangedPara();
        para.product = enumPresentProductType.android;
        para.present_id = present.getId();

        request.setData(JsonUtils.toJson(para));
        request.setListener(listener);
        // The user token travels as a request parameter named by getTokenKey(), not in the body.
        request.addParam(getTokenKey(), AuthorizeManager
                .getUserToken().getToken());

        RequestDispatcher.execute(request, requestCode, callback);
    }

    /** 获取我的礼物列表  */
    public static void getMyPresents(int requestCode,
            final OnResultListener<List<PresentExchangeModel>> listener) {

        // Logged out, the caller receives an empty list with RESULT_USER_LOGOUT instead of null.
        if (!AuthorizeManager.isLogin()) {
            List<PresentExchangeModel> list = new LinkedList<PresentExchangeModel>();
            sendAsyncResultListener(requestCode, OnResultListener.RESULT_USER_LOGOUT, listener,
                    list);
            return;
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(ApiRequest<?> request, int requestCode,
                    int resultCode, ResultPayload resultPayload) {

                List<PresentExchangeModel> result = null;

                // Unlike the public gift list, this per-user list is never cached, and any non-200
                // code gives an empty list.
                if (resultCode == OnResultListener.RESULT_SUCCESS) {
                    Type type = new TypeToken<List<PresentExchangeModel>>() {
                    }.getType();
                    result = JsonUtils.fromJsonType(resultPayload
                            .getValue().toString(), type);
                } else {
                    result = new LinkedList<PresentExchangeModel>();
                }

                OnResultListener<List<PresentExchangeModel>> l = (OnResultListener<List<PresentExchangeModel>>) request
                        .getListener();
                l.onResult(requestCode, resultCode, result);
            }
        };

        ApiRequest<List<PresentExchangeModel>> request = new ApiRequest<List<PresentExchangeModel>>();
        // The path ends with the logged-in user's id, so this request depends on the isLogin check
        // above.
        request.setUrl("http://" + getDomain()
                + "/present/"
                + AuthorizeManager.getUserToken().getId());
        request.setMethod(HttpMethod.Get);
        request.setListener(listener);
        request.addParam(getTokenKey(), AuthorizeManager
                .getUserToken().getToken());

        RequestDispatcher.execute(request, requestCode, callback);
    }

    /** 领取礼物时提交的产品类型  */
    protected static enum enumPresentProductType {
        /**
         * The only constant, assigned to product in every lottery request.
         */
        android
    }

    /** 领取礼物时的请求参数  */
    protected static class PresentExchangedPara extends BaseParams {
        protected String present_id;
        protected enumPresentProductType product;
    }
}
