/*
 * Handles launches of the app from outside it. onCreate reads the starting intent's extras and
 * picks a route, then hands off to another activity and finishes this one. An OUT_FLAG of
 * CHANNEL_LIST parses channel details from the intent data into an ItemInfo and publishes it
 * through Configs.pushItemInfo, and MAIN just opens the app. With no OUT_FLAG, a push flag of 2
 * with a title, text and url opens a web dialog. Each hand-off scans recent tasks for an app
 * activity already on top and reuses it while Configs.isRunning is set, and otherwise starts
 * MainActivity.
 */
package com.ellaza.android.train;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.tools.Tools;

import java.util.List;

/**
 * 第三方调用该应用
 */
public class OutCallActivity extends Activity
{

	/**
	 * Location from the loc extra, forwarded to the next activity; it is set only on the
	 * CHANNEL_LIST path, so it stays null for push launches.
	 */
	private Location loc = null;

	/**
	 * The three dialog fields are filled only on the push path with flag 2, before
	 * toNotifiAccompany reads them.
	 */
	private String dialogTitle = null;

	private String dialogText = null;

	private String dialogUrl = null;

	/**
	 * Built from the data URI in onCreate or from a bundle by parseItemInfo; each of these
	 * replaces the previous value.
	 */
	private ItemInfo itemInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing intent, missing extras, an unknown OUT_FLAG or any exception thrown while
		// routing all end in finish() with nothing started.
		if (intent != null)
		{
			try
			{
				Bundle bundle = intent.getExtras();
				if (bundle != null)
				{
					String outFlag = bundle.getString("OUT_FLAG");
					if (outFlag != null)
					{
						if ("CHANNEL_LIST".equalsIgnoreCase(outFlag))
						{
							// The channel is encoded in the data URI's scheme-specific part as
							// comma-separated values.
							Uri uri = intent.getData();
							String channelInfo = uri.getSchemeSpecificPart();
							loc = (Location) bundle.get("loc");
							// Rejects blank data, data without a comma, a missing location, and a
							// location with either coordinate exactly 0.
							if (!Tools.isNull(channelInfo) && channelInfo.contains(",") && loc != null && loc.getLatitude() != 0
									&& loc.getLongitude() != 0)
							{
								// Fields are positional: for data "123,News,tpl,http" the loop
								// sets mId "123", mName "News", templateAlias "tpl" and redirect
								// "http"; parts past the fourth are ignored and missing ones stay
								// unset.
								String[] parts = channelInfo.split(",");
								itemInfo = new ItemInfo();
								for (int i = 0; i < parts.length; i++)
								{
									if (i == 0)
									{
										itemInfo.mId = parts[0];
									}
									else if (i == 1)
									{
										itemInfo.mName = parts[1];
									}
									else if (i == 2)
									{
										itemInfo.put("templateAlias", parts[2]);
									}
									else if (i == 3)
									{
										itemInfo.put("redirect", parts[3]);
									}
								}
								// Stored before the hand-off so that the activity started next can
								// read the parsed channel through Configs.
								Configs.pushItemInfo = itemInfo;
								toAccompany(loc);
								// toAccompany finishes the activity itself, so the return skips
								// the finish below.
								return;
							}
							else
							{
								Toast.makeText(this, "调起失败", Toast.LENGTH_SHORT).show();
							}
							finish();
						}
						else if ("MAIN".equalsIgnoreCase(outFlag))
						{
							startMainActivity();
						}
						else
						{
							finish();
						}
					}
					else
					{
						// getInt returns 0 when flag is absent, and 0 leads to finish().
						int pushFlag = bundle.getInt("flag");
						if (pushFlag == 2)
						{
							dialogTitle = bundle.getString("title");
							dialogText = bundle.getString("text");
							dialogUrl = bundle.getString("url");
							// A flag-2 push that lacks any of the three strings falls back to a
							// plain app launch instead of a dialog.
							if (!Tools.isNull(dialogTitle) && !Tools.isNull(dialogText) && !Tools.isNull(dialogUrl))
							{
								toNotifiAccompany(pushFlag);
							}
							else
							{
								startMainActivity();
							}
						}
						else
						{
							finish();
						}
					}
				}
				else
				{
					finish();
				}
			}
			catch (Exception e)
			{
				finish();
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * Forwards the location with OUT_FLAG CHANNEL_LIST and OUTAPP_CALL set; the channel itself
	 * travels through Configs.pushItemInfo, not through the intent.
	 */
	private void toAccompany(Location loc)
	{
		String packageName = this.getPackageName();
		String className = this.getClass().getName();
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks returns at most 10 tasks. The first task whose top activity class name
		// starts with this package and is not this class is reused, but only while
		// Configs.isRunning is true; otherwise the scan continues.
		List<RunningTaskInfo> taskList = manager.getRunningTasks(10);
		if (taskList != null && taskList.size() > 0)
		{
			for (int i = 0; i < taskList.size(); i++)
			{
				RunningTaskInfo task = taskList.get(i);
				String appName = task.topActivity.getClassName();
				if (appName.startsWith(packageName) && !appName.equals(className))
				{
					if (Configs.isRunning)
					{
						Intent mainIntent = new Intent();
						mainIntent.setAction(Intent.ACTION_MAIN);
						mainIntent.addCategory(Intent.ACTION_VIEW);
						mainIntent.putExtra("loc", loc);
						mainIntent.putExtra("OUT_FLAG", "CHANNEL_LIST");
						mainIntent.putExtra("OUTAPP_CALL", true);
						mainIntent.setComponent(task.topActivity);
						startActivity(mainIntent);
						finish();
						return;
					}
				}
			}
		}
		// Reached when no task was reused; MainActivity is started by class with the same extras.
		Intent mainIntent = new Intent();
		mainIntent.putExtra("loc", loc);
		mainIntent.putExtra("OUT_FLAG", "CHANNEL_LIST");
		mainIntent.putExtra("OUTAPP_CALL", true);
		mainIntent.setClass(this, MainActivity.class);
		startActivity(mainIntent);
		finish();
	}

	/**
	 * Chooses extras by flag. 1 forwards the location as a pushed channel list, 2 sends the dialog
	 * title, text and url as PUSH_DIALOG_WEB, and 3 sends the location plus title and text as
	 * PUSH_DIALOG_LIST. onCreate calls it with 2.
	 */
	private void toNotifiAccompany(int flag)
	{
		String packageName = this.getPackageName();
		String className = this.getClass().getName();
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> taskList = manager.getRunningTasks(10);
		if (taskList != null && taskList.size() > 0)
		{
			for (int i = 0; i < taskList.size(); i++)
			{
				RunningTaskInfo task = taskList.get(i);
				String appName = task.topActivity.getClassName();
				if (appName.startsWith(packageName) && !appName.equals(className))
				{
					if (Configs.isRunning)
					{
						switch (flag)
						{
						case 1:
							Intent mainIntent = new Intent();
							mainIntent.putExtra("loc", loc);
							mainIntent.putExtra("OUT_FLAG", "CHANNEL_LIST");
							mainIntent.putExtra("OUTAPP_CALL", true);
							mainIntent.putExtra("IS_PUSH_CHANEEL", true);
							mainIntent.setComponent(task.topActivity);
							startActivity(mainIntent);
							finish();
							return;
						case 2:
							mainIntent = new Intent();
							mainIntent.putExtra("dialogTitle", dialogTitle);
							mainIntent.putExtra("dialogText", dialogText);
							mainIntent.putExtra("dialogUrl", dialogUrl);
							mainIntent.putExtra("OUT_FLAG", "PUSH_DIALOG_WEB");
							mainIntent.setComponent(task.topActivity);
							startActivity(mainIntent);
							finish();
							return;
						case 3:
							mainIntent = new Intent();
							mainIntent.putExtra("loc", loc);
							mainIntent.putExtra("dialogTitle", dialogTitle);
							mainIntent.putExtra("dialogText", dialogText);
							mainIntent.putExtra("IS_PUSH_CHANEEL", true);
							mainIntent.putExtra("OUT_FLAG", "PUSH_DIALOG_LIST");
							mainIntent.setComponent(task.topActivity);
							startActivity(mainIntent);
							finish();
							return;
						default:
							break;
						}
					}
				}
			}

			// Fallback when no task was reused; it sits inside the non-empty task-list branch, and
			// flags outside 1 to 3 start nothing here.
			switch (flag)
			{
			case 1:
				Intent mainIntent = new Intent();
				mainIntent.setAction(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.ACTION_VIEW);
				mainIntent.putExtra("loc", loc);
				mainIntent.putExtra("OUT_FLAG", "CHANNEL_LIST");
				mainIntent.putExtra("OUTAPP_CALL", true);
				mainIntent.putExtra("IS_PUSH_CHANEEL", true);
				mainIntent.setClass(this, MainActivity.class);
				startActivity(mainIntent);
				finish();
				return;
			case 2:
				mainIntent = new Intent();
				mainIntent.setAction(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.ACTION_VIEW);
				mainIntent.putExtra("dialogTitle", dialogTitle);
				mainIntent.putExtra("dialogText", dialogText);
				mainIntent.putExtra("dialogUrl", dialogUrl);
				mainIntent.putExtra("OUT_FLAG", "PUSH_DIALOG_WEB");
				mainIntent.setClass(this, MainActivity.class);
				startActivity(mainIntent);
				finish();
				return;
			case 3:
				mainIntent = new Intent();
				mainIntent.setAction(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.ACTION_VIEW);
				mainIntent.putExtra("loc", loc);
				mainIntent.putExtra("dialogTitle", dialogTitle);
				mainIntent.putExtra("dialogText", dialogText);
				mainIntent.putExtra("IS_PUSH_CHANEEL", true);
				mainIntent.putExtra("OUT_FLAG", "PUSH_DIALOG_LIST");
				mainIntent.setClass(this, MainActivity.class);
				startActivity(mainIntent);
				finish();
				return;
			}
		}
	}

	/**
	 * Builds an ItemInfo from string extras. id and name are required, and null is returned if
	 * either is missing. Optional keys are copied as strings or parsed into typed fields. Any
	 * parse failure also returns null; for example, polling "abc" makes Integer.valueOf throw. The
	 * result is also stored in the itemInfo field.
	 */
	public ItemInfo parseItemInfo(Bundle bundle)
	{
		try
		{
			itemInfo = new ItemInfo();
			// 必须字段
			if (bundle.containsKey("id")) // 频道id
			{
				itemInfo.mId = bundle.getString("id");
				if (bundle.containsKey("name")) // 频道名称
					itemInfo.mName = bundle.getString("name");
				else
					itemInfo = null;
			}
			else
			{
				itemInfo = null;
			}

			if (itemInfo == null)
				return null;

			if (bundle.containsKey("icon")) // 频道图标，非--右扫的
			{
				itemInfo.put("icon", bundle.getString("icon"));
			}
			if (bundle.containsKey("status")) // 状态数据(显示在标题右侧的)
			{
				itemInfo.put("status", bundle.getString("status"));
			}
			if (bundle.containsKey("snippet")) // 简介
			{
				itemInfo.put("snippet", bundle.getString("snippet"));
			}
			if (bundle.containsKey("listicon")) // 标题前面的logo，左扫的
			{
				itemInfo.put("listicon", bundle.getString("listicon"));
			}

			if (bundle.containsKey("showtype")) // 显示的容器
			{
				itemInfo.put("showtype", bundle.getString("showtype"));
			}

			if (bundle.containsKey("showView")) // 显示的容器
			{
				itemInfo.put("showView", bundle.getString("showView"));
			}

			if (bundle.containsKey("showContents")) // 显示的条目
			{
				itemInfo.put("showContents", bundle.getString("showContents"));
			}

			if (bundle.containsKey("titleicon")) // 标题前的小图标
			{
				itemInfo.put("titleicon", bundle.getString("titleicon"));
			}

			if (bundle.containsKey("polling")) // 轮询标,1轮询，0不轮询
			{
				itemInfo.mPolling = Integer.valueOf(bundle.getString("polling"));
			}

			if (bundle.containsKey("mode"))
			{
				itemInfo.mMode = Integer.valueOf(bundle.getString("mode"));
			}

			if (bundle.containsKey("flush")) // 是否刷新
			{
				itemInfo.put("flush", bundle.getString("flush"));
			}

			if (bundle.containsKey("remain")) // 频道剩余时间
			{
				itemInfo.mRemain = Integer.valueOf(bundle.getString("remain"));
			}

			if (bundle.containsKey("useDefaultPic")) // 是否使用默认图标
			{
				itemInfo.mUseDefaultPic = Boolean.parseBoolean(bundle.getString("useDefaultPic"));
			}

			if (bundle.containsKey("templateAlias")) // 模板别名
			{
				itemInfo.put("templateAlias", bundle.getString("templateAlias"));
			}

			if (bundle.containsKey("refreshTime"))
			{
				itemInfo.mRefreshTime = Integer.valueOf(bundle.getString("refreshTime"));
			}
			if (bundle.containsKey("redirect"))
			{
				itemInfo.put("redirect", bundle.getString("redirect"));
			}

			if (bundle.containsKey("scrolltime")) // 轮询时间
			{
				itemInfo.mScrolltime = Integer.valueOf(bundle.getString("scrolltime"));
			}

			if (bundle.containsKey("rating"))
			{
				itemInfo.put("rating", bundle.getString("rating"));
			}
			// notdelete is always present afterward and defaults to "false" when absent.
			if (bundle.containsKey("notdelete")) // 不删除
			{
				itemInfo.put("notdelete", bundle.getString("notdelete"));
			}
			else
			{
				itemInfo.put("notdelete", "false");
			}

			if (bundle.containsKey("refreshRange"))
			{
				itemInfo.mRefreshRange = Integer.valueOf(bundle.getString("refreshRange"));
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return itemInfo;
	}

	/**
	 * Uses the same task scan as toAccompany but brings the found activity forward with no extras;
	 * otherwise it starts MainActivity.
	 */
	private void startMainActivity()
	{
		String packageName = this.getPackageName();
		String className = this.getClass().getName();
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> taskList = manager.getRunningTasks(10);
		if (taskList != null && taskList.size() > 0)
		{
			for (int i = 0; i < taskList.size(); i++)
			{
				RunningTaskInfo task = taskList.get(i);
				String appName = task.topActivity.getClassName();
				if (appName.startsWith(packageName) && !appName.equals(className))
				{
					if (Configs.isRunning)
					{
						Intent mainIntent = new Intent();
						mainIntent.setAction(Intent.ACTION_MAIN);
						mainIntent.addCategory(Intent.ACTION_VIEW);
						mainIntent.setComponent(task.topActivity);
						startActivity(mainIntent);
						finish();
						return;
					}
				}
			}
		}
		Intent mainIntent = new Intent();
		mainIntent.setClass(this, MainActivity.class);
		startActivity(mainIntent);
		finish();
	}
}
