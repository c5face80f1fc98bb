/*
 * Defines the numeric result codes that the API callbacks share, turns any code into a Chinese
 * message, and is the abstract callback that callers subclass to receive a request code, a result
 * code and a typed result. Most codes follow HTTP status values (200, 204, 400, 401, 403, 409,
 * 412, 500), -1 marks a network failure, and the 1000 and 4000 ranges are service-specific.
 * Request helpers call getErrorInfo to fill a message into an empty model when the server sent no
 * usable data. setCancel drains the listener list held by the inherited cancel-notifier base and
 * notifies each entry as it is removed.
 */
package com.ellaza.user.api;

import com.ellaza.user.internal.CancelNotifier;

/**
 * 多用于异步回调处理，需要传入 requestCode，可以返回该任务请求的状态。最终返回的数据封装的类型，由传入的 Model 决定。
 * @param <T> 封装返回数据的类型。
 */
public abstract class OnResultListener<T> extends CancelNotifier {

	/************************ region result code ************************/

	/** 网络异常，请检查网络是否正常  */
	public final static int RESULT_NET_ERROR = -1;

	/** 成功  */
	public final static int RESULT_SUCCESS = 200;

	/** 无结果*/
	public final static int RESULT_EMPTY = 204;

	/** 请求参数不对、JSON格式错误或者缺少必要的参数 */
	public final static int RESULT_PARA_ERROR = 400;

	/** 用户验证失败 */
	public final static int RESULT_VERIFY_USER_ERROR = 401;

	/** 拒绝访问 */
	public final static int RESULT_SERVER_DENIED = 403;

	/** 请求资源重复、如重复注册  */
	public final static int RESULT_RESOURCE_EXSIT = 409;

	/** 请求头中指定的一些前提条件失败、如未携带header */
	public final static int RESULT_HEADER_ERROR = 412;

	/** 服务器内部错误  */
	public final static int RESULT_SERVER_ERROR = 500;

	/** 用户不存在  */
	public final static int RESULT_USER_NOEXSIT = 1001;

	/**  密码错误 */
	public final static int RESULT_PASSWORD_ERROR = 1002;

	/**  新密码两次输入内容不同  （该错误提标多用于：修改密码）*/
	public final static int RESULT_NEWPASSWORD_DIFFERENT = 1003;

	/**  验证邮箱不存在   提醒：验证邮箱非登录帐户  */
	public final static int RESULT_CHECK_MAIL_NOEXSIT = 1004;

	/**  验证邮箱没激活  */
	public final static int RESULT_CHECK_MAIL_NOACTIVATE = 1005;

	/**  创建用户信息失败 */
	public final static int RESULT_CREATE_USERINFO_ERROR = 1010;

	/**  更新用户信息失败 */
	public final static int RESULT_SET_USERINFO_ERROR = 1011;

	/** 用户没有排名 */
	public final static int RESULT_USER_RANK_NOEXSIT = 1012;

	/** 用户已经绑定过，但是用户ID出错*/
	public final static int RESULT_BIND_ID_ERROR = 1020;

	/** 兑换礼物不存在*/
	public final static int RESULT_PRESENT_NOEXSIT = 1030;

	/** 兑换用户不存在*/
	public final static int RESULT_PRESENT_USER_NOEXSIT = 1031;

	/** 余额不足*/
	public final static int RESULT_PRESENT_BALANCE_LESS = 1032;

	/** 礼品已经被领完*/
	public final static int RESULT_PRESENT_EXCHANGED_NOEXSIT = 1033;

	/** 未中奖*/
	public final static int RESULT_PRESENT_LOTTERY_LOST = 1034;

	/** 导航已经存在，不能重复兑换 */
	public final static int RESULT_PRESENT_NAVI_EXSIT = 1035;

	/** 提交任务不存在 */
	public final static int RESULT_SUBMITTASK_NOEXSIT = 1040;

	/** 一次性任务已经提交过 */
	public final static int RESULT_TASK_SINGLE_COMPLETED = 1041;

	/**  用户名格式不对，请使用邮箱或者手机号 */
	public final static int RESULT_REGISTER_USER_FORMAT_ERROR = 4001;

	/**  密码格式不对，密码长度在6-20个字符之间 */
	public final static int RESULT_REGISTER_USER_PASSWORD_ERROR = 4002;

	/**  用户已经退出*/
	public final static int RESULT_USER_LOGOUT = 4003;

	/**  绑定账号格式错误  */
	public final static int RESULT_BIND_NAME_FORMAT_ERROR = 4004;

	/**  邮箱格式错误、请重新输入正确的邮箱格式  */
	public final static int RESULT_EMAIL_FORMAT_ERROR = 4005;

	/**  网址被跳转，有可能连接未授权的网络，把目标地址跳转到授权页，请用浏览器上网测试之后重新连接  */
	public final static int RESULT_URL_JUMP = 4006;

	/**************************** endregion *****************************/

