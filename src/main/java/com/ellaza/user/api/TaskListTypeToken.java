/*
 * Subclasses Gson's TypeToken to capture List<TaskModel>, the type TaskListCallback parses the
 * task-list reply into.
 */
package com.ellaza.user.api;

import com.ellaza.user.api.model.TaskModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 任务列表的类型标记，用于解析后台返回的任务列表
 */
class TaskListTypeToken extends TypeToken<List<TaskModel>> {
	@SuppressWarnings("unused")
	private TaskListCallback taskListCallback;

	TaskListTypeToken(TaskListCallback taskListCallback) {

	}

}
