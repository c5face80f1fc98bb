/*
 * Writes tagged debug lines to one timestamped text file while bDebug is set, sharing a single
 * static stream across calls; close releases that stream.
 */
package com.ellaza.android.train.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DebugManager {
	public static boolean bDebug = true;
	
	private static OutputStream os;
	
	public static void println(String tag, String word){
		if(bDebug){
			writeDebug(tag + word);
		}
	}
	
	public static void close(){
		if(os != null){
			try {
				os.close();
				os = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static String debugFile;
	
	private static void writeDebug(String word){
		// Only text beginning with "[w]" is written, and println puts the tag first, so the tag
		// must carry that prefix.
		if(word.startsWith("[w]")){
			// debugFile is never cleared, so the file is opened at most once; after close, os
			// stays null and later lines are dropped.
			if(debugFile == null){
				File fl = new File("/sdcard/debugData");
				if(!fl.exists()||!fl.isDirectory()){
					fl.mkdir();
				}
				debugFile = "/sdcard/debugData/" + System.currentTimeMillis() + ".txt";
				File flDebug = new File(debugFile);
				try {
					flDebug.createNewFile();
					os = new FileOutputStream(flDebug);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(os != null){
				try {
					String s = word + "\n";
					os.write(s.getBytes());
					os.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