	public static String getErrorInfo(int requestCode) {
		// The empty start value is never returned, because every path through the switch,
		// including default, assigns errorInfo.
		String errorInfo = "";
		// Case order does not matter here; RESULT_NET_ERROR (-1) is matched like any other
		// constant even though it comes last.
		switch (requestCode) {
		case RESULT_SUCCESS:
			errorInfo = "成功";
			break;
		case RESULT_EMPTY:
			errorInfo = "无结果";
			break;
		case RESULT_PARA_ERROR:
			errorInfo = "请求参数不对、JSON格式错误或者缺少必要的参数";
			break;
		case RESULT_VERIFY_USER_ERROR:
			errorInfo = "用户验证失败";
			break;
		case RESULT_SERVER_DENIED:
			errorInfo = "拒绝访问";
			break;
		case RESULT_RESOURCE_EXSIT:
			errorInfo = "请求资源重复、如重复注册";
			break;
		case RESULT_HEADER_ERROR:
			errorInfo = "请求头中指定的一些前提条件失败、如未携带header";
			break;
		case RESULT_SERVER_ERROR:
			errorInfo = "服务器内部错误";
			break;
		case RESULT_USER_NOEXSIT:
			errorInfo = "用户不存在";
			break;
		case RESULT_PASSWORD_ERROR:
			errorInfo = "密码错误";
			break;
		case RESULT_NEWPASSWORD_DIFFERENT:
			errorInfo = "新密码两次输入内容不同 （该错误提标多用于：修改密码）";
			break;
		case RESULT_CHECK_MAIL_NOEXSIT:
			errorInfo = "验证邮箱不存在   提醒：验证邮箱非登录帐户";
			break;
		case RESULT_CHECK_MAIL_NOACTIVATE:
			errorInfo = "验证邮箱没激活";
			break;
		case RESULT_CREATE_USERINFO_ERROR:
			errorInfo = "创建用户信息失败";
			break;
		case RESULT_SET_USERINFO_ERROR:
			errorInfo = "更新用户信息失败";
			break;
		case RESULT_USER_RANK_NOEXSIT:
			errorInfo = "用户没有排名";
			break;
		case RESULT_BIND_ID_ERROR:
			errorInfo = "用户已经绑定过，但是用户ID出错";
			break;
		case RESULT_PRESENT_NOEXSIT:
			errorInfo = "兑换礼物不存在";
			break;
		case RESULT_PRESENT_USER_NOEXSIT:
			errorInfo = "兑换用户不存在";
			break;
		case RESULT_PRESENT_BALANCE_LESS:
			errorInfo = "余额不足";
			break;
		case RESULT_PRESENT_EXCHANGED_NOEXSIT:
			errorInfo = "礼品已经被领完";
			break;
		case RESULT_PRESENT_LOTTERY_LOST:
			errorInfo = "未中奖";
			break;
		case RESULT_PRESENT_NAVI_EXSIT:
			errorInfo = "导航已经存在，不能重复兑换。";
			break;
		case RESULT_SUBMITTASK_NOEXSIT:
			errorInfo = "提交任务不存在";
			break;
		case RESULT_TASK_SINGLE_COMPLETED:
			errorInfo = "一次性任务已经提交过";
			break;
		case RESULT_REGISTER_USER_FORMAT_ERROR:
			errorInfo = "用户名格式不对，请使用邮箱或者手机号";
			break;
		case RESULT_REGISTER_USER_PASSWORD_ERROR:
			errorInfo = "密码格式不对，密码长度在6-20个字符之间";
			break;
		case RESULT_USER_LOGOUT:
			errorInfo = "用户已经退出";
			break;
		case RESULT_BIND_NAME_FORMAT_ERROR:
			errorInfo = "绑定账号格式错误";
			break;
		case RESULT_EMAIL_FORMAT_ERROR:
			errorInfo = "邮箱格式错误、请重新输入正确的邮箱格式";
			break;
		case RESULT_URL_JUMP:
			errorInfo = "网址被跳转，有可能连接未授权的网络，把目标地址跳转到授权页，请用浏览器上网测试之后重新连接";
			break;
		case RESULT_NET_ERROR:
			errorInfo = "网络异常，请检查网络是否正常";
			break;
		default:
			// Any code without a constant lands here with the number kept for diagnosis; for
			// example, 999 gives "未知错误(999)".
			errorInfo = "未知错误(" + requestCode + ")";
			break;
		}

		return errorInfo;
	}

	/**
	 * Synchronized on this listener so that two concurrent cancels cannot both remove the same
	 * index.
	 */
	public synchronized void setCancel() {
		// Walks from the last index down to 0, so each remove(i) drops the current tail and never
		// shifts an entry that has not been visited yet.
		for (int i = mListenerList.size() - 1; i >= 0; i--) {
			// remove(i) returns the removed entry, so each entry gets onCancel exactly once and
			// the list ends empty; a second setCancel finds nothing to notify.
			mListenerList.remove(i).onCancel();
		}
	}

	/**
	 * 当回调时调用该函数。参数依次为：请求标识、结果代码以及封装了数据的 Model 类。
	 * @param requestCode
	 * @param resultCode
	 * @param result
	 */
	public abstract void onResult(int requestCode, int resultCode,
			T result);

}
