/*
 * Static parsers that turn JSON response strings into the app's result holders: SearchResult lists
 * of ItemInfo for channels, POIs, cities, comments and suggestions, plus single ItemInfo,
 * DetailInfo, AppRefreshItemInfo and VersionInfo objects. The methods are independent and can be
 * called in any order. The only shared state is the business letter array, which the two city-list
 * parsers read to walk letter groups in a fixed a-z order. Each parser builds a fresh holder and
 * copies the fields that are present into typed fields or into ItemInfo's key/value store, with
 * fixed defaults for a few missing channel settings. Most methods catch parse failures themselves
 * and then return an empty holder, a partly filled holder or null, depending on the method, so
 * callers must know which applies.
 */
package com.ellaza.android.train.common;

import com.ellaza.android.train.tools.CacheTools;
import com.ellaza.android.train.tools.ParserTool;
import com.ellaza.android.train.tools.Tools;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SearchParse
 * @Description: 多个JSON串解析
 */
public class SearchParse {

    /**
     * Lowercase letters a to z in alphabetical order. parseBusinessJson and parseAllCityJson probe
     * the grouped city object with each letter in turn. Their output therefore follows the order
     * of this array rather than the key order of the JSON, and a group key outside these 26
     * letters is never read.
     */
    public static String[] business = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p",
            "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};

