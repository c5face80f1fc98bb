/*
 * Subclasses Gson's TypeToken to capture List<TaskCompleteModel>, the type MyTasksCallback parses
 * the task-detail reply into.
 */
package com.ellaza.user.api;

import com.ellaza.user.api.model.TaskCompleteModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 用户任务详情列表的类型标记，用于解析后台返回的列表
 */
class MyTasksTypeToken extends
		TypeToken<List<TaskCompleteModel>> {
	@SuppressWarnings("unused")
	private MyTasksCallback myTasksCallback;

	MyTasksTypeToken(MyTasksCallback myTasksCallback) {

	}
}
