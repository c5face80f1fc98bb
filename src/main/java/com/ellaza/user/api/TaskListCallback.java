/*
 * Parses the reply for the full task list into List<TaskModel> through TaskListTypeToken and
 * passes it to the request's listener. On success it also stores the raw JSON under
 * CacheStore.KEY_TASKS, where Task.getTasks looks first.
 */
package com.ellaza.user.api;

import com.ellaza.user.api.model.TaskModel;
import com.ellaza.user.internal.CacheStore;
import com.ellaza.user.internal.ApiRequest;
import com.ellaza.user.internal.JsonUtils;
import com.ellaza.user.internal.ResultCallback;
import com.ellaza.user.internal.ResultPayload;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 进一步封装onResultListener，对返回进行处理，并保存任务列表到缓存
 */
class TaskListCallback implements ResultCallback {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onResult(ApiRequest<?> request, int requestCode,
			int status, ResultPayload result) {
		List<TaskModel> models;

		if (status == 200) {
			// 上行：请求类型，下行：value，
			Type type = new TaskListTypeToken(this).getType();
			models = (List) JsonUtils.fromJsonType(result.getValue()
					.toString(), type);
			// Stores the raw reply text, not the parsed list; getTasks parses it again and uses it
			// only when it gives a non-empty list.
			CacheStore.put(CacheStore.KEY_TASKS, result.getValue()
					.toString());
		} else {
			// A failed request gives an empty list and leaves the cache untouched.
			models = new LinkedList<TaskModel>();
		}

		((OnResultListener<List<TaskModel>>) request.getListener())
				.onResult(requestCode, status, models);
	}
};
