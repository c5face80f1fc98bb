/*
 * Reads, counts and deletes keyword suggestions held by a content provider, grouped by an integer
 * mark. Each method builds a selection string from the mark and an optional keyword. Single quotes
 * are doubled so a keyword such as O'Neil becomes O''Neil inside the quoted literal.
 */
package com.ellaza.android.train.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class SuggestionProviderUtil {
	
	public static boolean isSaveFinish = false;
	
	/**
	 * 获取推荐列表
	 */
	public static ArrayList<String> getAlls(final Context context, final String keyword, final int mark){
		ArrayList<String> arrs = new ArrayList<String>();
		String sql = "mark = " + mark;
		if(keyword != null){
			// Substring match, e.g. keyword "bei" with mark 2 gives mark = 2 AND keyword like
			// '%bei%'; a null keyword leaves only the mark filter.
			sql += " AND keyword like '%" + keyword.replace("'", "''") +"%'";
		}
		Cursor cursor = null;
		try{
			cursor = context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI, SuggestionProviderConfigs.Suggestion.project, sql, null, null);
			if(cursor != null && cursor.getCount() > 0){
				// Walks from the last row back to the first, so the list comes out in reverse of
				// the provider's row order; null values in projection column 2 are skipped.
				cursor.moveToLast();
				do{
					String keywords = cursor.getString(2);
					if(keywords != null){
						arrs.add(keywords);
					}
				}while (cursor.moveToPrevious());
			}
		}catch (Exception e) {
			// Failures are only logged, so the caller gets whatever was collected, possibly an
			// empty list, never an exception.
			e.printStackTrace();
		}finally{
			if(cursor != null){
				try{
					cursor.close();
				}catch (Exception e) {}
			}
		}
		return arrs;
	}
	
	/**
	 * 添加推荐关键字
	 */
	public static void insertSuggestion(final Context context, final String keyword, final int mark){
		String sql = "mark = " + mark;
		if(keyword != null){
			sql += " AND keyword = '" + keyword.replace("'", "''") + "'";
		}
		Cursor cursor = null;
		try{
			cursor = context.getContentResolver().query(SuggestionProviderConfigs.Suggestion.CONTENT_URI, SuggestionProviderConfigs.Suggestion.project, sql, null, null);
			if(cursor != null && cursor.getCount() > 0){
				if(cursor.moveToFirst()){
					// Column 0 is used as the row id and column 3 as the count; appending the id
					// to the URI updates just that row, e.g. a count of 4 becomes 5.
					int suggestionId = cursor.getInt(0);
					int num = cursor.getInt(3) + 1;
					ContentValues values = new ContentValues();
					values.put("num", num);
					context.getContentResolver().update(Uri
							.withAppendedPath(SuggestionProviderConfigs.Suggestion.CONTENT_URI,
									suggestionId + ""), values, null, null);
				}
			}else{
				// No match, so a new row starts with a count of 1.
				ContentValues cv = new ContentValues();
				cv.put("mark", mark);
				cv.put("keyword", keyword);
				cv.put("num", 1);
				context.getContentResolver().insert(
						SuggestionProviderConfigs.Suggestion.CONTENT_URI, cv);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				try {
					cursor.close();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * 删除
	 */
	public static void deleteSuggestion(final Context context, final String keyword, final int mark, final String person){
		String sql = "mark = " + mark;
		if(keyword != null){
			sql += " AND keyword = '"+keyword.replace("'", "''")+"'";
		}
		// Deletes every matching row; a null keyword deletes all rows under that mark.
		context.getContentResolver().delete(SuggestionProviderConfigs.Suggestion.CONTENT_URI, sql, null);
	}

}
