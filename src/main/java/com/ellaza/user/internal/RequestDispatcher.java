/*
 * Runs ApiRequest objects on Android AsyncTasks and delivers their results to callbacks. execute
 * and executeForClass pack the request, a caller-chosen request code and a ResultCallback into
 * TaskParams, attach them to a new task and start it. The background step picks get, delete, put
 * or post from the request's HttpMethod. With no class given it uses one static HttpExecutor;
 * otherwise it uses a RequestExecutor cached for that class. On completion, unless the request's
 * listener signalled cancel, the optional global callback and then the per-call callback each get
 * the request, code, result state and a ResultPayload holding the response data.
 */
package com.ellaza.user.internal;

import android.os.AsyncTask;

import com.ellaza.user.api.OnResultListener;
import com.ellaza.user.internal.HttpExecutor.HttpResult;

import java.util.HashMap;
import java.util.Map;

public class RequestDispatcher {
	/**
	 * Keyed by Class.toString(), which is "class " followed by the class name. getExecutor fills
	 * it lazily and no shown code removes entries, so each class keeps its single RequestExecutor.
	 */
	private static Map<String, RequestExecutor> executorCache = new HashMap<String, RequestExecutor>();
	/**
	 * Shared by every request dispatched without a target class.
	 */
	private static HttpExecutor executor = new HttpExecutor();
	/**
	 * Optional; when non-null it gets every completed, uncancelled request just before the
	 * per-call callback.
	 */
	private static ResultCallback globalListener;

	public enum HttpMethod {
		Get, Del, Put, Post
	}

	/**
	 * Per-call state that the task reads; listener has no getter and is read directly by the
	 * task's onPostExecute.
	 */
	static class TaskParams {
		private ApiRequest<?> request;
		private Class<?> targetClass;
		private int requestCode;
		private ResultCallback listener;

		public final void setTargetClass(Class<?> targetClass){
			this.targetClass = targetClass;	
		}
		
		public final Class<?> getTargetClass(){
			return this.targetClass;
		}
		public final void setRequest(ApiRequest<?> request){
			this.request = request;
		}
		
		public final ApiRequest<?> getRequest(){
			return this.request;
		}
		
		public final void setRequestCode(int code){
			this.requestCode = code;
		}
		public final int getRequestCode(){
			return requestCode;
		}
		public final void setListener(ResultCallback listener){
			this.listener = listener;
		}
	}

	
	public static void setGlobalListener(ResultCallback listener) {
		globalListener = listener;
	}

	protected static ResultCallback getGlobalListener() {
		return globalListener;
	}

	/**
	 * The request's getListener() must be non-null, because setParams registers a cancel listener
	 * on it. listener must be non-null unless the request is cancelled, because onPostExecute
	 * calls it without a check. setParams runs before execute because doInBackground reads
	 * getParams() rather than its varargs input.
	 */
	public static void execute(final ApiRequest<?> request, int requestCode, final ResultCallback listener) {
		RequestAsyncTask<TaskParams, Void, HttpResult> task = createTask();
		TaskParams params = new TaskParams();
		params.setRequest(request);
		params.setRequestCode(requestCode);
		params.setListener(listener);
		task.setParams(params);
		task.execute(params);
	}
	
	/**
	 * Synchronized so that lookup and insert on the HashMap do not interleave when background
	 * tasks call it at the same time.
	 */
	public static synchronized RequestExecutor getExecutor(Class<?> clazz){
		String key = clazz.toString();		 
		RequestExecutor executor= null;
		if(executorCache.containsKey(key)){
			Logger.log("PARA","key exsits:"+key);		
			executor = executorCache.get(key);			
		}else{
			Logger.log("PARA","key not exsits:"+key);		
			executor=new RequestExecutor();
			executorCache.put(key, executor);
			
		}
		return executor;
	}
	
	/**
	 * Like execute, but the request goes through the RequestExecutor cached for clazz. Its
	 * synchronized methods make requests that share a class run one after another.
	 */
	public static void executeForClass(Class<?> clazz, final ApiRequest<?> request, int requestCode, final ResultCallback listener) {
		RequestAsyncTask<TaskParams, Void, HttpResult> task = createTask();
		TaskParams params = new TaskParams();
		params.setRequest(request);
		params.setRequestCode(requestCode);
		params.setListener(listener);
		params.setTargetClass(clazz);
		task.setParams(params);
		task.execute(params);
	}
	
