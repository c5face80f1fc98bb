/*
 * Caches channel pictures on disk and fetches each one from a picture service by channel id and
 * coordinates. Callers queue channel keys with addPicTask. A Handler loop, started by the first
 * initChannelPicSize call, repeatedly takes one queued key that the listener reports as on screen,
 * then either reuses the dated disk entry or downloads the image. Finished keys collect in
 * mPicFinishLists for callers to drain, and the listener is told of each change. Disk entries are
 * serialized objects named by the MD5 of a URL whose ct parameter changes daily.
 */
package com.ellaza.android.train.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.train.common.ItemInfo;
import com.ellaza.android.train.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ChannelPicCache extends CacheBase<String, Object> {
	
	/**
	 * Age limit for the disk policy below: 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static final int ONE_WEEK_IN_MILLIS = 24 * 60 * 60 * 1000;
	
	/**
	 * Ejects a cached file once its last modification is older than ONE_WEEK_IN_MILLIS.
	 */
	private static DiskCachePolicy policy = new DiskCachePolicy() {
		@Override
		public boolean eject(File file) {
			return (System.currentTimeMillis() - file.lastModified() > ONE_WEEK_IN_MILLIS);
		}
	};
	private Context mContext;
	@SuppressWarnings("unused")
	private OnChannelPicChangedListener mListener;
	private static SimpleDateFormat mSDF1 = new SimpleDateFormat("yyyyMMdd");// 由于考虑到网络图片的更新问题,每一天就强制刷新整个图片;
	
	/* 用于存放当前显示的所有图片对应的网络请求, 因为param+lat+lng 肯定唯一,所以可以当做键值来处理 */
	private Hashtable<String, String> mHt_CachePts = new Hashtable<String, String>();
	/**
	 * Maps channel id to the newest cache key found or downloaded; getNewChannelPic copies an
	 * entry into mHt_CachePts, which getChannelPic reads.
	 */
	private Hashtable<String, String> mHt_NewCachePts = new Hashtable<String, String>();
	/**
	 * Holds in-flight requests by channel id, so a new request for the same id cancels the old
	 * one; an entry is removed when its response arrives.
	 */
	private Hashtable<String, SimpleHttpHandler> mHt_WaitingNets = new Hashtable<String, SimpleHttpHandler>();
	/**
	 * Channel ids waiting for the handler loop; the values are always 0, so the table acts as a
	 * set and duplicate adds are ignored.
	 */
	private Hashtable<String, Integer> mPicTasks = new Hashtable<String, Integer>();
	/**
	 * Channel ids whose picture became available, in order; the same id can appear more than once.
	 */
	private ArrayList<String> mPicFinishLists = new ArrayList<String>();
	/**
	 * True while the handler loop is running, so addPicTask does not start a second loop.
	 */
	private boolean isWaitingForNet = false;

	private int mItemWidth = 200;
	private int mItemHeight = 150;
	
	/**
	 * 设置频道图片尺寸,首次调用时开始预加载频道图片
	 */ 
	private boolean isInited = false;
	/**
	 * Later calls only change the size sent with later downloads; the size is not part of the
	 * cache key.
	 */
	public void initChannelPicSize(int w, int h) {
		mItemWidth = w;
		mItemHeight = h;
		if (!isInited) {
			isInited = true;
			isWaitingForNet = true;
			this.mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 通知服务器获取图片
	 * @param isRefresh 强制刷新数据,不管当前大小写等的关系
	 */ 
	public void addPicTask(String key, boolean isRefresh) {
		// A key that is already pending is ignored, even when isRefresh is set.
		if (!mPicTasks.containsKey(key)) {
			mPicTasks.put(key, 0);
			if (isInited && !isWaitingForNet) {
				isWaitingForNet = true;
				Message msg = Message.obtain();
				msg.what = 0;
				if (isRefresh) {
					// arg1 100 marks a refresh and is carried into every rescheduled message.
					msg.arg1 = 100;
				}
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 获取当前已经获取到的图片,应对横屏可能只显示部分图片 key
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> getFinishKeys() {
		// Returns a copy and empties the shared list, so each finished key is handed out once.
		ArrayList<String> tmp = new ArrayList<String>();
		tmp.addAll(mPicFinishLists);
		mPicFinishLists.clear();
		return tmp;
	}
	
	public String getFinishKey() {
		if (!mPicFinishLists.isEmpty()) {
			String s = mPicFinishLists.get(0);
			// Only the head is examined: if it is off screen, null is returned and the key stays
			// queued ahead of the others.
			if (mListener.checkInScreen(s)) {
				mPicFinishLists.remove(0);
				return s;
			}
		}
		return null;
	}
	
	/**
	 * 拼播模式下用于清除以前的图片key;
	 */
	public void removeAllKeys() {
		if (mPicTasks != null && !mPicTasks.isEmpty()) {
			// With no pending tasks, the handler loop stops at its next message.
			mPicTasks.clear();
		}
		if (mPicFinishLists != null && !mPicFinishLists.isEmpty()) {
			mPicFinishLists.clear();
		}
	}
	
	/**
	 * 图片重新缩放时,强制全部刷新请求
	 */
	public void refreshForScreen() {
		// Sent regardless of isWaitingForNet; the refresh flag makes cached pictures be announced
		// again even when their key is unchanged.
		Message msg = Message.obtain();
		msg.what = 0;
		msg.arg1 = 100;
		mHandler.sendMessage(msg);
	}
	
	public void destory() {
		removeAll();
	}
	
	public static interface OnChannelPicChangedListener {
		public void onChannelPicChanged(String id);
		public ItemInfo getPicChannelInfo(String key);
		public boolean checkInScreen(String key);
	}
	
	public ChannelPicCache(Context context, OnChannelPicChangedListener listener) {
		// The disk root is set first so that status, load and save calls can find the cache
		// directory.
		super.setCacheRoot(getCachePath(context), policy);
		mContext = context;
		mListener = listener;
	}

	/**
	 * Hex-encodes each digest byte with Integer.toHexString without padding; for example, byte
	 * 0x0a becomes "a".
	 */
	protected static synchronized String md5(String string) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(string.getBytes());
		byte[] digest = md.digest();

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			result.append(Integer.toHexString(0xFF & digest[i]));
		}
		return result.toString();
	}

	public static File buildCachedPath(File cacheRoot, String url) throws Exception {
		return new File(cacheRoot, md5(url));
	}
	
	/**
	 * 返回是否在缓存里
	 */
	public boolean checkInCache(String key) {
		return getStatus(key) != 3;
	}
	
	/**
	 * 返回缓存状态; 状态3表示未缓存, 磁盘上存在缓存文件时返回2
	 */
	@Override
	public int getStatus(String key) {
		// The in-memory status is checked first; only the not-cached status 3 falls through to a
		// disk check, and any error keeps 3.
		int result = super.getStatus(key);
		if (result == 3 && getCacheRoot() != null) {
			try {
				File cache = buildCachedPath(key);
				if (cache.exists()) {
					result = 2;
				}
			} catch (Throwable e) {
			}
		}
		return result;
	}

	/**
	 * 以url的MD5值作为缓存文件名
	 */
	public File buildCachedPath(String url) throws Exception {
		return getCacheRoot() == null ? null : buildCachedPath(getCacheRoot(), url);
	}

	public Object loadData(String key) {
		
		Object data = null;
		if (getCacheRoot() != null) {
			try {
				File file = buildCachedPath(key);
				if (file.exists()) {
					data = loadDataFromFile(file);
				}
			} catch (Throwable e) {
			}
		}
		return data;
	}

	public void saveData(String key, Object data) {
		if (data != null && getCacheRoot() != null) {
			try {
				File file = buildCachedPath(key);
				// The old file is removed first; write failures are swallowed, leaving no entry.
				if (file.exists()) 
					file.delete();
				saveDataToFile(data, file);
			} catch (Throwable e) {
			}
		}
	}

	private void saveDataToFile(Object data, File file) {
		if (getCacheRoot() != null && data != null) {
			ObjectOutputStream oos = null;
			try {
				// A byte[] is stored as a serialized object, so readers cast loadData's result
				// back to byte[].
				oos = new ObjectOutputStream(new FileOutputStream(file));
				oos.writeObject(data);
			} catch (Exception e) {
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	private Object loadDataFromFile(File file) {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			return ois.readObject();
		} catch (Exception e) {
		} finally {
			// Closing the ObjectInputStream also closes fis; fis is closed directly only if the
			// wrapper was never built.
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
	
	/**
	 * 从网络获取图片并缓存起来; 因为现在频道的Item在不断的新增, 不可能全部去检测网络端图片的改变, 所以默认全部本地缓存超过1天就都去请求一次服务;
	 */
	private void getPicByteFromNet(ItemInfo info, final boolean isRefresh) {
		// Channel info is not ready: retry the loop in 2 s, keeping the refresh flag.
		if (info == null ) {
			/* 频道信息尚未就绪时不做处理,等待2s再说 */
			Message msg = Message.obtain();
			msg.what = 0;
			if (isRefresh) {
				msg.arg1 = 100;
			}
			mHandler.sendMessageDelayed(msg, 2000);
			return;
		}
		
		int lat = info.mLatitude;
		int lng = info.mLongitude;
		final String key = info.mId;
		// Coordinates are stored scaled by 100000; for example, 3990000 becomes 39.9.
		double dLat = (double)lat / 100000;
		double dLng = (double)lng / 100000;
		// A zero latitude or longitude skips the request and just reschedules.
		if (lat != 0 && lng != 0) {
			if (mHt_WaitingNets.containsKey(key)) {
				mHt_WaitingNets.get(key).cancel(true);
				mHt_WaitingNets.remove(key);
			}
			final String saveurl = "http://channels.example/api/channels/picture?lng=" + dLng + "&lat=" + dLat + "&channel=" + key;
			// Adds today's ct stamp, so the same channel gets a new key, and a new file, each day.
			String formatKey = formatCacheUrl(saveurl);
			if (checkInCache(formatKey)) {
				// 如果已经有缓存了,默认直接进入1天左右的验证阶段;
				if (!mHt_NewCachePts.containsKey(key)) {
				    // The first time this instance sees the channel, the cached picture is
				    // announced at once.
				    mPicFinishLists.add(key);
					mHt_NewCachePts.put(key, formatKey);
					if (mListener != null) {
						mListener.onChannelPicChanged(key);
					}
				} else {
					String oldString = mHt_NewCachePts.get(key);
					// 强制刷新或缓存键已变化时才替换;
					if (isRefresh || !oldString.equals(formatKey)) {
					    mPicFinishLists.add(key);
						mHt_NewCachePts.put(key, formatKey);
						if (mListener != null) {
							mListener.onChannelPicChanged(key);
						}
					}
				}
				// 每间隔2s 去获取一次任务
				Message msg = Message.obtain();
				msg.what = 0;
				if(isRefresh) {
					msg.arg1 = 100;
				}
				mHandler.sendMessageDelayed(msg, 2000);
			} else {
				// Width and height go only into the request URL, not into the cache key.
				isWaitingForNet = true;
				String str = saveurl + "&width=" + mItemWidth + "&height=" + mItemHeight;
				SimpleHttpHandler mSimpleHttpHandler = new SimpleHttpHandler("Accompany_channelPic", mContext);
				mSimpleHttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
				mSimpleHttpHandler.setRequest(str,HttpHandler.HttpRequestType.GET);
				mSimpleHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
					@Override
					public void onResponse(int resCode, String responseStatusLine, byte[] buffer) {
						isWaitingForNet = false;
						try {
							mHt_WaitingNets.remove(key);
							if (Tools.isImageFormat(buffer)) {
								if (mHt_NewCachePts.containsKey(key)) {
									String s = mHt_NewCachePts.get(key);
									byte[] oldBytes = (byte[]) loadData(s);
									// 判断从网络获取到的字节码等长才不替换,否则都重新替换掉数据;
									if (oldBytes == null || oldBytes.length != buffer.length) {
										String saveKey = formatCacheUrl(saveurl);
										mHt_NewCachePts.put(key, saveKey);
										saveData(saveKey, buffer);
										mPicFinishLists.add(key);
										if (mListener != null) {
											mListener.onChannelPicChanged(key);
										}
									}
								} else {
									String saveKey = formatCacheUrl(saveurl);
									mHt_NewCachePts.put(key, saveKey);
									saveData(saveKey, buffer);
									mPicFinishLists.add(key);
									if (mListener != null) {
										mListener.onChannelPicChanged(key);
									}
								}
							}
						} catch (Exception e) {
						}
						
						// 每间隔2s 去获取一次任务
						Message msg = Message.obtain();
						msg.what = 0;
						if(isRefresh) {
							msg.arg1 = 100;
						}
						// Whatever the buffer held, the loop resumes in 2 s.
						mHandler.sendMessageDelayed(msg, 2000);
					}
				});
				// Registered so a later request for this channel can cancel it.
				mHt_WaitingNets.put(key, mSimpleHttpHandler);
				mSimpleHttpHandler.execute();
			}
		} else {
			// 每间隔2s 去获取一次任务
			Message msg = Message.obtain();
			msg.what = 0;
			if(isRefresh) {
				msg.arg1 = 100;
			}
			mHandler.sendMessageDelayed(msg, 2000);
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Handles at most one on-screen task per message; each path through getPicByteFromNet,
			// or its response, posts the next message.
			int size = mPicTasks.size();
			if (size > 0) {
				Enumeration<String> keys = mPicTasks.keys();
				boolean found = false;
				while (keys.hasMoreElements()) {
					String element = keys.nextElement();
					boolean b = mListener.checkInScreen(element);
					if (b) {
						found = true;
						mPicTasks.remove(element);
						ItemInfo info = mListener.getPicChannelInfo(element);
						boolean isRefresh = msg.arg1 == 100 ? true : false;
						getPicByteFromNet(info, isRefresh);
						break;
					}
				}
				if (!found) {
					// 每间隔2s 去获取一次任务
					Message next = Message.obtain();
					next.what = 0;
					if (msg.arg1 == 100) {
						next.arg1 = 100;
					}
					// No pending key is on screen, so poll again in 2 s.
					sendMessageDelayed(next, 2000);
				}
			} else {
				// The queue is empty: the loop stops, and addPicTask may start it again.
				isWaitingForNet = false;
			}
		}
	};

	public byte[] getChannelPic(ItemInfo info, int w, int h) {
		byte[] bytes = null;
		if (info != null) {
			String key = info.mId;
			if (mHt_CachePts.containsKey(key)) {
				String s = mHt_CachePts.get(key);
				// Reads the key last promoted by getNewChannelPic; returns null until one has been
				// promoted.
				bytes = (byte[]) loadData(s);
			}
		}
		return bytes;
	}
	
	public byte[] getNewChannelPic(ItemInfo info, int w, int h) {
		byte[] bytes = null;
		if (info != null) {
			String key = info.mId;
			if (mHt_NewCachePts.containsKey(key)) {
				String s = mHt_NewCachePts.get(key);
				// Promotes the newest key so later getChannelPic calls return this picture.
				mHt_CachePts.put(key, s);
				bytes = (byte[]) loadData(s);
			}
		}
		return bytes;
	}

	public boolean isCacheInDisk(ItemInfo info) {
		boolean flag = false;
		if (info != null) {
			int lat = info.mLatitude;
			int lng = info.mLongitude;
			String key = info.mId;
			double dLat = (double)lat / 100000;
			double dLng = (double)lng / 100000;
			// Builds the same dated key as getPicByteFromNet, so only today's entry counts.
			if (lat != 0 && lng != 0) {
				String saveurl = "http://channels.example/api/channels/picture?lng=" + dLng + "&lat=" + dLat + "&channel=" + key;
				saveurl = formatCacheUrl(saveurl);
				flag = checkInCache(saveurl);
			}
		}
		return flag;
	}
	
	private File getCachePath(Context context) {
		try {
			File cachePath = new File(context.getCacheDir(), "channelPicCache");
			
			if (cachePath.exists()) {
				// A plain file with the directory's name is replaced by a directory.
				if (!cachePath.isDirectory()) {
					cachePath.delete();
					cachePath.mkdirs();
				}
			} else {
				cachePath.mkdirs();
			}
			return cachePath;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns null only when setting up the directory throws.
		return null;
	} 
	
	private String formatCacheUrl(String origUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append(origUrl);
		try {
			// The picture URLs already contain '?', so only the ct parameter is appended.
			if (origUrl.indexOf("?") < 0) {
				sb.append("?");
			}
		    sb.append("&ct=").append(mSDF1.format(System.currentTimeMillis()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sb.toString();
	}
}
