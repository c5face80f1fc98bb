/*
 * Converts org.json objects into the app's detail models. parser builds a page and hands its
 * result array to parserContents and parserContent, which use the list and object helpers for
 * images, actions, show times and the user. Each object parser creates its model only when it
 * first meets a key it knows, so an object with none of those keys gives null instead of an empty
 * model. A JSONException inside an object parser discards that whole object, and in a list helper
 * it discards the whole list. parserDescribes separately splits a text block into title and
 * content pairs, and no state is kept between calls.
 */
package com.ellaza.android.train.tools;

import com.ellaza.android.train.common.DescribeInfo;
import com.ellaza.android.train.common.DetailActionInfo;
import com.ellaza.android.train.common.DetailContentInfo;
import com.ellaza.android.train.common.DetailIntent;
import com.ellaza.android.train.common.DetailPageInfo;
import com.ellaza.android.train.common.DetailUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserTool {
	public static DetailPageInfo parser(JSONObject contentsObj) {
		if (contentsObj == null) {
			return null;
		}
		DetailPageInfo contents = null;
		try {
			if (contentsObj.has("total")) {
				// total, pageSize and pageNum are read only when the stored value is an Integer,
				// so a quoted "12" is skipped without error and the field keeps whatever default
				// DetailPageInfo gives it.
				if (contentsObj.get("total") instanceof Integer) {
					if (contents == null) {
						contents = new DetailPageInfo();
					}
					contents.setTotal((Integer) contentsObj.get("total"));
				}
			}
		
			if (contentsObj.has("pageCount")) {
				if (contents == null) {
					contents = new DetailPageInfo();
				}
				// Unlike the neighbouring fields, pageCount goes through getInt. That coerces a
				// numeric string, but it throws on anything unreadable, and the catch then drops
				// the whole page.
				contents.setPageCount(contentsObj.getInt("pageCount"));
			}
			if (contentsObj.has("pageSize")) {
				if (contentsObj.get("pageSize") instanceof Integer) {
					if (contents == null) {
						contents = new DetailPageInfo();
					}
					contents.setPageSize((Integer) contentsObj.get("pageSize"));
				}
			}
			if (contentsObj.has("pageNum")) {
				if (contentsObj.get("pageNum") instanceof Integer) {
					if (contents == null) {
						contents = new DetailPageInfo();
					}
					contents.setPageNum((Integer) contentsObj.get("pageNum"));
				}
			}
			if (contentsObj.has("result")) {
				// getJSONArray throws when result is not an array, so a malformed result makes the
				// whole page null rather than just leaving contents unset.
				ArrayList<DetailContentInfo> contentArray = parserContents(contentsObj.getJSONArray("result"));
				// A null list, which comes from an empty array, a bad element or items that all
				// parse to null, leaves contents unset rather than setting an empty list.
				if (contentArray != null) {
					if (contents == null) {
						contents = new DetailPageInfo();
					}
					contents.setContents(contentArray);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			contents = null;
		}
		return contents;
	}

	private static ArrayList<DetailContentInfo> parserContents(
			JSONArray groupArray) {
		if (groupArray == null) {
			return null;
		}
		ArrayList<DetailContentInfo> contentArray = null;
		for (int i = 0; groupArray != null && i < groupArray.length(); i++) {
			try {
				// getJSONObject throws for an element that is not an object, and the method then
				// returns null, discarding items already collected. An element that is an object
				// but lacks every known key only yields null and is skipped.
				DetailContentInfo tmpContent = parserContent(groupArray
						.getJSONObject(i));
				if (tmpContent != null) {
					if (contentArray == null) {
						contentArray = new ArrayList<DetailContentInfo>();
					}
					// The list is created on first use, so an array of three items where one has
					// no known keys yields two entries, and an empty array yields null.
					contentArray.add(tmpContent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return contentArray;
	}

	public static DetailContentInfo parserContent(JSONObject contentObj) {
		if (contentObj == null) {
			return null;
		}

		DetailContentInfo newsContent = null;
		try {
			if (contentObj.has("id")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				// getString coerces non-string values, so a numeric id of 42 is stored as "42";
				// the same holds for every string field below.
				newsContent.setId(contentObj.getString("id"));
			}
			
			if (contentObj.has("description")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent
						.setDescription(contentObj.getString("description"));
			}
			if (contentObj.has("validEndTime")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setValidEndTime(contentObj.getString("validEndTime"));
			}
			if (contentObj.has("name")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setName(contentObj.getString("name"));
			}
			if (contentObj.has("largePic")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setLargePic(contentObj.getString("largePic"));
			}
			if (contentObj.has("from")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setFrom(contentObj.getString("from"));
			}
			if (contentObj.has("text")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setText(contentObj.getString("text"));
			}
			if (contentObj.has("icon")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setIcon(contentObj.getString("icon"));
			}
			if (contentObj.has("publishTime")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setPublishTime(contentObj.getString("publishTime"));
			}
			if (contentObj.has("createdAt")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setCreatedAt(contentObj.getString("createdAt"));
			}

			if (contentObj.has("snippet")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setSnippet(contentObj.getString("snippet"));
			}
			if (contentObj.has("picture")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setPicture(contentObj.getString("picture"));
			}
			if (contentObj.has("profile")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setProfile(contentObj.getString("profile"));
			}
			if (contentObj.has("filmName")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setFilmName(contentObj.getString("filmName"));
			}
			if (contentObj.has("rating")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				// rating is the one numeric field here; a value getInt cannot read as a number
				// throws, and the whole item becomes null.
				newsContent.setRating(contentObj.getInt("rating"));
			}
			if (contentObj.has("introduce")) {
				if (newsContent == null) {
					newsContent = new DetailContentInfo();
				}
				newsContent.setIntroduce(contentObj.getString("introduce"));
			}

			if (contentObj.has("images")) {
				// If images is present but not an array, getJSONArray throws and the entire
				// content item is discarded.
				ArrayList<String> images = parserImagess(contentObj
						.getJSONArray("images"));
				if (images != null) {
					if (newsContent == null) {
						newsContent = new DetailContentInfo();
					}
					if (images != null) {
						newsContent.setImages(images);
					}
				}
			}
			if (contentObj.has("actions")) {
				ArrayList<DetailActionInfo> actions = parserActions(contentObj
						.getJSONArray("actions"));
				if (actions != null) {
					if (newsContent == null) {
						newsContent = new DetailContentInfo();
					}
					newsContent.setActions(actions);
				}
			} 
			
			// showTimes results also go to setActions and run after actions, so when both keys are
			// present the show-time list replaces the action list.
			if (contentObj.has("showTimes")) {
				ArrayList<DetailActionInfo> actions = parsershowTimes(contentObj
						.getJSONArray("showTimes"));
				if (actions != null) {
					if (newsContent == null) {
						newsContent = new DetailContentInfo();
					}
					newsContent.setActions(actions);
				}
			} 
			if (contentObj.has("user")) {
				// getJSONObject throws when user is not an object, discarding the whole item; a
				// user object with neither icon nor userName is simply not set.
				DetailUserInfo user = parserUser(contentObj
						.getJSONObject("user"));
				if (user != null) {
					if (newsContent == null) {
						newsContent = new DetailContentInfo();
					}
					newsContent.setUserInfo(user);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			newsContent = null;
		}
		return newsContent;
	}
	
	/**
	 * 时间的格式没改
	 * @param actionObj
	 * @return
	 */
	public static DetailActionInfo parserAction(JSONObject actionObj) {
		if (actionObj == null) {
			return null;
		}
		DetailActionInfo actionInfo = null;
		try {
			if (actionObj.has("customLabel")) {
				if (actionInfo == null) {
					actionInfo = new DetailActionInfo();
				}
				actionInfo.setCustomLabel(actionObj.getString("customLabel"));
			}
			if (actionObj.has("type")) {
				if (actionInfo == null) {
					actionInfo = new DetailActionInfo();
				}
				actionInfo.setType(actionObj.getString("type"));
			}

			if (actionObj.has("content")) {
				if (actionInfo == null) {
					actionInfo = new DetailActionInfo();
				}
				actionInfo.setContent(actionObj.getString("content"));
			}
			if (actionObj.has("pics")) {
				// pics reuses the image-list helper, so an empty or malformed array leaves pics
				// unset.
				ArrayList<String> pics = parserImagess(actionObj
						.getJSONArray("pics"));
				if (pics != null) {
					if (actionInfo == null) {
						actionInfo = new DetailActionInfo();
					}
					if (actionInfo != null) {
						actionInfo.setPics(pics);
					}
				}
			}
			if (actionObj.has("url")) {
				if (actionInfo == null) {
					actionInfo = new DetailActionInfo();
				}
				actionInfo.setUrl(actionObj.getString("url"));
			}
			if (actionObj.has("number")) {
				if (actionInfo == null) {
					actionInfo = new DetailActionInfo();
				}
				actionInfo.setNumber(actionObj.getString("number"));
			}
			if (actionObj.has("times")) {
				if (actionInfo == null) {
					actionInfo = new DetailActionInfo();
				}
				actionInfo.setTimes(actionObj.getString("times"));
			}
			if (actionObj.has("date")) {
				if (actionInfo == null) {
					actionInfo = new DetailActionInfo();
				}
				actionInfo.setDate(actionObj.getString("date"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			actionInfo = null;
		}
		return actionInfo;
	}
	/**
	 * 时间的格式转换：逗号替换为空格
	 * @param actionObj
	 * @return
	 */
	public static DetailActionInfo parsershowTime(JSONObject actionObj) {
		if (actionObj == null) {
			return null;
		}
		DetailActionInfo actionInfo = null;
		try {
			if (actionObj.has("times")) {
				if (actionInfo == null) {
					actionInfo = new DetailActionInfo();
				}
				String str="";
				// For example "10:00,13:30" is stored as "10:00 13:30"; a times key with no commas
				// passes through unchanged.
				if (actionObj.getString("times")!=null) {
					str=actionObj.getString("times").replace(",", " ");
				}
				actionInfo.setTimes(str);
			}
					// Only times and date are read here, so other action fields in a show-time
					// entry are ignored.
					if (actionObj.has("date")) {
						if (actionInfo == null) {
							actionInfo = new DetailActionInfo();
						}
						actionInfo.setDate(actionObj.getString("date"));
					}
		} catch (JSONException e) {
			e.printStackTrace();
			actionInfo = null;
		}
		return actionInfo;
	}

	public static ArrayList<DetailActionInfo> parserActions(JSONArray actionArray) {
		if (actionArray == null) {
			return null;
		}
		ArrayList<DetailActionInfo> actions = null;
		for (int i = 0; actionArray != null && i < actionArray.length(); i++) {
			try {
				// Same element rules as parserContents: a non-object element returns null for the
				// whole list, and objects without known keys are skipped.
				DetailActionInfo tmpAction = parserAction(actionArray
						.getJSONObject(i));
				if (tmpAction != null) {
					if (actions == null) {
						actions = new ArrayList<DetailActionInfo>();
					}
					actions.add(tmpAction);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}
		return actions;
	}
	
	/**
	 * 参数提取
	 * @param detailIntentObj
	 * @return
	 */
	public static DetailIntent parserDetailIntent(JSONObject detailIntentObj) {
		if (detailIntentObj == null) {
			return null;
		}
		DetailIntent detailIntentInfo = null;
		try {
			// All three values are read with getString, so a numeric price of 25 becomes the
			// string "25".
			if (detailIntentObj.has("price")) {
				if (detailIntentInfo == null) {
					detailIntentInfo = new DetailIntent();
				}
				detailIntentInfo.setPrice(detailIntentObj.getString("price"));
			}
			if (detailIntentObj.has("cid")) {
				if (detailIntentInfo == null) {
					detailIntentInfo = new DetailIntent();
				}
				detailIntentInfo.setCid(detailIntentObj.getString("cid"));
			}
			if (detailIntentObj.has("url")) {
				if (detailIntentInfo == null) {
					detailIntentInfo = new DetailIntent();
				}
				detailIntentInfo.setUrl(detailIntentObj.getString("url"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			detailIntentInfo = null;
		}
		return detailIntentInfo;
	}
	
	
	public static ArrayList<DetailActionInfo> parsershowTimes(JSONArray actionArray) {
		if (actionArray == null) {
			return null;
		}
		ArrayList<DetailActionInfo> actions = null;
		for (int i = 0; actionArray != null && i < actionArray.length(); i++) {
			try {
				// Entries go through parsershowTime, so the stored times have their commas turned
				// into spaces.
				DetailActionInfo tmpAction = parsershowTime(actionArray
						.getJSONObject(i));
				if (tmpAction != null) {
					if (actions == null) {
						actions = new ArrayList<DetailActionInfo>();
					}
					actions.add(tmpAction);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}
		return actions;
	}

	public static DetailUserInfo parserUser(JSONObject userObj) {
		if (userObj == null) {
			return null;
		}
		DetailUserInfo userInfo = null;
		try {
			// Only icon and userName are read; an object with neither returns null, which
			// parserContent treats as no user.
			if (userObj.has("icon")) {
				if (userInfo == null) {
					userInfo = new DetailUserInfo();
				}
				userInfo.setIcon(userObj.getString("icon"));
			}
			if (userObj.has("userName")) {
				if (userInfo == null) {
					userInfo = new DetailUserInfo();
				}
				userInfo.setUserName(userObj.getString("userName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			userInfo = null;
		}
		return userInfo;
	}

	public static ArrayList<String> parserImagess(JSONArray imagesArray) {
		if (imagesArray == null) {
			return null;
		}
		ArrayList<String> imagess = null;
		for (int i = 0; imagesArray != null && i < imagesArray.length(); i++) {
			try {
				// getString coerces a non-string element to text, so a numeric element 5 becomes
				// "5"; a failure returns null for the whole list.
				String tmpImage = imagesArray.getString(i);
				if (tmpImage != null) {
					if (imagess == null) {
						imagess = new ArrayList<String>();
					}
					imagess.add(tmpImage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return imagess;
	}

	public static ArrayList<DescribeInfo> parserDescribes(String describes) {
		if (Tools.isNull(describes)) {
			return null;
		}
		ArrayList<DescribeInfo> descArray = null;
		try {
			// split takes a regular expression, but "<br/>" has no special characters, so it
			// splits on that literal tag.
			String[] arr = describes.split("<br/>");
			for (int i = 0; arr != null && i < arr.length; i++) {
				// The full-width colon must appear after at least one character. A line that
				// starts with it fails this test and falls to the untitled branch below, kept
				// whole.
				if (arr[i].indexOf("：", 0) > 0) {
					// Only the first colon separates the parts, so "Time：8pm：late" gives title
					// "Time" and content "8pm：late".
					String title = arr[i].substring(0, arr[i].indexOf("：", 0));
					// A line ending in the colon, such as "Time：", has no content and is dropped
					// entirely.
					if (arr[i].length() > (arr[i].indexOf("：", 0) + 1)) {
						String content = arr[i].substring(
								arr[i].indexOf("：", 0) + 1, arr[i].length());
						// Blank checks trim only for the test; title and content are stored
						// untrimmed, so "Time： 8pm" keeps the leading space in its content.
						if (title != null && !"".equals(title.trim())) {
							if (content != null && !"".equals(content.trim())) {
								DescribeInfo tmpDesc = new DescribeInfo(title,
										content);
								if (descArray == null) {
									descArray = new ArrayList<DescribeInfo>();
								}
								descArray.add(tmpDesc);
							}
						}
					}
				} else {
					if (!Tools.isNull(arr[i])) {
						// Lines without a usable colon become entries with an empty title and the
						// trimmed line as content.
						DescribeInfo tmpDesc = new DescribeInfo("",
								arr[i].trim());
						if (descArray == null) {
							descArray = new ArrayList<DescribeInfo>();
						}
						descArray.add(tmpDesc);
					}
				}
			}
		} catch (Exception e) {
			// Any runtime failure discards all entries collected so far and returns null.
			descArray = null;
		}
		return descArray;
	}
}