	@SuppressWarnings("unchecked")
	private static RequestAsyncTask<TaskParams, Void, HttpResult> createTask() {
		final RequestAsyncTask<TaskParams, Void, HttpResult> task = new RequestAsyncTask<TaskParams, Void, HttpResult>() {
			@Override
			protected HttpResult doInBackground(TaskParams... inputs) {
				Logger.log("PARA","MOTHED:"+this.getParams().request.getMethod().toString());
				Logger.log("PARA","URL:"+this.getParams().request.getUrl());
				Logger.log("PARA","DATA:"+this.getParams().request.getData());
				HttpResult result =null;
				// No target class, so the shared HttpExecutor is called directly without per-class
				// serialization.
				if(this.getParams().getTargetClass()==null) {
					switch (this.getParams().getRequest().getMethod()) {
					case Get:
						result = RequestDispatcher.executor.get(this.getParams().request.getUrl(),
								this.getParams().request.getData(), this.getParams().request.getParams());
						break;
					case Del:
						result = RequestDispatcher.executor.delete(this.getParams().request.getUrl(),
								this.getParams().request.getData(), this.getParams().request.getParams());
						break;
					case Put:
						result = RequestDispatcher.executor.put(this.getParams().request.getUrl(),
								this.getParams().request.getData(), this.getParams().request.getParams());
						break;
					case Post:
						result = RequestDispatcher.executor.post(this.getParams().request.getUrl(),
								this.getParams().request.getData(), this.getParams().request.getParams());
						break;
				    }
				}else { 
					RequestExecutor executor = getExecutor(this.getParams().getTargetClass());
					switch (this.getParams().getRequest().getMethod()) {
					case Get:
						result = executor.get(this.getParams().request.getUrl(),
								this.getParams().request.getData(), this.getParams().request.getParams());
						break;
					case Del:
						result = executor.delete(this.getParams().request.getUrl(),
								this.getParams().request.getData(), this.getParams().request.getParams());
						break;
					case Put:
						result = executor.put(this.getParams().request.getUrl(),
								this.getParams().request.getData(), this.getParams().request.getParams());
						break;
					case Post:
						result = executor.post(this.getParams().request.getUrl(),
								this.getParams().request.getData(), this.getParams().request.getParams());
						break;
					}
				}
				
				// When the state is -1, error info from OnResultListener.getErrorInfo is attached
				// before the result goes back to the UI thread.
				if (result.getState() == -1) {
					result.setErrorInfo(OnResultListener.getErrorInfo(result.getState()));
				}
				return result;
			}

			@Override
			protected void onPostExecute(HttpResult result) {
				Logger.log("RESULT","STATE:"+result.getState());
				Logger.log("RESULT","DATA:"+result.getData());
				// Cancellation only suppresses these callbacks, because the HTTP call in
				// doInBackground has already run.
				if (!isRequestCancelled()) {
					ResultPayload payload = new ResultPayload();
					payload.setValue(result.getData());
					if (getGlobalListener() != null) {
						getGlobalListener().onResult(this.getParams().getRequest(),
								this.getParams().getRequestCode(), result.getState(), payload);
					}
					// Receives the same arguments as the global callback, always after it.
					this.getParams().listener.onResult(this.getParams().getRequest(),
							this.getParams().getRequestCode(), result.getState(), payload);
				}
				// Detaches the cancel listener from the request's listener, cancelled or not.
				this.setParams(null);
			}
		};
		return task;
	}

	public static abstract class RequestAsyncTask<Params, Progress, Result> extends
			AsyncTask<Params, Progress, Result> {
		/**
		 * Set by the cancel listener and read only in onPostExecute.
		 */
		private boolean cancelled = false;
		private CancelNotifier.CancelListener2 cancelListener;
		private TaskParams params;
		
		/* Moves the cancel listener from the previous request's listener to the new one. */
		public final void setParams(TaskParams params) {
			// Skipped on the first call; a non-null previous params must still hold a request
			// whose listener is non-null.
			if(this.params!=null)
				this.params.getRequest().getListener().removeOnCancelListener(cancelListener);
		
			this.params = params;
			if(this.params!=null){
				final RequestAsyncTask<Params, Progress, Result> self = this; 
				cancelListener = new CancelNotifier.CancelListener2()
				{
					
					@Override
					public final void onCancel()
					{
						self.cancelled=true;
					}
				};
				
				// Each call makes a new cancelListener, which is why the old one is removed first
				// above.
				this.params.getRequest().getListener().addOnCancelListener(cancelListener);
			}
		}

		public final boolean isRequestCancelled() {
			return cancelled;
		}
		
		public final TaskParams getParams(){
			return params;
		}
	}
}
