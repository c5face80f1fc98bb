/*
 * Runs one process-wide render loop. The first getInstance call initializes the native map with a
 * data directory under external storage, picks an image suffix from the scale factor, builds a
 * Handler and starts a thread that posts two messages every 20 ms. The Handler runs GLMap.run and
 * the renderer's refreshAtNeed on its own thread while holding GLMap.SyncObject. Later calls only
 * replace the renderer.
 */
package com.ellaza.map;

import android.os.Handler;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.maps.vector.GLOverlayJNI;
import com.ellaza.util.MapEnvironment;

public class MapRenderLoop {
	private static MapRenderLoop instance = null;
	Handler renderHandler;
	GLMapRenderer renderer=null;

	private Thread renderThread;//重绘线程
	/**
	 * The background thread checks this before each posting round.
	 */
	private  volatile boolean stopped = false;

	public static void release() {
	}

	public static MapRenderLoop getInstance(double f,GLMapRenderer renderer) {
		if (instance == null) {
			instance = new MapRenderLoop();
			String externalstorage = MapEnvironment.getExternalStorageDirectory().getAbsolutePath();
			GLMap.init((externalstorage+MapEnvironment.strMapDir));
			
			// Exact comparisons: 1.0 gives "@m", 2.0 gives "@h", and any other value, such as 1.5,
			// gives no suffix.
			if(f ==1.0){
				GLOverlayJNI.setImagePostfix("@m");
			}else if(f ==2.0){
			
				GLOverlayJNI.setImagePostfix("@h");
			}else{
				GLOverlayJNI.setImagePostfix("");
			}
			instance.renderer=renderer;
			// The no-argument Handler binds to the calling thread's Looper, so the first
			// getInstance call must run on a thread that has one.
			instance.renderHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 1:
						super.handleMessage(msg);
						// Drops queued copies of message 1, so a backlog from the 20 ms posts
						// collapses into one native run.
						instance.renderHandler.removeMessages(1);
						synchronized (GLMap.SyncObject) {
							GLMap.run();
						}

						break;
					case 2:
						synchronized (GLMap.SyncObject) {
							try {
								// The renderer can be null because getInstance stores whatever it
								// receives.
								if(instance.renderer != null){
									instance.renderer.refreshAtNeed();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					default:

						break;
					}
				};
			};

			
			instance.renderThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!instance.stopped) {
						try {
							instance.renderHandler.sendEmptyMessage(1);
							instance.renderHandler.sendEmptyMessage(2);
							// This pause limits posting to at most about 50 rounds a second.
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			});
			instance.renderThread.start();
		}else{
			// Later calls ignore f and skip native init; only the renderer used by message 2
			// changes.
			instance.renderer= renderer;
		}
		return instance;
	}
}