    /**
     * 解析类别Channel数据
     */
    public static SearchResult parseChannelTypeJson(String json) {
        // Builds the category list from resultList. The count and results are written into sr only
        // after the loop ends. Any exception part way through therefore leaves sr as a fresh,
        // empty result rather than a partial one.
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            int count = 0;
            if (obj.has("total")) {
                count = obj.getInt("total");
            }
            // A missing or zero total ends the parse at once, even when resultList holds entries;
            // the caller gets an empty result with no list set.
            if (count == 0) {
                return sr;
            }
            Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
            // resultList is required once total is non-zero: getJSONArray throws if it is absent,
            // and the catch returns the empty result.
            JSONArray array = obj.getJSONArray("resultList");
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj1 = array.getJSONObject(i);
                // Entries lacking id or name are dropped, so the list can be shorter than total
                // while allCount still reports the server's total. For example, total 10 with 2
                // bad entries gives 8 items and a count of 10.
                if (!obj1.has("id") || !obj1.has("name")) {
                    continue;
                }
                ItemInfo item = new ItemInfo();
                item.mId = obj1.getString("id");
                item.mName = obj1.getString("name");
                // Unlike the other fields, expand is read without a has check. One entry without
                // an integer expand therefore throws and discards every item already built in this
                // call.
                item.mExpand = obj1.getInt("expand");
                if (obj1.has("description")) {
                    // Optional text fields go into the item's key/value store under the same key
                    // they have in the JSON; absent keys are not stored at all.
                    item.put("description", obj1.getString("description"));
                }
                if (obj1.has("listicon")) {
                    item.put("listicon", obj1.getString("listicon"));
                }
                if (obj1.has("titleicon")) {
                    item.put("titleicon", obj1.getString("titleicon"));
                }
                vInfos.add(item);
            }
            sr.setAllCount(count);
            sr.setResults(vInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * 解析App列表Channel数据
     */
    public static SearchResult parseChannelListJson(String json) {
        // Builds the channel list from the channels array in the same shape as
        // parseChannelTypeJson. A zero total returns empty, entries without id or name are
        // skipped, and count and list are set only after every entry has parsed.
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            int count = 0;
            if (obj.has("total")) {
                count = obj.getInt("total");
            }
            if (count == 0) {
                return sr;
            }
            Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
            JSONArray array = obj.getJSONArray("channels");
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj1 = array.getJSONObject(i);
                if (!obj1.has("id") || !obj1.has("name")) {
                    continue;
                }
                ItemInfo item = new ItemInfo();
                item.mId = obj1.getString("id");
                item.mName = obj1.getString("name");
                if (obj1.has("icon")) {
                    item.put("icon", obj1.getString("icon"));
                }
                if (obj1.has("snippet")) {
                    item.put("snippet", obj1.getString("snippet"));
                }
                if (obj1.has("rating")) {
                    item.put("rating", obj1.getString("rating"));
                }
                if (obj1.has("categoryID")) {
                    item.put("categoryID", obj1.getString("categoryID"));
                }
                if (obj1.has("localResIcon")) {
                    item.put("localResIcon", obj1.getString("localResIcon"));
                }
                if (obj1.has("listicon")) {
                    item.put("listicon", obj1.getString("listicon"));
                }
                if (obj1.has("distance")) {
                    item.put("distance", obj1.getString("distance"));
                }
                if (obj1.has("titleicon")) {
                    item.put("titleicon", obj1.getString("titleicon"));
                }
                // notdelete is stored for every item: the JSON text when present, otherwise the
                // string "false", so readers of the store can rely on the key existing.
                if (obj1.has("notdelete")) {
                    item.put("notdelete", obj1.getString("notdelete"));
                } else {
                    item.put("notdelete", "false");
                }
                // refreshTime falls back to 5 * 60 * 1000 = 300000 when missing. The same fallback
                // appears in parseNearByPoisJson, parseSingleChannelJson, parsePushJson and
                // parseRefreshJson.
                if (obj1.has("refreshTime")) {
                    item.mRefreshTime = obj1.getInt("refreshTime");
                } else {
                    item.mRefreshTime = 5 * 60 * 1000;
                }
                // refreshRange falls back to 500 when the key is missing.
                if (obj1.has("refreshRange")) {
                    item.mRefreshRange = obj1.getInt("refreshRange");
                } else {
                    item.mRefreshRange = 500;
                }
                if (obj1.has("templateAlias")) {
                    item.put("templateAlias", obj1.getString("templateAlias"));
                }
                if (obj1.has("redirect")) {
                    item.put("redirect", obj1.getString("redirect"));
                }
                // mode, polling, remain, useDefaultPic, scrolltime and sort are typed fields set
                // only when present; otherwise they keep whatever value a new ItemInfo starts
                // with. A present value of the wrong type throws and aborts the whole list.
                if (obj1.has("mode")) {
                    item.mMode = obj1.getInt("mode");
                }
                if (obj1.has("polling")) {
                    item.mPolling = obj1.getInt("polling");
                }
                if (obj1.has("remain")) {
                    item.mRemain = obj1.getLong("remain");
                }
                if (obj1.has("useDefaultPic")) {
                    item.mUseDefaultPic = obj1.getBoolean("useDefaultPic");
                }
                if (obj1.has("scrolltime")) {
                    item.mScrolltime = obj1.getLong("scrolltime");
                }
                if (obj1.has("localResIconTemp")) {
                    item.put("localResIconTemp", obj1.getString("localResIconTemp"));
                }
                if (obj1.has("showtype")) {
                    item.put("showtype", obj1.getString("showtype"));
                }
                if (obj1.has("showView")) {
                    item.put("showView", obj1.getString("showView"));
                }
                if (obj1.has("showContents")) {
                    item.put("showContents", obj1.getString("showContents"));
                }
                if (obj1.has("sort")) {
                    item.mSort = obj1.getInt("sort");
                }
                if (obj1.has("isSelect")) {
                    item.put("isSelect", obj1.getString("isSelect"));
                }
                if (obj1.has("isnew")) {
                    item.put("isnew", obj1.getString("isnew"));
                }
                vInfos.add(item);
            }
            sr.setAllCount(count);
            sr.setResults(vInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * 解析App返回的搜索数据
     */
    public static SearchResult parseChannelPoisJson(String channelId, String json) {
        // Parses one channel's POI search page. Range metadata (currentRange, answerRange,
        // rangeMore) is copied into sr before the total check. Even a response with zero hits
        // therefore reports which range was requested and answered, and whether a wider range is
        // available.
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            int count = 0;
            if (obj.has("total")) {
                count = obj.getInt("total");
            }
            int mCurrentRange = 0;// 当前请求的POI范围
            boolean mRangeMore = false;
            int mAnswerRange = 0;//实际拿到结果的范围
            if (obj.has("rangeMore")) {
                mRangeMore = obj.getBoolean("rangeMore");
            }
            if (obj.has("currentRange")) {
                mCurrentRange = obj.getInt("currentRange");
            }
            if (obj.has("answerRange")) {
                mAnswerRange = obj.getInt("answerRange");
            }
            sr.setmCurrentRange(mCurrentRange);
            sr.setmAnswerRange(mAnswerRange);
            sr.setRangeMore(mRangeMore);
            // A zero or missing total returns here with range data set but with no list and no
            // allCount.
            if (count == 0) {
                return sr;
            }
            Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
            // pois is required when total is non-zero; if it is absent, getJSONArray throws and sr
            // keeps only the range data.
            JSONArray array = obj.getJSONArray("pois");
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj1 = array.getJSONObject(i);
                // A POI needs id, name, lng and lat; an entry missing any of them is skipped
                // rather than given zero coordinates.
                if (!obj1.has("id") || !obj1.has("name") || !obj1.has("lng") || !obj1.has("lat")) {
                    continue;
                }
                ItemInfo item = new ItemInfo();
                item.mId = obj1.getString("id");
                item.mName = obj1.getString("name");
                // Coordinates are scaled to integers in units of 1/100000 degree and truncated
                // toward zero. For example, lat 39.909236 becomes 3990923.6 and then 3990923, and
                // -0.000005 becomes -0.5 and then 0.
                item.mLatitude = (int) (obj1.getDouble("lat") * 100000);
                item.mLongitude = (int) (obj1.getDouble("lng") * 100000);
                // phone, distance and address are stored twice, in typed fields and in the
                // key/value store, so code reading either place sees the same text.
                if (obj1.has("phone")) {
                    item.mPhone = obj1.getString("phone");
                    item.put("phone", obj1.getString("phone"));
                }
                if (obj1.has("image")) {
                    item.put("image", obj1.getString("image"));
                }
                if (obj1.has("web")) {
                    item.put("web", obj1.getString("web"));
                }
                if (obj1.has("snippet")) {
                    item.put("snippet", obj1.getString("snippet"));
                }
                if (obj1.has("distance")) {
                    item.mDistance = obj1.getString("distance");
                    item.put("distance", obj1.getString("distance"));
                }
                if (obj1.has("address")) {
                    item.mAddress = obj1.getString("address");
                    item.put("address", obj1.getString("address"));
                }
                if (obj1.has("description")) {
                    item.put("description", obj1.getString("description"));
                }
                if (obj1.has("images")) {
                    item.put("images", obj1.getString("images"));
                }
                if (obj1.has("rating")) {
                    item.put("rating", obj1.getString("rating"));
                }
                if (obj1.has("satisfaction")) {
                    item.put("satisfaction", obj1.getString("satisfaction"));
                }
                if (obj1.has("eattype")) {
                    item.put("eattype", obj1.getString("eattype"));
                }
                if (obj1.has("validTime")) {
                    item.put("validTime", obj1.getString("validTime"));
                }
                if (obj1.has("price")) {
                    item.put("price", obj1.getString("price"));
                }
                if (obj1.has("publishTime")) {
                    item.put("publishTime", obj1.getString("publishTime"));
                }
                if (obj1.has("special")) {
                    item.put("special", obj1.getString("special"));
                }
                if (obj1.has("picture")) {
                    item.put("picture", obj1.getString("picture"));
                }
                if (obj1.has("participants")) {
                    item.put("participants", obj1.getString("participants"));
                }
                if (obj1.has("area")) {
                    item.put("area", obj1.getString("area"));
                }
                if (obj1.has("url")) {
                    item.put("url", obj1.getString("url"));
                }
                if (obj1.has("mapViewImage")) {
                    item.put("mapViewImage", obj1.getString("mapViewImage"));
                }
                if (obj1.has("largePic")) {
                    item.put("largePic", obj1.getString("largePic"));
                }
                if (obj1.has("correct")) {
                    item.mCorrect = obj1.getBoolean("correct");
                }
                if (obj1.has("original")) {
                    item.put("original", obj1.getString("original"));
                }
                if (obj1.has("offprice")) {
                    item.put("offprice", obj1.getString("offprice"));
                }
                if (obj1.has("profile")) {
                    item.put("profile", obj1.getString("profile"));
                }
                if (obj1.has("channel")) {
                    item.put("channel", obj1.getString("channel"));
                }
                if (obj1.has("discount")) {
                    item.put("discount", obj1.getString("discount"));
                }
                if (obj1.has("pay")) {
                    item.put("pay", obj1.getString("pay"));
                }
                // status is an array of flags. Each entry that Tools.isNull does not reject is
                // stored as a key mapped to itself, so ["hot","new"] adds hot to hot and new to
                // new, and readers test a flag by key presence. A status value that is not an
                // array throws and aborts the parse.
                if (obj1.has("status")) {
                    JSONArray arry = obj1.getJSONArray("status");
                    for (int j = 0; j < arry.length(); j++) {
                        if (!Tools.isNull(arry.getString(j))) {
                            item.put(arry.getString(j), arry.getString(j));
                        }
                    }
                }
                if (obj1.has("film")) {
                    item.put("film", obj1.getString("film"));
                }
                if (obj1.has("price")) {
                    item.put("price", obj1.getString("price"));
                }
                if (obj1.has("comments")) {
                    item.put("comments", obj1.getString("comments"));
                }
                if (obj1.has("block")) {
                    item.put("block", obj1.getString("block"));
                }
                if (obj1.has("endTime")) {
                    item.put("endTime", obj1.getString("endTime"));
                }
                // Every parsed POI is tagged with the channelId argument under the key channelID,
                // so later code can tell which channel the item came from.
                item.put("channelID", channelId);
                vInfos.add(item);
            }
            sr.setAllCount(count);
            sr.setResults(vInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * 解析App返回的搜索数据POI个数
     */
    public static int parseChannelPoisNumJson(String channelId, String json) {
        // Returns the hit count for a POI query, capped at 50: total 120 gives 50 and total 30
        // gives 30. A missing or zero total, or unparseable JSON, gives 0. A negative total passes
        // both checks and is returned unchanged.
        int i = 0;
        try {
            JSONObject obj = new JSONObject(json);
            int count = 0;
            if (obj.has("total")) {
                count = obj.getInt("total");
            }
            if (count == 0) {
                return i;
            }
            i = count > 50 ? 50 : count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 获取新浪微博个人信息
     */
    public static ItemInfo parseWeiboInfoJson(String json) {
        // Maps the profile's id, screen_name and profile_image_url to the keys id, name and icon.
        // Absent keys are skipped, and bad JSON yields an empty ItemInfo rather than null.
        ItemInfo item = new ItemInfo();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("id")) {
                item.put("id", obj.getString("id"));
            }
            if (obj.has("screen_name")) {
                item.put("name", obj.getString("screen_name"));
            }
            if (obj.has("profile_image_url")) {
                item.put("icon", obj.getString("profile_image_url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * 获取腾讯微博个人信息
     */
    public static ItemInfo parseQQInfoJson(String json) {
        ItemInfo item = new ItemInfo();
        try {
            JSONObject obj = new JSONObject(json);
            // temp starts as an empty object. A response without data then falls through both has
            // checks and yields an empty item instead of throwing.
            JSONObject temp = new JSONObject();
            if (obj.has("data")) {
                temp = obj.getJSONObject("data");
            }
            if (temp.has("openid")) {
                item.put("openid", temp.getString("openid"));
            }
            if (temp.has("nick")) {
                item.put("nick", temp.getString("nick"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Overload without channelId that parses a per-channel summary. It reads count rather than
     * total, and for each element of channels it stores total, result and channel as strings. No
     * entry is skipped even when all three keys are missing, and allCount is never set here, so
     * callers see only the list.
     */
    public static SearchResult parseChannelPoisJson(String json) {
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            int count = 0;
            if (obj.has("count")) {
                count = obj.getInt("count");
            }
            if (count == 0) {
                return sr;
            }
            Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
            JSONArray array = new JSONArray();
            // channels is optional; without it the empty array makes the loop run zero times, and
            // an empty list is set.
            if (obj.has("channels")) {
                array = obj.getJSONArray("channels");
            }
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj1 = array.getJSONObject(i);
                ItemInfo item = new ItemInfo();
                // total and result must be integers; they are kept as decimal strings, so 12
                // becomes "12".
                if (obj1.has("total")) {
                    item.put("total", String.valueOf(obj1.getInt("total")));
                }
                if (obj1.has("result")) {
                    item.put("result", String.valueOf(obj1.getInt("result")));
                }
                if (obj1.has("channel")) {
                    item.put("channel", obj1.getString("channel"));
                }
                vInfos.add(item);
            }
            sr.setResults(vInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * 解析开通业务的城市列表服务JSON串
     */
    public static SearchResult parseBusinessJson(String json) {
        // Flattens the area object, whose keys are letters mapping to city arrays, into one list
        // in a-z order. For each non-empty letter group a header item (index = letter, name =
        // uppercase letter) is appended, followed by that group's cities. For example, groups b
        // and a in that JSON order give the A header, the a cities, the B header, then the b
        // cities.
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            int total = 0;
            if (obj.has("total")) {
                total = obj.getInt("total");
            }
            // allCount is stored before the zero check, so a zero total still leaves allCount set
            // explicitly to 0.
            sr.setAllCount(total);
            if (total == 0) {
                return sr;
            }
            Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
            // area is required once total is non-zero; getJSONObject throws if it is missing, and
            // no list is set.
            JSONObject jsonObj = obj.getJSONObject("area");
            for (int k = 0; k < business.length; k++) {
                if (jsonObj.has(business[k].toString())) {
                    JSONArray letterArray = jsonObj.getJSONArray(business[k].toString());
                    // A header is added only for a non-empty group, so an empty array adds neither
                    // a header nor cities.
                    if (letterArray != null && letterArray.length() > 0) {
                        ItemInfo item = new ItemInfo();
                        item.put("index", business[k].toString());
                        item.put("name", business[k].toString().toUpperCase());
                        // Inserting at vInfos.size() appends, the same as add, which keeps the
                        // header directly before its group's cities.
                        vInfos.insertElementAt(item, vInfos.size());
                    }
                    for (int j = 0; j < letterArray.length(); j++) {
                        JSONObject obj1 = letterArray.getJSONObject(j);
                        ItemInfo item = new ItemInfo();
                        // Every city needs name, lng and lat; one missing key throws and discards
                        // the whole list. Coordinates stay as text here, without the x100000
                        // scaling used for POIs.
                        item.put("name", obj1.getString("name"));
                        item.put("lng", obj1.getString("lng"));
                        item.put("lat", obj1.getString("lat"));
                        vInfos.add(item);
                    }
                }
            }
            sr.setResults(vInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * 解析全部开通服务的城市列表JSON串
     */
    public static SearchResult parseAllCityJson(String json) {
        // Builds the full city index: an optional hot-city section first, then letter groups from
        // cityList in a-z order. Each section is led by a header item whose city value is the
        // section title. Items use the key city rather than name, and each city carries citycode,
        // lng and lat as text.
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            int total = 0;
            if (obj.has("total")) {
                total = obj.getInt("total");
            }
            sr.setAllCount(total);
            if (total == 0) {
                return sr;
            }
            Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
            // cityList is fetched before cityHot is examined. A response without cityList
            // therefore fails before any hot city is parsed, even when cityHot is present.
            JSONObject jsonObj = obj.getJSONObject("cityList");

            if (obj.has("cityHot")) {
                JSONArray cityHotArray = obj.getJSONArray("cityHot");
                if (cityHotArray != null && cityHotArray.length() > 0) {
                    ItemInfo item = new ItemInfo();
                    // The hot-section header uses the index cityHot and a fixed title. Its index
                    // cannot equal the single-letter indexes of the groups that follow.
                    item.put("index", "cityHot");
                    item.put("city", "热门城市");
                    vInfos.insertElementAt(item, vInfos.size());
                }
                for (int i = 0; i < cityHotArray.length(); i++) {
                    JSONObject obj1 = cityHotArray.getJSONObject(i);
                    ItemInfo item = new ItemInfo();
                    item.put("city", obj1.getString("city"));
                    item.put("citycode", obj1.getString("citycode"));
                    item.put("lng", obj1.getString("lng"));
                    item.put("lat", obj1.getString("lat"));
                    vInfos.add(item);
                }
            }

            for (int k = 0; k < business.length; k++) {
                if (jsonObj.has(business[k].toString())) {
                    JSONArray letterArray = jsonObj.getJSONArray(business[k].toString());
                    if (letterArray != null && letterArray.length() > 0) {
                        ItemInfo item = new ItemInfo();
                        item.put("index", business[k].toString());
                        item.put("city", business[k].toString().toUpperCase());
                        vInfos.insertElementAt(item, vInfos.size());
                    }
                    for (int j = 0; j < letterArray.length(); j++) {
                        JSONObject obj1 = letterArray.getJSONObject(j);
                        ItemInfo item = new ItemInfo();
                        // Each city needs city, citycode, lng and lat; any missing key throws, and
                        // the result is returned without a list.
                        item.put("city", obj1.getString("city"));
                        item.put("citycode", obj1.getString("citycode"));
                        item.put("lng", obj1.getString("lng"));
                        item.put("lat", obj1.getString("lat"));
                        vInfos.add(item);
                    }
                }
            }
            sr.setResults(vInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * 解析评论的列表服务JSON串
     */
    public static SearchResult parseCommentPoisJson(String json) {
        // Parses a page of comments from the comments array. allCount is set before the zero
        // check. Entries are never skipped, so an element with none of the known keys still yields
        // an empty ItemInfo.
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            int total = 0;
            if (obj.has("total")) {
                total = obj.getInt("total");
            }
            sr.setAllCount(total);
            if (total == 0) {
                return sr;
            }
            Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
            JSONArray array = obj.getJSONArray("comments");
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj1 = array.getJSONObject(i);
                ItemInfo item = new ItemInfo();
                if (obj1.has("id")) {
                    // id and pid must be integers; they are stored as decimal strings, so 57
                    // becomes "57".
                    item.put("id", String.valueOf(obj1.getInt("id")));
                }
                if (obj1.has("pid")) {
                    item.put("pid", String.valueOf(obj1.getInt("pid")));
                }
                if (obj1.has("time")) {
                    item.put("time", obj1.getString("time"));
                }
                if (obj1.has("name")) {
                    item.put("name", obj1.getString("name"));
                }
                if (obj1.has("content")) {
                    item.put("content", obj1.getString("content"));
                }
                if (obj1.has("icon")) {
                    item.put("icon", obj1.getString("icon"));
                }
                vInfos.add(item);
            }
            sr.setResults(vInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * 解析返回JSON串中的result字段(整数)
     */
    public static int parseResultFieldFormJson(String channelId, String json) {
        // Returns the integer result field, or 0 when the field is missing, is not an integer, or
        // the JSON is malformed. Callers cannot tell those cases apart from a real 0.
        int i = 0;
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("result")) {
                i = obj.getInt("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 解析返回JSON串中的result字段(字符串)
     */
    public static String parseResultFieldFormJson(String json) {
        // String form: returns the result field as text, or the empty string when the field is
        // absent or the JSON fails to parse.
        String result = "";
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("result")) {
                result = obj.getString("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 短微博的反馈服务JSON串
     */
    public static ItemInfo parseShortUrlFormJson(String channelId, String json) {
        // Copies content, isAccept and headline from a feedback response, turning isAccept into
        // the string "true" or "false". Bad JSON yields an empty item.
        ItemInfo itemInfo = new ItemInfo();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("content")) {
                itemInfo.put("content", obj.getString("content"));
            }
            if (obj.has("isAccept")) {
                itemInfo.put("isAccept", String.valueOf(obj.getBoolean("isAccept")));
            }
            if (obj.has("headline")) {
                itemInfo.put("headline", obj.getString("headline"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemInfo;
    }

    /**
     * 解析频道过滤条件json数据
     */
    public static SearchResult parseChannelFilterJson(String channelId, String json) {
        // Produces exactly one ItemInfo that carries the channel's sort options in mSortItemInfo
        // and its filter groups in vFilters. The result's allCount is 1 whenever parsing
        // completes, even if neither section is present. Any exception happens before the item is
        // added, so the caller then gets an empty result.
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            // sortItem,filterItems
            Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
            ItemInfo itemInfo = new ItemInfo();
            if (obj.has("sortItem")) {
                JSONObject objSorts = obj.getJSONObject("sortItem");
                // A sort section is used only if it has both keys and labels; title and
                // defaultIndex are optional.
                if (objSorts.has("keys") && objSorts.has("labels")) {
                    SortItemInfo sortItem = new SortItemInfo();
                    if (objSorts.has("title")) {
                        sortItem.mTitle = objSorts.getString("title");
                    }
                    if (objSorts.has("defaultIndex")) {
                        sortItem.mDefaultIndex = objSorts.getInt("defaultIndex");
                    }
                    // keys fill mArrValues and labels fill mArrLabels in array order, so index i
                    // of one pairs with index i of the other. The two lengths are not compared.
                    JSONArray objKeys = objSorts.getJSONArray("keys");
                    int len = objKeys.length();
                    for (int i = 0; i < len; i++) {
                        sortItem.mArrValues.add(objKeys.getString(i));
                    }
                    JSONArray objLabels = objSorts.getJSONArray("labels");
                    len = objLabels.length();
                    for (int i = 0; i < len; i++) {
                        sortItem.mArrLabels.add(objLabels.getString(i));
                    }
                    itemInfo.mSortItemInfo = sortItem;
                }
            }
            if (obj.has("filterItems")) {
                Vector<FilterItemInfo> vFilters = new Vector<FilterItemInfo>();
                JSONArray objFilters = new JSONArray();
                if (obj.has("filterItems")) {
                    objFilters = obj.getJSONArray("filterItems");
                }
                int len = objFilters.length();
                for (int i = 0; i < len; i++) {
                    JSONObject objItem = objFilters.getJSONObject(i);
                    // A filter group missing keys or labels is skipped; the remaining groups keep
                    // their array order in vFilters.
                    if (objItem.has("keys") && objItem.has("labels")) {
                        FilterItemInfo item = new FilterItemInfo();
                        if (objItem.has("name")) {
                            item.mName = objItem.getString("name");
                        }
                        if (objItem.has("title")) {
                            item.mTitle = objItem.getString("title");
                        }
                        if (objItem.has("defaultIndex")) {
                            item.mDefaultIndex = objItem.getInt("defaultIndex");
                        }
                        JSONArray objKeys = objItem.getJSONArray("keys");
                        int nLen = objKeys.length();
                        for (int j = 0; j < nLen; j++) {
                            item.mArrValues.add(objKeys.getString(j));
                        }
                        JSONArray objLabels = objItem.getJSONArray("labels");
                        nLen = objLabels.length();
                        for (int j = 0; j < nLen; j++) {
                            item.mArrLabels.add(objLabels.getString(j));
                        }
                        vFilters.add(item);
                    }
                }
                // vFilters is assigned whenever filterItems exists, even if every group was
                // skipped and the vector is empty.
                itemInfo.vFilters = vFilters;
            }
            vInfos.add(itemInfo);
            sr.setAllCount(1);
            sr.setResults(vInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * 解析周边POI搜索数据,或需要跳转的频道
     */
    public static SearchResult parseNearByPoisJson(String json) {
        // Handles two response shapes. When isForward is true, the forwardChannel object becomes a
        // single channel item through setmItemInfo, and no list is built. Otherwise, if total is
        // positive, suggested channels go to setmSuggestChannelResults and POIs go to the results
        // list.
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            int count = 0;
            if (obj.has("total")) {
                count = obj.getInt("total");
            }
            boolean isForward = false;
            if (obj.has("isForward")) {
                isForward = obj.getBoolean("isForward");
                // sr.isForward is written only when the key exists, so a response without it keeps
                // the SearchResult default.
                sr.isForward = isForward;
            }
            if (isForward) {
                if (obj.has("forwardChannel")) {
                    JSONObject channel = obj.getJSONObject("forwardChannel");
                    ItemInfo channelInfo = new ItemInfo();
                    if (!channel.has("") || channel.has("id") && channel.has("name")) {
                        // id and name are read with getString, which throws if either is missing;
                        // the catch below then clears isForward.
                        channelInfo.mId = channel.getString("id");
                        channelInfo.mName = channel.getString("name");

                        if (channel.has("icon")) {
                            channelInfo.put("icon", channel.getString("icon"));
                        }
                        if (channel.has("snippet")) {
                            channelInfo.put("snippet", channel.getString("snippet"));
                        }
                        if (channel.has("rating")) {
                            channelInfo.put("rating", channel.getString("rating"));
                        }
                        if (channel.has("categoryID")) {
                            channelInfo.put("categoryID", channel.getString("categoryID"));
                        }
                        if (channel.has("localResIcon")) {
                            channelInfo.put("localResIcon", channel.getString("localResIcon"));
                        }
                        if (channel.has("listicon")) {
                            channelInfo.put("listicon", channel.getString("listicon"));
                        }
                        if (channel.has("distance")) {
                            channelInfo.put("distance", channel.getString("distance"));
                        }
                        if (channel.has("titleicon")) {
                            channelInfo.put("titleicon", channel.getString("titleicon"));
                        }
                        // The forward channel gets the same fallbacks as the channel list parsers:
                        // notdelete "false", refreshTime 300000 and refreshRange 500.
                        if (channel.has("notdelete")) {
                            channelInfo.put("notdelete", channel.getString("notdelete"));
                        } else {
                            channelInfo.put("notdelete", "false");
                        }
                        if (channel.has("refreshTime")) {
                            channelInfo.mRefreshTime = channel.getInt("refreshTime");
                        } else {
                            channelInfo.mRefreshTime = 5 * 60 * 1000;
                        }
                        if (channel.has("refreshRange")) {
                            channelInfo.mRefreshRange = channel.getInt("refreshRange");
                        } else {
                            channelInfo.mRefreshRange = 500;
                        }
                        if (channel.has("templateAlias")) {
                            channelInfo.put("templateAlias", channel.getString("templateAlias"));
                        }
                        if (channel.has("redirect")) {
                            channelInfo.put("redirect", channel.getString("redirect"));
                        }
                        if (channel.has("mode")) {
                            channelInfo.mMode = channel.getInt("mode");
                        }
                        if (channel.has("polling")) {
                            channelInfo.mPolling = channel.getInt("polling");
                        }
                        if (channel.has("remain")) {
                            channelInfo.mRemain = channel.getLong("remain");
                        }
                        if (channel.has("useDefaultPic")) {
                            channelInfo.mUseDefaultPic = channel.getBoolean("useDefaultPic");
                        }
                        if (channel.has("scrolltime")) {
                            channelInfo.mScrolltime = channel.getLong("scrolltime");
                        }
                        if (channel.has("showtype")) {
                            channelInfo.put("showtype", channel.getString("showtype"));
                        }
                        if (channel.has("showView")) {
                            channelInfo.put("showView", channel.getString("showView"));
                        }

                        // The forward channel is attached only after all of its fields parse, so a
                        // failure above leaves sr without an item.
                        sr.setmItemInfo(channelInfo);
                    }
                }
            } else {
                // A non-forward response with a zero or missing total returns an empty result.
                if (count > 0) {
                    Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
                    Vector<ItemInfo> channelsInfos = new Vector<ItemInfo>();
                    // pois and channels are both optional here; a missing one becomes an empty
                    // array, and its loop does nothing.
                    JSONArray array = new JSONArray();
                    JSONArray channelsArray = new JSONArray();
                    if (obj.has("pois")) {
                        array = obj.getJSONArray("pois");
                    }
                    if (obj.has("channels")) {
                        channelsArray = obj.getJSONArray("channels");
                    }
                    int channelsLen = channelsArray.length();
                    for (int i = 0; i < channelsLen; i++) {
                        JSONObject channelObj = channelsArray.getJSONObject(i);
                        // Suggested channels need id and name. poiNum is stored as a decimal
                        // string, and the per-channel isForward goes into the item's own field.
                        if (!channelObj.has("id") || !channelObj.has("name")) {
                            continue;
                        }
                        ItemInfo channelItem = new ItemInfo();
                        channelItem.mId = channelObj.getString("id");
                        channelItem.mName = channelObj.getString("name");
                        if (channelObj.has("poiNum")) {
                            channelItem.put("poiNum", String.valueOf(channelObj.getInt("poiNum")));
                        }
                        if (channelObj.has("keyword")) {
                            channelItem.put("keyword", channelObj.getString("keyword"));
                        }
                        if (channelObj.has("isForward")) {
                            channelItem.isForward = channelObj.getBoolean("isForward");
                        }
                        if (channelObj.has("forwardFilter")) {
                            channelItem.put("forwardFilter", channelObj.getString("forwardFilter"));
                        }
                        channelsInfos.add(channelItem);
                    }
                    // Suggestions are stored before the POI loop. An exception among the POIs
                    // therefore leaves them in sr, while the POI list and count are never set.
                    sr.setmSuggestChannelResults(channelsInfos);
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        // obj is reused for each POI element; the top-level object is not read
                        // after this point.
                        obj = array.getJSONObject(i);
                        if (!obj.has("id") || !obj.has("name")) {
                            continue;
                        }
                        ItemInfo item = new ItemInfo();
                        item.mId = obj.getString("id");
                        item.mName = obj.getString("name");
                        // Unlike parseChannelPoisJson, lat and lng are optional here. A POI
                        // without them keeps the ItemInfo starting coordinates but is still
                        // listed. Present values use the same x100000 truncation.
                        if (obj.has("lat")) {
                            item.mLatitude = (int) (obj.getDouble("lat") * 100000);
                        }
                        if (obj.has("lng")) {
                            item.mLongitude = (int) (obj.getDouble("lng") * 100000);
                        }
                        if (obj.has("phone")) {
                            item.mPhone = obj.getString("phone");
                            item.put("phone", obj.getString("phone"));
                        }
                        if (obj.has("image")) {
                            item.put("image", obj.getString("image"));
                        }
                        if (obj.has("web")) {
                            item.put("web", obj.getString("web"));
                        }
                        if (obj.has("snippet")) {
                            item.put("snippet", obj.getString("snippet"));
                        }
                        if (obj.has("distance")) {
                            item.mDistance = obj.getString("distance");
                            item.put("distance", obj.getString("distance"));
                        }
                        if (obj.has("address")) {
                            item.mAddress = obj.getString("address");
                            item.put("address", obj.getString("address"));
                        }
                        if (obj.has("description")) {
                            item.put("description", obj.getString("description"));
                        }
                        if (obj.has("images")) {
                            item.put("images", obj.getString("images"));
                        }
                        if (obj.has("rating")) {
                            item.put("rating", obj.getString("rating"));
                        }
                        if (obj.has("satisfaction")) {
                            item.put("satisfaction", obj.getString("satisfaction"));
                        }
                        if (obj.has("eattype")) {
                            item.put("eattype", obj.getString("eattype"));
                        }
                        if (obj.has("validTime")) {
                            item.put("validTime", obj.getString("validTime"));
                        }
                        if (obj.has("price")) {
                            item.put("price", obj.getString("price"));
                        }
                        if (obj.has("publishTime")) {
                            item.put("publishTime", obj.getString("publishTime"));
                        }
                        if (obj.has("special")) {
                            item.put("special", obj.getString("special"));
                        }
                        if (obj.has("picture")) {
                            item.put("picture", obj.getString("picture"));
                        }
                        if (obj.has("participants")) {
                            item.put("participants", obj.getString("participants"));
                        }
                        if (obj.has("area")) {
                            item.put("area", obj.getString("area"));
                        }
                        if (obj.has("url")) {
                            item.put("url", obj.getString("url"));
                        }
                        if (obj.has("mapViewImage")) {
                            item.put("mapViewImage", obj.getString("mapViewImage"));
                        }
                        if (obj.has("correct")) {
                            item.mCorrect = obj.getBoolean("correct");
                        }
                        if (obj.has("original")) {
                            item.put("original", obj.getString("original"));
                        }
                        if (obj.has("offprice")) {
                            item.put("offprice", obj.getString("offprice"));
                        }
                        if (obj.has("profile")) {
                            item.put("profile", obj.getString("profile"));
                        }
                        if (obj.has("channel")) {
                            item.put("channel", obj.getString("channel"));
                        }
                        if (obj.has("discount")) {
                            item.put("discount", obj.getString("discount"));
                        }
                        if (obj.has("pay")) {
                            item.put("pay", obj.getString("pay"));
                        }
                        // status flags are expanded into keys mapped to themselves, in the same
                        // way as in parseChannelPoisJson.
                        if (obj.has("status")) {
                            JSONArray arry = obj.getJSONArray("status");
                            for (int j = 0; j < arry.length(); j++) {
                                if (!Tools.isNull(arry.getString(j))) {
                                    item.put(arry.getString(j), arry.getString(j));
                                }
                            }
                        }
                        if (obj.has("film")) {
                            item.put("film", obj.getString("film"));
                        }
                        if (obj.has("price")) {
                            item.put("price", obj.getString("price"));
                        }
                        if (obj.has("comments")) {
                            item.put("comments", obj.getString("comments"));
                        }
                        if (obj.has("block")) {
                            item.put("block", obj.getString("block"));
                        }
                        if (obj.has("endTime")) {
                            item.put("endTime", obj.getString("endTime"));
                        }
                        vInfos.add(item);
                    }
                    sr.setAllCount(count);
                    sr.setResults(vInfos);
                } else {
                    return sr;
                }
            }
        } catch (Exception e) {
            // Any failure forces isForward to false without printing the trace. Fields already set
            // on sr, such as suggested channels, remain.
            sr.isForward = false;
        }
        return sr;
    }

    /**
     * 解析搜索建议关键字
     */
    public static SearchResult parseSuggestKeywordJson(String json) {
        // Parses search suggestions. Each entry gets suggestType "0" as a plain text suggestion,
        // switched to "2" when it links to a channel, whose id, alias, templateAlias, redirect and
        // refreshTime are then copied. Nothing is set unless total is positive.
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            int count = 0;
            if (obj.has("total")) {
                count = obj.getInt("total");
            }
            if (count > 0) {
                Vector<ItemInfo> mSuggestInfos = new Vector<ItemInfo>();
                JSONArray array = new JSONArray();
                if (obj.has("suggest")) {
                    array = obj.getJSONArray("suggest");
                }
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj1 = array.getJSONObject(i);
                    ItemInfo suggestItem = new ItemInfo();
                    suggestItem.put("suggestType", "0");
                    if (obj1.has("title")) {
                        suggestItem.put("title", obj1.getString("title"));
                    }
                    // The channel value's text form is checked with Tools.isNull before the value
                    // is read as an object. A value that is present but not an object makes
                    // getJSONObject throw, which ends the parse with no list set.
                    if (obj1.has("channel") && !Tools.isNull(obj1.getString("channel"))) {
                        suggestItem.put("suggestType", "2");
                        JSONObject jsonObject = obj1.getJSONObject("channel");
                        if (jsonObject.has("id")) {
                            suggestItem.put("id", jsonObject.getString("id"));
                        }
                        if (jsonObject.has("alias")) {
                            suggestItem.put("alias", jsonObject.getString("alias"));
                        }
                        if (jsonObject.has("templateAlias")) {
                            suggestItem.put("templateAlias", jsonObject.getString("templateAlias"));
                        }
                        if (jsonObject.has("redirect")) {
                            suggestItem.put("redirect", jsonObject.getString("redirect"));
                        }
                        if (jsonObject.has("refreshTime")) {
                            // refreshTime is read as a long and has no fallback here, unlike the
                            // 300000 used by the channel parsers.
                            suggestItem.mRefreshTime = jsonObject.getLong("refreshTime");
                        }
                    }
                    mSuggestInfos.add(suggestItem);
                }
                sr.setAllCount(count);
                sr.setResults(mSuggestInfos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * 解析单个频道数据
     */
    public static SearchResult parseSingleChannelJson(String json) {
        // Returns null when the object lacks id or name, but a fresh empty SearchResult when the
        // JSON itself fails to parse, so callers must handle both. A valid channel is attached
        // through setmItemInfo, with no list.
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.has("id") || !obj.has("name")) {
                sr = null;
            } else {
                ItemInfo item = new ItemInfo();
                item.mId = obj.getString("id");
                item.mName = obj.getString("name");
                if (obj.has("icon")) {
                    item.put("icon", obj.getString("icon"));
                }
                if (obj.has("snippet")) {
                    item.put("snippet", obj.getString("snippet"));
                }
                if (obj.has("rating")) {
                    item.put("rating", obj.getString("rating"));
                }
                if (obj.has("categoryID")) {
                    item.put("categoryID", obj.getString("categoryID"));
                }
                if (obj.has("localResIcon")) {
                    item.put("localResIcon", obj.getString("localResIcon"));
                }
                if (obj.has("listicon")) {
                    item.put("listicon", obj.getString("listicon"));
                }
                if (obj.has("distance")) {
                    item.put("distance", obj.getString("distance"));
                }
                if (obj.has("titleicon")) {
                    item.put("titleicon", obj.getString("titleicon"));
                }
                if (obj.has("notdelete")) {
                    item.put("notdelete", obj.getString("notdelete"));
                } else {
                    item.put("notdelete", "false");
                }
                if (obj.has("refreshTime")) {
                    // refreshTime is read as a long in this parser. A missing value still falls
                    // back to 300000, and a missing refreshRange to 500.
                    item.mRefreshTime = obj.getLong("refreshTime");
                } else {
                    item.mRefreshTime = 5 * 60 * 1000;
                }
                if (obj.has("refreshRange")) {
                    item.mRefreshRange = obj.getInt("refreshRange");
                } else {
                    item.mRefreshRange = 500;
                }
                if (obj.has("templateAlias")) {
                    item.put("templateAlias", obj.getString("templateAlias"));
                }
                if (obj.has("redirect")) {
                    item.put("redirect", obj.getString("redirect"));
                }
                if (obj.has("flush")) {
                    item.put("flush", obj.getString("flush"));
                }
                if (obj.has("mode")) {
                    item.mMode = obj.getInt("mode");
                }
                if (obj.has("polling")) {
                    item.mPolling = obj.getInt("polling");
                }
                if (obj.has("remain")) {
                    item.mRemain = obj.getLong("remain");
                }
                if (obj.has("useDefaultPic")) {
                    item.mUseDefaultPic = obj.getBoolean("useDefaultPic");
                }
                if (obj.has("scrolltime")) {
                    item.mScrolltime = obj.getLong("scrolltime");
                }
                sr.setmItemInfo(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * 解析推送的Channel数据
     */
    public static SearchResult parsePushJson(String json) {
        // Parses pushed channels. Unlike most parsers here, it returns null on any exception,
        // while a zero total still returns an empty result.
        SearchResult sr = new SearchResult();
        try {
            JSONObject obj = new JSONObject(json);
            int count = 0;
            if (obj.has("total")) {
                count = obj.getInt("total");
            }
            if (count == 0) {
                return sr;
            }
            int dateVersion = 0;
            if (obj.has("version")) {
                dateVersion = obj.getInt("version");
            }
            // A version of 0, or no version key, leaves the SearchResult's own date version
            // untouched.
            if (dateVersion != 0) {
                sr.setDateVersion(dateVersion);
            }
            Vector<ItemInfo> vInfos = new Vector<ItemInfo>();
            JSONArray array = new JSONArray();
            // channels is optional; without it an empty list is set together with the count.
            if (obj.has("channels")) {
                array = obj.getJSONArray("channels");
            }
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj1 = array.getJSONObject(i);
                if (!obj1.has("id") || !obj1.has("name")) {
                    continue;
                }
                ItemInfo item = new ItemInfo();
                item.mId = obj1.getString("id");
                item.mName = obj1.getString("name");
                // Every pushed item gets mFlag 1.
                item.mFlag = 1;
                if (obj1.has("icon")) {
                    item.put("icon", obj1.getString("icon"));
                }
                if (obj1.has("snippet")) {
                    item.put("snippet", obj1.getString("snippet"));
                }
                if (obj1.has("rating")) {
                    item.put("rating", obj1.getString("rating"));
                }
                if (obj1.has("categoryID")) {
                    item.put("categoryID", obj1.getString("categoryID"));
                }
                if (obj1.has("localResIcon")) {
                    item.put("localResIcon", obj1.getString("localResIcon"));
                }
                if (obj1.has("listicon")) {
                    item.put("listicon", obj1.getString("listicon"));
                }
                if (obj1.has("distance")) {
                    item.put("distance", obj1.getString("distance"));
                }
                if (obj1.has("titleicon")) {
                    item.put("titleicon", obj1.getString("titleicon"));
                }
                if (obj1.has("notdelete")) {
                    item.put("notdelete", obj1.getString("notdelete"));
                } else {
                    item.put("notdelete", "false");
                }
                if (obj1.has("description")) {
                    item.put("description", obj1.getString("description"));
                }
                if (obj1.has("refreshTime")) {
                    item.mRefreshTime = obj1.getInt("refreshTime");
                } else {
                    item.mRefreshTime = 5 * 60 * 1000;
                }
                if (obj1.has("refreshRange")) {
                    item.mRefreshRange = obj1.getInt("refreshRange");
                } else {
                    item.mRefreshRange = 500;
                }
                if (obj1.has("templateAlias")) {
                    item.put("templateAlias", obj1.getString("templateAlias"));
                }
                if (obj1.has("redirect")) {
                    item.put("redirect", obj1.getString("redirect"));
                }
                if (obj1.has("flush")) {
                    item.put("flush", obj1.getString("flush"));
                }
                if (obj1.has("mode")) {
                    item.mMode = obj1.getInt("mode");
                }
                if (obj1.has("polling")) {
                    item.mPolling = obj1.getInt("polling");
                }
                if (obj1.has("remain")) {
                    item.mRemain = obj1.getLong("remain");
                }
                if (obj1.has("useDefaultPic")) {
                    item.mUseDefaultPic = obj1.getBoolean("useDefaultPic");
                }
                if (obj1.has("scrolltime")) {
                    item.mScrolltime = obj1.getLong("scrolltime");
                }
                if (obj1.has("sort")) {
                    item.mSort = obj1.getInt("sort");
                }
                if (obj1.has("showtype")) {
                    item.put("showtype", obj1.getString("showtype"));
                }
                if (obj1.has("showView")) {
                    item.put("showView", obj1.getString("showView"));
                }
                if (obj1.has("showContents")) {
                    item.put("showContents", obj1.getString("showContents"));
                }
                if (obj1.has("isnew")) {
                    item.put("isnew", obj1.getString("isnew"));
                }
                vInfos.add(item);
            }
            sr.setAllCount(count);
            sr.setResults(vInfos);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sr;
    }

    /**
     * 解析详情页中指定类型的列表数据
     */
    public static DetailInfo parseDetailListJson(String listType, String responseStr) {
        // Parses one list section of a detail page. Null or empty input, as judged by
        // Tools.isNull, returns null before any parsing.
        if (Tools.isNull(responseStr) || Tools.isNull(listType)) {
            return null;
        }
        DetailInfo info = null;
        try {
            JSONObject obj = new JSONObject(responseStr);
            // listType is compared case-insensitively against fixed names, and the whole response
            // object is handed to ParserTool.parser. info is created only when the parser returns
            // non-null, so an unknown listType or a null parser result returns null.
            if (listType.equalsIgnoreCase("favorables")) {
                DetailPageInfo groupbuy = ParserTool.parser(obj);
                if (groupbuy != null) {
                    if (info == null) {
                        info = new DetailInfo();
                    }
                    info.setFavorables(groupbuy);
                }
            }
            if (listType.equalsIgnoreCase("weibo")) {
                DetailPageInfo weibo = ParserTool.parser(obj);
                if (weibo != null) {
                    if (info == null) {
                        info = new DetailInfo();
                    }
                    info.setBlogs(weibo);
                }
            }
            if (listType.equalsIgnoreCase("comments")) {
                DetailPageInfo comments = ParserTool.parser(obj);
                if (comments != null) {
                    if (info == null) {
                        info = new DetailInfo();
                    }
                    info.setComments(comments);
                }
            }
            if (listType.equalsIgnoreCase("film")) {
                DetailPageInfo comments = ParserTool.parser(obj);
                if (comments != null) {
                    if (info == null) {
                        info = new DetailInfo();
                    }
                    info.setComments(comments);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions also return null, so null covers empty input, unknown type, empty section
            // and bad JSON alike.
            return null;
        }
        return info;
    }

    /**
     * 解析详情页数据
     */
    public static SearchResult parseDetailItemJson(String detailJson) {
        // Builds a detail record from whichever known keys are present. info is created by the
        // first key found. The method therefore returns null for empty input, for an object with
        // none of these keys, and for any exception.
        DetailInfo info = null;
        if (Tools.isNull(detailJson)) {
            return info;
        }
        try {
            JSONObject obj = new JSONObject(detailJson);

            if (obj.has("version")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setName(obj.getString("version"));
            }
            if (obj.has("name")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setName(obj.getString("name"));
            }

            if (obj.has("address")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setAddress(obj.getString("address"));
            }

            if (obj.has("phone")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setPhone(obj.getString("phone"));
            }

            if (obj.has("lng")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                // lng and lat are kept as floats in degrees, without the x100000 integer scaling
                // the list parsers apply to POIs.
                info.setLng((float) obj.getDouble("lng"));
            }

            if (obj.has("lat")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setLat((float) obj.getDouble("lat"));
            }


            if (obj.has("web")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setWeb(obj.getString("web"));
            }

            if (obj.has("rating")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                // rating is taken only when the JSON value is an Integer. A decimal such as 4.5,
                // or a string, is ignored, although info is still created.
                if (obj.get("rating") instanceof Integer) {
                    info.setRating((Integer) obj.get("rating"));
                }
            }
            if (obj.has("images")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                // images, intent and actions are handed to ParserTool helpers that take the array
                // or object directly. A value of the wrong JSON type throws, and the method
                // returns null.
                info.setImages(ParserTool.parserImagess(obj.getJSONArray("images")));
            }
            if (obj.has("image")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setImage(obj.getString("image"));
            }
            if (obj.has("consume")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                if (obj.get("consume") instanceof Integer) {
                    info.setConsume((Integer) obj.get("consume"));
                }
            }

            if (obj.has("snippet")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setSnippet(obj.getString("snippet"));
            }

            if (obj.has("intent")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setDetailIntent(ParserTool.parserDetailIntent(obj.getJSONObject("intent")));
            }

            if (obj.has("isExpired")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                // isExpired and favorite use getBoolean, so a value that cannot be read as a
                // boolean aborts the parse with null.
                info.setExpired(obj.getBoolean("isExpired"));
            }

            if (obj.has("description")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setDescription(obj.getString("description"));
            }

            if (obj.has("actions")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setActions(ParserTool.parserActions(obj.getJSONArray("actions")));
            }

            if (obj.has("describe")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setDescribe(obj.getString("describe"));
            }

            if (obj.has("favorite")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setFavorite(obj.getBoolean("favorite"));
            }

            if (obj.has("groupbuy")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                // groupbuy, weibo, comments and film are sub-objects, each parsed by
                // ParserTool.parser into its own slot of info.
                info.setFavorables(ParserTool.parser(obj.getJSONObject("groupbuy")));
            }
            if (obj.has("weibo")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setBlogs(ParserTool.parser(obj.getJSONObject("weibo")));
            }
            if (obj.has("comments")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setComments(ParserTool.parser(obj.getJSONObject("comments")));
            }
            if (obj.has("film")) {
                if (info == null) {
                    info = new DetailInfo();
                }
                info.setFilms(ParserTool.parser(obj.getJSONObject("film")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    /**
     * 解析首页CategorysJson串
     */
    public static SearchResult parseCategorysJson(String json) {
        // Delegates to a new CacheTools instance. Only null and the empty string return null here,
        // so whitespace or malformed text still reaches CacheTools.parseJson.
        if (json != null && !json.equalsIgnoreCase("")) {
            CacheTools mCacheTools = new CacheTools();
            return mCacheTools.parseJson(json);
        }
        return null;
    }

    /**
     * 首页更新
     */
    public static AppRefreshItemInfo parseRefreshJson(String json) {
        // Returns null unless refresh is present and true. Null is thus the signal for no
        // home-page update, as well as for empty input and JSON errors.
        AppRefreshItemInfo sr = new AppRefreshItemInfo();
        try {
            if (Tools.isNull(json)) {
                return null;
            }
            JSONObject obj = new JSONObject(json);
            Vector<ChannelsCategoryItemInfo> channelsCatResults = new Vector<ChannelsCategoryItemInfo>();
            if (!obj.has("refresh")) {
                return null;
            }
            if (!obj.getBoolean("refresh")) {
                return null;
            } else {//首页有更新
                sr.setRefresh(true);
            }
            if (obj.has("updatetime")) {
                sr.setUpdatetime(obj.getLong("updatetime"));
            }

            if (obj.has("updateCount")) {
                sr.setUpdateCount(obj.getInt("updateCount"));
            }

            if (obj.has("categorys")) {
                JSONArray array = obj.getJSONArray("categorys");
                int categorysLength = array.length();
                for (int i = 0; i < categorysLength; i++) {//遍历分类
                    JSONObject category = array.getJSONObject(i);
                    // Categories without id or name are skipped. A category without channels is
                    // skipped as well, because it is added only inside the channels branch.
                    if (!category.has("id") || !category.has("name")) {
                        continue;
                    }
                    ChannelsCategoryItemInfo cateInfo = new ChannelsCategoryItemInfo();
                    Vector<ItemInfo> thisChannels = new Vector<ItemInfo>();

                    cateInfo.mId = category.getString("id");
                    cateInfo.mName = category.getString("name");
                    if (category.has("listicon")) {
                        cateInfo.mListIcon = category.getString("listicon");
                    }
                    if (category.has("titleicon")) {
                        cateInfo.mTitleIcon = category.getString("titleicon");
                    }

                    // Missing category fields get explicit defaults: hasStatus false, expand 0,
                    // updateCount 0 and an empty description.
                    if (category.has("hasStatus")) {
                        cateInfo.hasStatus = category.getBoolean("hasStatus");
                    } else {
                        cateInfo.hasStatus = false;
                    }

                    if (category.has("expand")) {
                        cateInfo.mExpand = category.getInt("expand");
                    } else {
                        cateInfo.mExpand = 0;
                    }

                    if (category.has("count")) {
                        cateInfo.updateCount = category.getInt("count");
                    } else {
                        cateInfo.updateCount = 0;
                    }
                    if (category.has("description")) {
                        cateInfo.description = category.getString("description");
                    } else {
                        cateInfo.description = "";
                    }
                    if (category.has("channels")) {//分类下有channels
                        JSONArray channels = category.getJSONArray("channels");
                        int channelsLength = channels.length();
                        for (int j = 0; j < channelsLength; j++) {
                            JSONObject channel = channels.getJSONObject(j);

                            // Channels inside a category also need id and name; others are dropped
                            // without affecting the category.
                            if (!channel.has("id") || !channel.has("name")) {
                                continue;
                            }
                            ItemInfo item = new ItemInfo();

                            item.mId = channel.getString("id");
                            item.mName = channel.getString("name");
                            if (channel.has("icon")) {
                                item.put("icon", channel.getString("icon"));
                            }
                            if (channel.has("snippet")) {
                                item.put("snippet", channel.getString("snippet"));
                            }
                            if (channel.has("rating")) {
                                item.put("rating", channel.getString("rating"));
                            }
                            if (channel.has("categoryID")) {
                                item.put("categoryID", channel.getString("categoryID"));
                            }
                            if (channel.has("localResIcon")) {
                                item.put("localResIcon", channel.getString("localResIcon"));
                            }
                            if (channel.has("listicon")) {
                                item.put("listicon", channel.getString("listicon"));
                            }
                            if (channel.has("distance")) {
                                item.put("distance", channel.getString("distance"));
                            }
                            if (channel.has("titleicon")) {
                                item.put("titleicon", channel.getString("titleicon"));
                            }
                            // Category channels keep the usual fallbacks: notdelete "false",
                            // refreshTime 300000 and refreshRange 500.
                            if (channel.has("notdelete")) {
                                item.put("notdelete", channel.getString("notdelete"));
                            } else {
                                item.put("notdelete", "false");
                            }

                            if (channel.has("refreshTime")) {
                                item.mRefreshTime = channel.getInt("refreshTime");
                            } else {
                                item.mRefreshTime = 5 * 60 * 1000;
                            }
                            if (channel.has("refreshRange")) {
                                item.mRefreshRange = channel.getInt("refreshRange");
                            } else {
                                item.mRefreshRange = 500;
                            }
                            if (channel.has("templateAlias")) {
                                item.put("templateAlias", channel.getString("templateAlias"));
                            }
                            if (channel.has("redirect")) {
                                item.put("redirect", channel.getString("redirect"));
                            }
                            if (channel.has("flush")) {
                                item.put("flush", channel.getString("flush"));
                            }
                            // status is stored here as a single string, not expanded into
                            // self-keyed flags as in the POI parsers.
                            if (channel.has("status")) {
                                item.put("status", channel.getString("status"));
                            }
                            if (channel.has("mode")) {
                                item.mMode = channel.getInt("mode");
                            }
                            if (channel.has("polling")) {
                                item.mPolling = channel.getInt("polling");
                            }
                            if (channel.has("remain")) {
                                item.mRemain = channel.getLong("remain");
                            }
                            if (channel.has("useDefaultPic")) {
                                item.mUseDefaultPic = channel.getBoolean("useDefaultPic");
                            }
                            if (channel.has("scrolltime")) {
                                item.mScrolltime = channel.getLong("scrolltime");
                            }
                            if (channel.has("showtype")) {
                                item.put("showtype", channel.getString("showtype"));
                            }
                            if (channel.has("showView")) {
                                item.put("showView", channel.getString("showView"));
                            }
                            if (channel.has("showContents")) {
                                item.put("showContents", channel.getString("showContents"));
                            }
                            if (channel.has("isnew")) {
                                item.put("isnew", channel.getString("isnew"));
                            }
                            thisChannels.add(item);
                        }

                        cateInfo.setChannels(thisChannels);

                        channelsCatResults.add(cateInfo);
                    }
                }

                // allCount is the raw length of categorys, including skipped entries: 5 categories
                // with one lacking an id give allCount 5 and a list of 4.
                sr.setAllCount(categorysLength);
                sr.setChannelsCatResults(channelsCatResults);
            }

        } catch (JSONException e) {
            // Only JSONException is caught; any other runtime exception reaches the caller.
            e.printStackTrace();
            return null;
        }
        return sr;
    }

    /**
     * 版本更新解析
     */
    public static VersionInfo parseVersionJson(String versionJson) {
        // Parses the version-check response. A wrapper of the form null( ... ) or ( ... ) is
        // removed before the JSON is parsed.
        VersionInfo info = new VersionInfo();
        if (Tools.isNull(versionJson)) {
            return null;
        }
        try {
            // For null-prefixed input, the 4-character prefix is cut first, then the first and
            // last characters. So null({"a":1}) becomes ({"a":1}) and then {"a":1}. The last
            // character is dropped without checking that it is a parenthesis.
            if (versionJson.startsWith("null")) {
                versionJson = versionJson.substring(4);
                versionJson = versionJson.substring(1, versionJson.length() - 1);
            } else if (versionJson.startsWith("(")) {
                // A bare ( prefix loses only its first and last characters: ({"a":1}) becomes
                // {"a":1}.
                versionJson = versionJson.substring(1, versionJson.length() - 1);
            }
            JSONObject obj = new JSONObject(versionJson);
            if (obj.has("apkName")) {
                String apkUrl = obj.getString("apkName");
                // An empty apkName makes the whole result null, discarding any other fields.
                if (Tools.isNull(apkUrl)) {
                    return null;
                }
                // The file name is the last path segment of apkName: files/app.apk gives app.apk,
                // and a value with no slash is used whole. A value made only of slashes splits
                // into an empty array, so the index -1 throws and the method returns null.
                String[] nameStr = apkUrl.split("/");
                int count = nameStr.length;
                String apkName = nameStr[count - 1];
                info.setApkName(apkName);
                info.setApkUrl(apkUrl);
            }

            if (obj.has("versionCode")) {
                info.setCurrentVersion(obj.getString("versionCode"));
            }

            if (obj.has("updateDescribe")) {
                String updateInfo = obj.getString("updateDescribe");
                if (!Tools.isNull(updateInfo)) {
                    // HTML line breaks written as </br> become newline characters; an empty
                    // description is not stored.
                    String versionJsons = updateInfo.replace("</br>", "\n");
                    info.setVersionInfo(versionJsons);
                }
            }

            if (obj.has("size")) {
                info.setFileSize(obj.getString("size"));
            }

            if (obj.has("versionName")) {
                info.setVersionName(obj.getString("versionName"));
            }

            if (obj.has("needUpdate")) {
                // needUpdate is compared as text: "1" means true and any other value means false.
                // A missing key leaves the VersionInfo default.
                if (obj.getString("needUpdate").equalsIgnoreCase("1")) {
                    info.setNeedUpdate(true);
                } else {
                    info.setNeedUpdate(false);
                }
            }

        } catch (Exception e) {
            // Any exception, including a malformed wrapper or malformed JSON, discards the partly
            // filled info and returns null.
            info = null;
        }
        return info;
    }
}
