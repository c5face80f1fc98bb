/*
 * Provides static calls that attach, detach, select and reorder annotations and overlays on the
 * native map whose handle is in GLMapRenderer.glmap. Each method with a body acts only when the
 * item's handle and the map handle are non-zero. It makes its native call while holding
 * GLMap.SyncObject, so the call cannot overlap other code that locks the same object. The one
 * remembered selection is kept in selectedAnnotation, which selectAnnotation sets and
 * unselectAnnotation reads.
 */
package com.ellaza.android.maps.vector;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.map.GLMap;

public class GLOverlayManager {

	private static BaseAnnotation selectedAnnotation;

	public static void addAnnotation(BaseAnnotation item) {
		if (item != null && item.handleObject != 0 && GLMapRenderer.glmap != 0) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.addAnnotation(GLMapRenderer.glmap, item.handleObject);
			}
		}
	}

	public static void removeAnnotation(BaseAnnotation item) {
		if (item != null && item.handleObject != 0 && GLMapRenderer.glmap != 0) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.removeAnnotation(GLMapRenderer.glmap, item.handleObject);
				// Zeroing the handle turns every later add, remove or select call for this item
				// into a no-op.
				item.handleObject = 0;
			}
		}
	}
	
	public static void selectAnnotation(BaseAnnotation item) {
		if (item != null && item.handleObject != 0 && GLMapRenderer.glmap != 0) {
			synchronized (GLMap.SyncObject) {
				// Passes a zero handle first to clear any previous native selection, then selects
				// this item.
				GLOverlayJNI.selectAnnotation(GLMapRenderer.glmap, 0L);
				GLOverlayJNI.selectAnnotation(GLMapRenderer.glmap, item.handleObject);
				selectedAnnotation=item;
			}

		}
	}
	
	public static BaseAnnotation unselectAnnotation() {
		// Returns the remembered selection, or null when there is none, its handle is zero, or no
		// map exists.
		BaseAnnotation  anno=null;
		if (selectedAnnotation != null && selectedAnnotation.handleObject != 0 && GLMapRenderer.glmap != 0) {
			synchronized (GLMap.SyncObject) {
				
				anno=selectedAnnotation;
				selectedAnnotation.showTip(false);
				GLOverlayJNI.selectAnnotation(GLMapRenderer.glmap, 0L);
			}

		}
		return anno;
	}

	public static void addOverlay(GLOverlay item) {
		if (item != null && item.handleObject != 0 && GLMapRenderer.glmap != 0) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.addOverlay(GLMapRenderer.glmap, item.handleObject);
			}
		}
	}

	public static void removeOverlay(GLOverlay item) {
		if (item != null && item.handleObject != 0 && GLMapRenderer.glmap != 0) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.removeOverlay(GLMapRenderer.glmap, item.handleObject);
				item.handleObject = 0;
			}
		}
	}

	public static void bringOverlayToTop(GLOverlay item) {
		if (item != null && item.handleObject != 0 && GLMapRenderer.glmap != 0) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.bringOverlayToTop(GLMapRenderer.glmap, item.handleObject);
			}
		}
	}

	public static void sendOverlayToBack(GLOverlay item) {
		if (item != null && item.handleObject != 0 && GLMapRenderer.glmap != 0) {
			synchronized (GLMap.SyncObject) {
				GLOverlayJNI.sendOverlayToBack(GLMapRenderer.glmap, item.handleObject);
			}
		}
	}

	public static void insertOverlayAtIndex(GLOverlay item, int index) {
	}

	public static void exchangeOverylayIndices(GLOverlay overlay1, GLOverlay overlay2) {
	}
}
