/*
 * Keeps POI items in a list that the base itemized overlay reads back through size and createItem.
 * Each add also registers the item's annotation with GLOverlayManager, and each change ends with
 * populate so the base class picks up the new contents. clean is the reverse: it unregisters the
 * annotations, empties the list and resets focus.
 */
package com.ellaza.android.map.overlay;

import android.graphics.drawable.Drawable;

import com.ellaza.android.maps.ItemizedOverlay;
import com.ellaza.android.maps.OverlayItem;
import com.ellaza.android.maps.vector.GLOverlayManager;

import java.util.ArrayList;
import java.util.List;

public class MPoisOverlay extends ItemizedOverlay<OverlayItem> {

	private List<OverlayItem> poiList = new ArrayList<OverlayItem>();


	public MPoisOverlay(Drawable maker) {
		super(maker);
	}


	@Override
	protected OverlayItem createItem(int i) {
		// The base class calls this by index after populate, so the index is always below size().
		return poiList.get(i);
	}

	@Override
	public int size() {
		return poiList.size();
	}


	public void addOverlayItem(OverlayItem item) {
		if (item == null) {
			return;
		}

		// The item is added to the list before populate runs, so the refresh sees the new size.
		poiList.add(item);
		GLOverlayManager.addAnnotation(item.getAnnot());
		populate();

	}

	public void addOverlays(List<OverlayItem> overlay) {
		// Replaces the current items rather than adding to them.
		clean();
		for (OverlayItem oi : overlay) {
			poiList.add(oi);
			GLOverlayManager.addAnnotation(oi.getAnnot());
		}
		populate();
	}

	public void clean() {
		for (int i = 0; i < poiList.size(); i++) {
			OverlayItem item = poiList.get(i);
			// Null annotations are skipped here, while the add methods pass them on without
			// checking.
			if (item.getAnnot() != null) {
				GLOverlayManager.removeAnnotation(item.getAnnot());
			}
		}
		poiList.clear();
		// Resetting focus to -1 stops it pointing at an index the emptied list no longer has.
		setLastFocusedIndex(-1);
		populate();
	}

}
