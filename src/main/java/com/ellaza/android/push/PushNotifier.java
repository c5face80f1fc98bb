/*
 * Turns a JSON push payload into location rows and a status-bar notification. getInstance creates
 * the single instance only for contexts in the matching package. That instance keeps the message
 * being built in a field that parseMessage fills and showNotification consumes and clears.
 * handlePush is the entry point and does nothing until getInstance has succeeded. Each shown
 * notification replaces the previous one under id 1002.
 */
package com.ellaza.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ellaza.android.push.model.PushMessage;
import com.ellaza.android.location.LocationPacker;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier 
{
	private static PushNotifier instance = null;
	private static String packagePrefix = "com.ellaza.android";

	private Context context;
	private PushMessage pushMessage;

	/**
	 * A context from another package gets null; later calls return the first instance whatever
	 * context they pass.
	 */
	public static PushNotifier getInstance(Context context)
	{
		if(context != null && !context.getPackageName().startsWith(packagePrefix))
		{
			return null;
		}
		
		if(instance == null)
		{
			instance = new PushNotifier(context);
		}

		return instance;
	}

	private PushNotifier(Context context)
	{
		pushMessage = new PushMessage();
		this.context = context;
	}
	
	PushNotifier(){}

	/**
	 * Returns an optional [code, ver] header row followed by an address row. It returns an empty
	 * vector when there is no location section, or null on malformed JSON.
	 */
	public static Vector<String[]> handlePush(String json)
	{	
		Vector<String[]> loc = null;
		if(instance != null)
		{			
			loc = instance.parseMessage(json);
			instance.showNotification(loc);
		}
		
		return loc;
	}
	
	@SuppressWarnings("deprecation")
	private Vector<String[]> parseMessage(String json)
	{
		Vector<String[]> loc = null;
		try
		{
			loc = new Vector<String[]>();
			
			JSONObject jsonDoc = new JSONObject(json);
			if(jsonDoc.has("result"))
			{	
				
				JSONObject result = jsonDoc.getJSONObject("result");
				
				String[] header;
				
				if(result.has("loc"))
				{
					JSONObject lcs = result.getJSONObject("loc");
					JSONObject headerdoc;
					// A location section starts a fresh message, dropping notify fields left from
					// an earlier payload. Without one, the existing message is reused or created
					// below.
					pushMessage = new PushMessage();
	
					if(lcs.has("header"))
					{
						headerdoc = lcs.getJSONObject("header");
						// Either slot stays null when its field is absent.
						header = new String[2];
						
						if(headerdoc.has("code"))
							header[0] = headerdoc.getString("code");
						if(headerdoc.has("ver"))
							header[1] = headerdoc.getString("ver");
						
						loc.addElement(header);
					}
					
					// 0: 经纬度 "lng,lat"，1: 精度，2: 城市，3: 地址
					String[] address = new String[4];
					String latlng = "";
					
					if(lcs.has("accu"))
						address[1] = "" + lcs.getInt("accu");
					
					if(lcs.has("lng"))
						latlng = "" + lcs.getDouble("lng");
					
					// Builds "lng,lat", so 10.5 and 20.25 give "10.5,20.25"; a missing longitude
					// leaves a leading comma.
					if(lcs.has("lat"))
						latlng += "," + lcs.getDouble("lat");
					
					address[0] = latlng;
					
					if(lcs.has("city"))
						address[2] = lcs.getString("city");
					
					if(lcs.has("addr"))
						address[3] = lcs.getString("addr");
					
					loc.addElement(address);
				}
				
				if(result.has("notify"))
				{				
					
					JSONObject notify = result.getJSONObject("notify");	
					
					if(pushMessage == null)
						pushMessage = new PushMessage();
					
					if(notify.has("header"))
					{
						JSONObject headerdoc = notify.getJSONObject("header");
						if(headerdoc.has("code"))
						{
							String code = headerdoc.getString("code");
							pushMessage.getHeaders().put("code", code);
						}
						if(headerdoc.has("ver"))
						{
							String ver = headerdoc.getString("ver");
							pushMessage.getHeaders().put("ver", ver);
						}
					}
					
					if(notify.has("title"))
					{
						String title = notify.getString("title");
						pushMessage.setTitle(title);
					}
					
					if(notify.has("text"))
					{
						String text = notify.getString("text");
						pushMessage.setText(text);
					}
					
					if(notify.has("clasz"))
					{
						String clasz = notify.getString("clasz");
						pushMessage.setClassName(clasz);
					}

					if(notify.has("url"))
					{
						String uri = notify.getString("url");
						pushMessage.setUrl(uri);
					}
					
					if(notify.has("act"))
					{
						JSONArray items = notify.getJSONArray("act");
						String[] actions = new String[items.length()];
						for(int idx=0;idx<items.length();idx++)
						{			
							actions[idx] = items.getString(idx);
						}
						pushMessage.setActions(actions);
					}
					
					if(notify.has("params"))
					{
						JSONArray items = notify.getJSONArray("params");
						String key, value;
						JSONObject doc;
						
						for(int idx=0;idx<items.length();idx++)
						{			
							doc = items.getJSONObject(idx);
							// Entries lacking a key or a value are skipped, and a repeated key
							// keeps its last value.
							if(doc.has("key") && doc.has("value"))
							{
								key = doc.getString("key");
								value = doc.getString("value");
								pushMessage.getParams().put(key, value);
							}
						}
					}
					
					if(notify.has("flag"))
					{
						int flag = notify.getInt("flag");
						pushMessage.setFlag(flag);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Clearing both results makes handlePush return null and leaves showNotification
			// nothing to post.
			loc = null;
			pushMessage = null;
		}
		
		return loc;
	}
	
	@SuppressWarnings("deprecation")
	private void showNotification(Vector<String[]> loc)
	{
		// Title, text and class name must all be non-empty; url, actions and flag are optional.
		if(pushMessage == null || pushMessage.isIncomplete())
		{
			return;
		}
		
		NotificationManager nm = (NotificationManager)	context.getSystemService(Context.NOTIFICATION_SERVICE); 
				
		// Removes any earlier notification with the same id before the new one is posted.
		nm.cancel(1002);
		
		// The package is the class name up to its last dot, so "a.b.Main" gives "a.b".
		String packageName = pushMessage.getClassName().substring(0, pushMessage.getClassName().lastIndexOf("."));
		String className = pushMessage.getClassName();
		
		PackageManager packageManager = context.getPackageManager();
		Intent intent;
		if(pushMessage.getFlag() != 0)
		{
			ComponentName component = new ComponentName(packageName, className);
			intent = new Intent(Intent.ACTION_VIEW);
			// Each setAction replaces the previous one, so the last listed action wins; with none
			// the intent keeps ACTION_VIEW.
			for (String action: pushMessage.getActions()) 
			{
				intent.setAction(action);	
			}
			intent.setComponent(component);
			intent.putExtra("loc", LocationPacker.pack(loc));
			// Integer.parseInt throws unless the header code is present and a decimal integer.
			intent.putExtra("header_code", Integer.parseInt(pushMessage.getHeaders().get("code")));
			intent.putExtra("header_ver", pushMessage.getHeaders().get("ver"));
			intent.putExtra("flag", pushMessage.getFlag());
			intent.putExtra("title", pushMessage.getTitle());
			intent.putExtra("text", pushMessage.getText());
			intent.putExtra("url", pushMessage.getUrl());

			for (String key : pushMessage.getParams().keySet()) 
			{
				intent.putExtra(key, pushMessage.getParams().get(key));
			}
		}
		else if(pushMessage.getUrl().length()>0)
		{
			// With flag 0, a non-empty url is opened with a view intent; otherwise the intent
			// names an empty component.
			Uri uri = Uri.parse(pushMessage.getUrl());
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		else
		{
			ComponentName component = new ComponentName("", "");
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setComponent(component);
		}
		
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// Needed when starting an activity from a context that may not be an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
		// getIdentifier returns 0 when no drawable named push_icon exists, which selects the
		// application's icon instead.
		int iconResID = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
		if(iconResID <= 0)
		{
			iconResID = packageInfo.applicationInfo.icon;
		}
				
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent takes
		// these extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification(iconResID, pushMessage.getText(), System.currentTimeMillis());
		n.setLatestEventInfo(context, pushMessage.getTitle(), pushMessage.getText(), contentIntent);
		
		// Auto-cancel removes the notification when it is tapped, and the default sound plays on
		// posting.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_SOUND;
		
		nm.notify(1002, n);		
				
		// Clearing the message makes the next payload without a location section build a new one.
		pushMessage = null;
	}
	
}
