/*
 * A map marker layer that turns adapter views into bitmaps and places them as annotations on a GL
 * map overlay, with a larger pop-up tip shown above a pressed marker. The adapter supplies views,
 * which are measured, laid out at the origin, drawn into bitmaps, hidden, and handed to the
 * overlay as items. Touch and press events are hit-tested against each marker's projected
 * on-screen rectangle rather than through normal view dispatch. In group mode a background poll
 * watches the zoom level and, on a large enough change, reclusters nearby points and rebuilds the
 * markers on the UI thread. setMapView must run before setAdapter or clear, because those use the
 * overlay and the cluster helper it creates.
 */
package com.ellaza.android.map.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.ellaza.android.maps.GLMapRenderer;
import com.ellaza.android.maps.GeoPoint;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.MapView;
import com.ellaza.android.maps.Overlay;
import com.ellaza.android.maps.vector.GLCustomAnnotation;
import com.ellaza.android.maps.vector.GLOverlayManager;
import com.ellaza.map.GLMap;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class MMapTipView extends ViewGroup {
	/** 窗口最大宽度 */
	public static int	MAPTIP_MAX_WIDTH	= 510;
	MapView			mapView;
	/**
	 * Static, so each new instance replaces it with a Handler bound to the thread that constructed
	 * that instance; the zoom poll posts its rebuilds here.
	 */
	static Handler	uiHandler			= null;

	/**
	 * Per-child bookkeeping that every hit test and refresh reads back through a cast; the
	 * layout-param overrides at the end of the class make sure each added child carries one.
	 */
	public static class TipLayoutParams extends LayoutParams {
		/**
		 * Data position in the adapter; for a cluster this is the cluster's first index.
		 */
		int		index;
		/**
		 * Cluster key from the helper; only set for views built by fillFromAdapter.
		 */
		String	groupKey;
		/**
		 * Position of this view's item in the overlay, taken as the overlay size just before the
		 * item is added.
		 */
		int		overlayIndex;
		boolean	isGroup	= false;

		public TipLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public TipLayoutParams(int w, int h) {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}

		public TipLayoutParams(LayoutParams source) {
			super(source);
		}
	}

	/**
	 * Thin AdapterView shim that forwards adapter get and set to the enclosing view and reports
	 * its id.
	 */
	private class TipAdapterView extends AdapterView {

		protected TipAdapterView() {
			super(null);
		}

		@Override
		public Adapter getAdapter() {
			return adapter;
		}

		@Override
		public void setAdapter(Adapter adapter) {
			MMapTipView.this.setAdapter((MMapTipViewAdapter) adapter);
		}

		@Override
		public View getSelectedView() {
			return null;
		}

		@Override
		public void setSelection(int position) {
		}

		@Override
		public int getId() {
			return MMapTipView.this.getId();
		}
	}

	public MMapTipView(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	public MMapTipView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.mapViewStyle);
	}

	/**
	 * Builds a fully qualified resource name such as "<package>:attr/segScale" and looks up its id
	 * at runtime, since the attributes are resolved by name.
	 */
	private int getAttrId(String attrName) {
		return getResources().getIdentifier(getContext().getPackageName() + attrName, null, null);
	}

	public MMapTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setWillNotDraw(false);
		setFocusable(false);
		setClickable(false);
		if (attrs != null) {
			int[] attr;
			attr = new int[] { getAttrId(":attr/maxTipWidthScale"), getAttrId(":attr/isInGroup"),
					getAttrId(":attr/inGroupDis"), getAttrId(":attr/segScale") };
			// Values come back in the order of the attr array, so index 0 is the width ratio, 1
			// the group flag, 2 the cluster distance and 3 the zoom threshold.
			TypedArray a = context.obtainStyledAttributes(attrs, attr);
			maxWidthRatio = a.getFloat(0, 0.8f);
			inGroup = a.getBoolean(1, false);
			groupDistance = a.getInteger(2, 40);
			// Smallest zoom-level change, in either direction, that makes the zoom poll recluster.
			zoomThreshold = a.getFloat(3, 0.4f);
			a.recycle();
		}
		uiHandler = new Handler();
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		// Only the first call creates and registers the overlay and touch listener.
		if (tipOverlay == null) {
			tipOverlay = new TipOverlay(getContext(), null, this);
			this.mapView.getOverlays().add(tipOverlay);
			final MMapTipView self = this;
			this.mapView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (self.tipOverlay != null) {
						// Every map touch goes to the overlay, flagged as multi-touch when more
						// than one pointer is down; returning true consumes the event.
						self.tipOverlay.updateScrolling(event, event.getPointerCount() > 1);
					}
					return true;
				}
			});
		}
		if (tipManager == null) {
			// The cluster helper takes the grouping distance read from attributes, so attributes
			// must be set before this call.
			tipManager = new TipHelper(mapView, groupDistance);
		}
	}

	public MapController getController() {
		return mapView.getController();
	}

	public List<Overlay> getOverlays() {
		return mapView.getOverlays();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!drawEnabled) {
			return;
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width spec is stored so measureView can measure tips outside a layout pass; before
		// the first measure it is 0, an unspecified spec.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		parentWidthSpec = widthMeasureSpec;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * Children are never drawn here; they are only rendered into bitmaps that the map overlay
	 * draws.
	 */
	protected void dispatchDraw(Canvas canvas) {
	}

	/**
	 * Zoom level at the last recluster, read and written by the polling thread.
	 */
	float	lastZoom		= 0.0f;
	float	zoomThreshold	= 0.4f;

	public void setAdapter(MMapTipViewAdapter adapter) {
		// clear runs before the field is replaced, so views already built are recycled by the
		// adapter that created them.
		clear();
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.setTipView(this);
			// Without grouping, each data position gets its own marker, and the overlay index
			// follows the data index.
			if (!inGroup) {
				int size = this.adapter.getCount();
				for (int i = 0; i < size; i++) {
					View v = this.adapter.getView(i, null, this);
					if (v instanceof MTipLinearLayout) {
						((MTipLinearLayout) v).setTipClickListener(new TipItemClickListener(i));
					} else {
						v.setOnClickListener(new TipItemClickListener(i));
					}
					addView(v);
					// The cast holds because checkLayoutParams makes addView convert any other
					// params into TipLayoutParams.
					TipLayoutParams lp = (TipLayoutParams) v.getLayoutParams();
					lp.index = i;
					lp.overlayIndex = tipOverlay.size();
					measureView(v);
					int w = v.getMeasuredWidth();
					int h = v.getMeasuredHeight();
					// Too-wide views are measured again at the capped width so text can wrap; the
					// height is re-read since wrapping changes it.
					if (w > maxTipWidth) {
						lp.width = maxTipWidth;
						v.setLayoutParams(lp);
						measureView(v);
						w = v.getMeasuredWidth();
						h = v.getMeasuredHeight();
					}
					// The view is laid out at the origin only so draw() can paint it into the
					// bitmap; it is then hidden and lives on as a bitmap annotation.
					v.layout(0, 0, w, h);
					Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(b);
					v.draw(c);
					v.setVisibility(View.GONE);
					GeoPoint geoPoint = adapter.getPlotPoint(i);
					TipOverlayItem annot = new TipOverlayItem(geoPoint, i, b);
					annot.setView(v);
					tipOverlay.addItem(annot);
				}
				postInvalidate();
			} else {
				fillFromAdapter(this.adapter, true);
			}
		}
	}

	/**
	 * Builds one marker per cluster; a cluster of one uses the single-item view and a larger one
	 * uses the group view. With cluster true it first clusters all points; with false it uses
	 * clusters already committed by the zoom poll.
	 */
	private void fillFromAdapter(MMapTipViewAdapter adapter, boolean cluster) {
		int size = adapter.getCount();
		groupIndexes.clear();
		if (cluster) {
			for (int i = 0; i < size; i++) {
				GeoPoint pos = adapter.getPlotPoint(i);
				tipManager.clusterKey(pos, i);
			}
		}
		Hashtable<String, TipHelper.TipCluster> clusters = tipManager.getClusters();
		for (Enumeration<String> e = clusters.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			TipHelper.TipCluster cluster2 = clusters.get(key);
			ArrayList<Integer> keys = cluster2.getIndices();
			View v;
			boolean isGroup;
			int index = keys.get(0);
			if (keys.size() > 1) {
				v = adapter.getGroupView(keys, null, this);
				if (v instanceof MTipLinearLayout) {
					((MTipLinearLayout) v).setTipClickListener(new TipItemClickListener(index));
				} else {
					v.setOnClickListener(new TipItemClickListener(index));
				}
				isGroup = true;
			} else {
				v = adapter.getView(index, null, this);
				if (v instanceof MTipLinearLayout) {
					((MTipLinearLayout) v).setTipClickListener(new TipItemClickListener(index));
				} else {
					v.setOnClickListener(new TipItemClickListener(index));
				}
				isGroup = false;
			}
			// Records the child position for this cluster key; createTip and refreshItem use it to
			// find the cluster's child and overlay item.
			groupIndexes.put(key, getChildCount());
			addView(v);
			TipLayoutParams lp = (TipLayoutParams) v.getLayoutParams();
			lp.index = index;
			lp.groupKey = key;
			lp.isGroup = isGroup;
			lp.overlayIndex = tipOverlay.size();
			measureView(v);
			int w = v.getMeasuredWidth();
			int h = v.getMeasuredHeight();
			if (w > maxTipWidth) {
				lp.width = maxTipWidth;
				v.setLayoutParams(lp);
				measureView(v);
				w = v.getMeasuredWidth();
				h = v.getMeasuredHeight();
			}
			v.layout(0, 0, w, h);
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.draw(c);
			v.setVisibility(View.GONE);
			GeoPoint geoPoint = adapter.getPlotPoint(index);
			TipOverlayItem annot = new TipOverlayItem(geoPoint, index, b);
			annot.setView(v);
			tipOverlay.addItem(annot);
		}
		postInvalidate();
	}

	boolean		zoomWatching	= false;
	int			rebuildGeneration	= 0;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The zoom poll runs only in group mode, and zoomWatching stops a second thread from being
		// started on re-attach.
		if (inGroup) {
			if (!zoomWatching) {
				zoomWatching = true;
				new Thread(new Runnable() {
					public void run() {
						while (zoomWatching) {
							try {
								if (mapView != null) {
									float z = GLMap.getZoomLevel(GLMapRenderer.glmap);
									// Example: with the default threshold 0.4, a change from 12.0
									// to 12.3 is ignored and a change to 12.5 reclusters and
									// becomes the new lastZoom.
									if (Math.abs(z - lastZoom) > zoomThreshold) {
										lastZoom = z;
										if (adapter != null && !adapter.isEmpty()) {
											synchronized (tipManager) {
												tipManager.clearPending();
												boolean hasGroup = false;
												final MMapTipViewAdapter adapter1 = adapter;
												int size = adapter1.getCount();
												for (int i = 0; i < size; i++) {
													GeoPoint pos = adapter1.getPlotPoint(i);
													// Clusters are built into a pending set so the
													// visible, committed clusters stay intact until the
													// UI thread swaps them in.
													tipManager.pendingClusterKey(pos, i);
												}
												for (int index = 0; index < size; index++) {
													hasGroup = tipManager.hasGroup(index);
													if (hasGroup) {
														break;
													}
												}
												// A rebuild is posted only when at least one index
												// falls in a group under the new zoom.
												if (hasGroup) {
													// Each posted rebuild carries a generation number; a
													// rebuild whose number is no longer the latest
													// returns at once, so a burst of zoom changes leads
													// to one rebuild.
													final int generation = ++rebuildGeneration;
													uiHandler.post(new Runnable() {
														@Override
														public void run() {
															synchronized (tipManager) {
																if (generation != rebuildGeneration) {
																	return;
																}
																// Under the lock, the old markers are cleared, the
																// pending clusters committed, and views rebuilt from
																// them without reclustering.
																clear();
																tipManager.commitPending();
																fillFromAdapter(adapter1, false);
																tipManager.clearPending();
															}
														}
													});
												}
											}
										}
									}
								}
							} catch (RuntimeException e) {
								// A failed pass is logged and the loop keeps polling.
								Log.w("MMapTipView", "zoom watch pass failed", e);
							}
							try {
								// Polls about ten times a second; an interrupt ends the thread.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								break;
							}
						}
					}
				}, "MMapTipView").start();
			}
		}
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the flag lets the poll loop end after its current pass.
		zoomWatching = false;
	}

	private class TipItemClickListener implements OnClickListener {
		private MMapTipView	outer	= MMapTipView.this;
		private int	index;

		public TipItemClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// The tip is shown before the listener is told, so a listener sees the tip already
			// open.
			outer.showTip(index);
			if (outer.itemClickListener != null) {
				if (outer.inGroup) {
					TipLayoutParams lp = (TipLayoutParams) v.getLayoutParams();
					// A group marker reports its full index list, but only to an
					// OnMarkerItemClickListener and only when the cluster still holds more than
					// one index.
					if (lp.isGroup) {
						if (outer.itemClickListener instanceof OnMarkerItemClickListener) {
							ArrayList<Integer> cluster = null;
							TipHelper.TipCluster aCluster = outer.tipManager.getClusterByKey(lp.groupKey);
							if (aCluster != null) {
								cluster = aCluster.getIndices();
							}
							if (cluster != null && cluster.size() > 1) {
								((OnMarkerItemClickListener) outer.itemClickListener).onGroupItemClick(
										null, v, cluster, v.getId());
							}
						}
					} else {
						outer.itemClickListener.onItemClick(null, v, index, v.getId());
					}
				} else {
					outer.itemClickListener.onItemClick(null, v, index, v.getId());
				}
			}
		}
	}

	/**
	 * Click handler fitted onto the pop-up tip itself; it passes the data index to the tip helper
	 * listener.
	 */
	private class TipClickListener implements OnClickListener {
		private MMapTipView	outer	= MMapTipView.this;
		private int	index;

		public TipClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (outer.tipHelperListener != null) {
				outer.tipHelperListener.onTipClick(index);
			}
		}
	}

	public GeoPoint getMapCenter() {
		return mapView.getMapCenter();
	}

	/**
	 * Reports whether a touch lands on the shown tip or any marker, using each view's projected
	 * screen rectangle.
	 */
	final boolean handleTouch(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		boolean hit = false;
		if (tipShowing) {
			TipLayoutParams lp = (TipLayoutParams) tipView.getLayoutParams();
			int index = lp.index;
			GeoPoint pos = adapter.getPlotPoint(index);
			if (lp.isGroup) {
				TipHelper.TipCluster cluster = tipManager.getClusterByKey(lp.groupKey);
				if (cluster == null) {
					// A group whose cluster no longer exists makes the touch count as handled.
					return true;
				}
				pos = cluster.getCenter();
			}
			if (isPointInBounds(pos)) {
				TipOverlayItem oi = tipOverlay.getItem(lp.overlayIndex);
				Point pt = new Point();
				mapView.getProjection().toPixels(pos, pt);
				// The tip is centred horizontally on the projected point and sits above it; unless
				// it replaces the marker, it is lifted by the marker's height too. Example: point
				// (300,400), tip 200x80, marker 50 high gives origin (200,270).
				int x = pt.x - (tipView.getMeasuredWidth() / 2);
				int y = pt.y - tipView.getMeasuredHeight();
				if (!adapter.isTipReplace(index)) {
					y -= oi.getView().getMeasuredHeight();
				}
				childRect.left = tipView.getLeft();
				childRect.top = tipView.getTop();
				childRect.right = tipView.getRight();
				childRect.bottom = tipView.getBottom();
				int tx = (int) event.getX();
				int ty = (int) event.getY();
				// Children are laid out at the origin, so their own bounds serve as a local
				// rectangle and the touch is moved into that frame; with origin (200,270) a touch
				// at (250,300) tests (50,30).
				hit = childRect.contains(tx - x, ty - y);
			}
		}
		// Markers are checked only when the tip missed, in child order, and the first marker hit
		// ends the search.
		if (!hit) {
			int size = getChildCount();
			for (int index = 0; index < size; index++) {
				View child = getChildAt(index);
				TipLayoutParams lp = (TipLayoutParams) child.getLayoutParams();
				GeoPoint pos = adapter.getPlotPoint(lp.index);
				if (lp.isGroup) {
					TipHelper.TipCluster cluster = tipManager.getClusterByKey(lp.groupKey);
					if (cluster == null) {
						return true;
					}
					pos = cluster.getCenter();
				}
				if (isPointInBounds(pos)) {
					Point pt = new Point();
					mapView.getProjection().toPixels(pos, pt);
					int x = pt.x - (child.getMeasuredWidth() / 2);
					int y = pt.y - child.getMeasuredHeight();
					childRect.left = child.getLeft();
					childRect.top = child.getTop();
					childRect.right = child.getRight();
					childRect.bottom = child.getBottom();
					int tx = (int) event.getX();
					int ty = (int) event.getY();
					hit = childRect.contains(tx - x, ty - y);
					if (hit) {
						return true;
					}
				}
			}
		}
		return hit;
	}

	/** 是否启用窗口的绘制支持 */
	private boolean			drawEnabled		= true;
	/**
	 * Effective tip width limit in pixels, recomputed from the view width on each size change.
	 */
	private int				maxTipWidth		= 510;
	private float			maxWidthRatio	= 0.8f;
	/** 是否需要实参分组 */
	private boolean			inGroup			= false;
	/** 分组范围 */
	private int				groupDistance	= 40;
	TipHelper				tipManager;
	private OnTipHelperListener	tipHelperListener;
	/**
	 * Maps a cluster key to the child position its marker view was added at.
	 */
	private Hashtable<String, Integer>	groupIndexes	= new Hashtable<String, Integer>();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Points are hit-tested against this rectangle in this view's own coordinates.
		mapBounds.left = 0;
		mapBounds.top = 0;
		mapBounds.right = w;
		mapBounds.bottom = h;
		// Example: width 1080 at ratio 0.8 gives 864, capped to 510; width 480 gives 384.
		maxTipWidth = (int) (w * maxWidthRatio);
		if (maxTipWidth > MAPTIP_MAX_WIDTH) {
			maxTipWidth = MAPTIP_MAX_WIDTH;
		}
	}

	/**
	 * Press handling in three steps: the shown tip if it can take presses, then the last selected
	 * marker, then the rest from the last child to the first. The return value says whether the
	 * press was consumed.
	 */
	final boolean dispatchPress(int action, MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		int size = getChildCount();
		if (size == 0) {
			return false;
		}
		boolean hit = false;
		if (tipShowing && tipView instanceof TipPressable) {
			TipLayoutParams lp = (TipLayoutParams) tipView.getLayoutParams();
			GeoPoint pos = adapter.getPlotPoint(lp.index);
			TipHelper.TipCluster cluster = null;
			if (lp.isGroup) {
				cluster = tipManager.getClusterByKey(lp.groupKey);
				if (cluster != null) {
					pos = cluster.getCenter();
				}
			}
			// A group tip whose cluster is gone, or a tip anchored off-screen, skips tip handling.
			if ((!lp.isGroup || cluster != null) && isPointInBounds(pos)) {
				if (action == MotionEvent.ACTION_DOWN) {
					Point pt = new Point();
					mapView.getProjection().toPixels(pos, pt);
					TipOverlayItem oi = tipOverlay.getItem(lp.overlayIndex);
					int x = pt.x - (tipView.getMeasuredWidth() / 2);
					int y = pt.y - tipView.getMeasuredHeight();
					if (!adapter.isTipReplace(lp.index)) {
						y -= oi.getView().getMeasuredHeight();
					}
					TipPressable h = (TipPressable) tipView;
					int hitTest = h.onPressedEvent(event, x, y);
					switch (hitTest) {
					// Result 0 repaints the tip bitmap from its view and counts as a hit; result 1
					// counts as a hit without repainting.
					case 0:
						renderTipToAnnotation(tipView, tipItem);
						hit = true;
						break;
					case 1:
						hit = true;
						break;
					default:
						break;
					}
				} else if (action == MotionEvent.ACTION_UP || action == 9) {
					TipPressable h = (TipPressable) tipView;
					int hitTest = h.onCanclePressed(action);
					switch (hitTest) {
					case 0:
						renderTipToAnnotation(tipView, tipItem);
						hit = true;
						break;
					case 1:
						hit = true;
						break;
					default:
						break;
					}
				}
			}
		}
		if (!hit) {
			// 如果子窗口是上次命中的,则把窗口优先处理
			if (selectedIndex != -1) {
				TipOverlayItem oi = tipOverlay.getItem(selectedIndex);
				View child = oi.getView();
				TipLayoutParams lp = (TipLayoutParams) child.getLayoutParams();
				if ((!tipShowing || !adapter.isTipReplace(lp.index))
						&& handlePress(child, action, event, lp.index, size)) {
					return true;
				}
			}
			// Children added later are tried first.
			for (int zLevel = size - 1; zLevel >= 0; zLevel--) {
				View child = getChildAt(zLevel);
				TipLayoutParams lp = (TipLayoutParams) child.getLayoutParams();
				// The selected marker was already tried above.
				if (lp.overlayIndex == selectedIndex) {
					continue;
				}
				hit = handlePress(child, action, event, lp.index, size);
				if (hit) {
					if (selectedIndex != -1) {
						TipOverlayItem oi = tipOverlay.getItem(selectedIndex);
						// The previous selection's item is put back with its own overlay index as
						// its z level before the new one is recorded.
						tipOverlay.replaceItem(selectedIndex, oi.getBitmap(), selectedIndex);
						mapView.postInvalidate();
					}
					// Pressing another marker closes any open tip.
					hideTip();
					selectedIndex = lp.overlayIndex;
					break;
				}
			}
		}
		return hit;
	}

	private boolean isPointInBounds(GeoPoint pos) {
		Point pt = new Point();
		mapView.getProjection().toPixels(pos, pt);
		return mapBounds.contains(pt.x, pt.y);
	}

	/**
	 * Presses are forwarded only to views that take presses and whose anchor point is on screen.
	 * zLevel receives the caller's child count and becomes the pressed item's z level when it is
	 * re-registered.
	 */
	private boolean handlePress(View child, int action, MotionEvent event, int index, int zLevel) {
		boolean hit = false;
		if (child instanceof TipPressable) {
			TipLayoutParams lp = (TipLayoutParams) child.getLayoutParams();
			GeoPoint pos = adapter.getPlotPoint(index);
			if (inGroup) {
				// In group mode the cluster's point replaces the data point when the helper has
				// one for this key.
				GeoPoint clusterPoint = tipManager.getClusterPoint(lp.groupKey);
				if (clusterPoint != null) {
					pos = clusterPoint;
				}
			}
			if (!isPointInBounds(pos)) {
				return false;
			}
			if (action == MotionEvent.ACTION_DOWN) {
				Point pt = new Point();
				mapView.getProjection().toPixels(pos, pt);
				int x = pt.x - (child.getMeasuredWidth() / 2);
				int y = pt.y - child.getMeasuredHeight();
				TipPressable h = (TipPressable) child;
				int hitTest = h.onPressedEvent(event, x, y);
				switch (hitTest) {
				case 0:
					renderTipAtIndex(child, lp.overlayIndex, zLevel);
					hit = true;
					break;
				case 1:
					TipOverlayItem oi = tipOverlay.getItem(lp.overlayIndex);
					// The item is re-registered only when its z level differs, so repeated presses
					// on one marker do not rebuild it.
					if (oi.getAnnot().zLevel != zLevel) {
						tipOverlay.replaceItem(lp.overlayIndex, oi.getBitmap(), zLevel);
						mapView.postInvalidate();
					}
					hit = true;
					break;
				default:
					hit = false;
					break;
				}
			} else if (action == MotionEvent.ACTION_UP || action == 9) {
				TipPressable h = (TipPressable) child;
				int hitTest = h.onCanclePressed(action);
				switch (hitTest) {
				case 0:
					renderTipAtIndex(child, lp.overlayIndex, zLevel);
					hit = true;
					break;
				case 1:
					hit = true;
					break;
				default:
					break;
				}
			}
		}
		return hit;
	}

	private Rect					childRect		= new Rect();

	private Rect					mapBounds		= new Rect();

	private int						selectedIndex	= -1;

	/**
	 * Paints the view into the item's own bitmap and sets it as the annotation's icon, keeping the
	 * same pivot.
	 */
	private void renderTipToAnnotation(View child, TipOverlayItem item) {
		Canvas c = new Canvas(item.getBitmap());
		Rect r = new Rect(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		Paint p = new Paint();
		// DST_OUT with an opaque fill erases the destination, so the view's rectangle is cleared
		// to transparent before the view is drawn over it.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL);
		c.drawRect(r, p);
		child.draw(c);
		GLCustomAnnotation ann = (GLCustomAnnotation) item.getAnnot();
		ann.setIcon(item.getBitmap(), ann.pivot);
		mapView.postInvalidate();
	}

	/**
	 * Same repaint as above, except the item is handed back to the overlay with the given z level
	 * instead of swapping the icon in place.
	 */
	private void renderTipAtIndex(View child, int index, int zLevel) {
		TipOverlayItem item = tipOverlay.getItem(index);
		Canvas c = new Canvas(item.getBitmap());
		Rect r = new Rect(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL);
		c.drawRect(r, p);
		child.draw(c);
		tipOverlay.replaceItem(index, item.getBitmap(), zLevel);
		mapView.postInvalidate();
	}

	/**
	 * Needs tipOverlay and tipManager from setMapView, and an adapter whenever items exist,
	 * because each view is recycled through it.
	 */
	public void clear() {
		removeAllViews();
		tipManager.clearCommitted();
		selectedIndex = -1;
		hideTip();
		groupIndexes.clear();
		int size = tipOverlay.size();
		for (int index = 0; index < size; index++) {
			TipOverlayItem oi = tipOverlay.getItem(index);
			// Each item is removed both from the overlay's handle set and from the global
			// annotation manager, keyed by its handle object's string form.
			tipOverlay.removeHandle(oi.getAnnot().handleObject + "");
			GLOverlayManager.removeAnnotation(oi.getAnnot());
			adapter.recycle(oi.getView());
			oi.releaseBitmap();
		}
		tipOverlay.clearItems();
	}

	public void destroy() {
		clear();
		// After destroy the overlay is gone, so this view cannot be used again until setMapView
		// runs once more.
		mapView.getOverlays().remove(tipOverlay);
		tipOverlay = null;
	}

	/**
	 * Rebuilds one marker's bitmap from fresh adapter data when the adapter asks for it. In group
	 * mode the data index is mapped to its cluster's overlay position and the group view is
	 * rebound with the cluster's indices.
	 */
	public void refreshItem(int index) {
		if (adapter.isRefresh(index)) {
			int overlayIndex;
			if (inGroup) {
				String key = tipManager.getKeyForIndex(index);
				if (key == null || !groupIndexes.containsKey(key)) {
					return;
				}
				overlayIndex = groupIndexes.get(key);
			} else {
				overlayIndex = index;
			}
			TipOverlayItem oi = tipOverlay.getItem(overlayIndex);
			// A marker whose annotation is not registered, such as one hidden behind a replacing
			// tip, is not redrawn, and the adapter is told so with false.
			if (!tipOverlay.containsHandle(oi.getAnnot().handleObject + "")) {
				adapter.canNotRefresh(index, false);
				return;
			}
			View v = oi.getView();
			TipLayoutParams lp = (TipLayoutParams) v.getLayoutParams();
			// The bookkeeping fields are saved before rebinding and written back after, so they
			// survive even if the adapter sets new layout params on the view.
			int vIndex = lp.index;
			String key2 = lp.groupKey;
			int overlayIndex2 = lp.overlayIndex;
			boolean isGroup = lp.isGroup;
			if (lp.isGroup) {
				TipHelper.TipCluster cluster = tipManager.getClusterByKey(lp.groupKey);
				if (cluster == null) {
					return;
				}
				ArrayList<Integer> keys = cluster.getIndices();
				if (keys == null) {
					return;
				}
				adapter.getGroupView(keys, v, this);
			} else {
				adapter.getView(index, v, this);
			}
			TipLayoutParams lp2 = (TipLayoutParams) v.getLayoutParams();
			lp2.index = vIndex;
			lp2.groupKey = key2;
			lp2.overlayIndex = overlayIndex2;
			lp2.isGroup = isGroup;
			renderTipAtIndex(v, overlayIndex, oi.getAnnot().zLevel);
			// true tells the adapter the refresh was drawn.
			adapter.canNotRefresh(index, true);
		}
	}

	/**
	 * 调整地图,把窗口完整的显示在视图内
	 */
	private void moveMapToTip(int index) {
		// Pans the map only when the adapter asks for it and the tip spills past the left, right
		// or top edge.
		if (adapter.isTipFitToWindow(index)) {
			int dx, dy;
			dx = 0;
			dy = 0;
			TipLayoutParams lp = (TipLayoutParams) tipView.getLayoutParams();
			GeoPoint pos = adapter.getPlotPoint(index);
			if (lp.isGroup) {
				TipHelper.TipCluster cluster = tipManager.getClusterByKey(lp.groupKey);
				if (cluster != null) {
					pos = cluster.getCenter();
				}
			}
			TipOverlayItem oi = tipOverlay.getItem(lp.overlayIndex);
			Point pt = new Point();
			mapView.getProjection().toPixels(pos, pt);
			int tipWidth = tipView.getMeasuredWidth();
			int anchorX = tipWidth / 2;
			int tipHeight = tipView.getMeasuredHeight();
			if (!adapter.isTipReplace(lp.index)) {
				pt.y -= oi.getView().getMeasuredHeight();
			}
			int dh = mapView.getMapWidth() / 2;
			int dv = mapView.getMapHeight() / 2;
			if (pt.x - anchorX < 0) {
				// Example: anchor at x 50 with a 200-wide tip gives anchorX 100 and dx -50, so the
				// new centre is taken 50 pixels left of the current one.
				dx = pt.x - anchorX;
			} else if (pt.x + anchorX > getWidth()) {
				dx = pt.x + anchorX - getWidth();
			}
			// Only the top edge is checked vertically, since the tip always sits above its anchor.
			if (pt.y - tipHeight < 0) {
				dy = pt.y - tipHeight;
			}
			if (dx != 0 || dy != 0) {
				// The screen point half the map size plus the overflow becomes the new centre,
				// which moves the tip by exactly the overflow.
				final GeoPoint mapCenter = mapView.getProjection().fromPixels(dh + dx, dv + dy);
				mapView.getController().animateTo(mapCenter);
			}
		}
	}

	private TipOverlayItem	tipItem;
	private boolean			tipShowing			= false;
	private View			tipView;
	private TipOverlay		tipOverlay;
	private AdapterView.OnItemClickListener	itemClickListener;
	MMapTipViewAdapter		adapter;
	private int				parentWidthSpec;
	/**
	 * Data index of the shown tip, or -1 when none is shown.
	 */
	private int				tipIndex			= -1;

	public void showTip(int index) {
		// Pressing the index that is already shown only re-pans the map.
		if (tipShowing && tipIndex == index) {
			moveMapToTip(index);
		} else if (createTip(index)) {
			tipShowing = true;
			tipIndex = index;
			moveMapToTip(index);
		}
	}

	/**
	 * Rebuilds the shown tip from the adapter for the given index without changing the shown
	 * state.
	 */
	public void refreshTip(int index) {
		if (tipShowing) {
			createTip(index);
		}
	}

	/**
	 * Builds the pop-up for a data index, reusing the previous tip view as convertView and its
	 * bitmap when the size is unchanged. Returns false when the cluster or its marker cannot be
	 * found or the adapter gives no view.
	 */
	private boolean createTip(int index) {
		boolean success = false;
		int oldWidth = -1;
		int oldHeight = -1;
		// The old tip's size is remembered so the bitmap can be reused; its annotation is removed
		// once the new tip view is obtained.
		if (tipView != null) {
			oldWidth = tipView.getMeasuredWidth();
			oldHeight = tipView.getMeasuredHeight();
		}
		GeoPoint pos = adapter.getPlotPoint(index);
		int overlayIndex;
		if (inGroup) {
			TipHelper.TipCluster cluster = tipManager.getClusterAt(index);
			if (cluster == null) {
				return false;
			}
			String key = cluster.getKey();
			if (groupIndexes.containsKey(key)) {
				overlayIndex = groupIndexes.get(key);
			} else {
				overlayIndex = -1;
			}
			if (overlayIndex == -1) {
				return false;
			}
			// groupIndexes stores child positions, so the cluster's marker view is looked up among
			// the children.
			View v = getChildAt(overlayIndex);
			TipLayoutParams lp = (TipLayoutParams) v.getLayoutParams();
			if (lp.isGroup) {
				ArrayList<Integer> keys = cluster.getIndices();
				if (keys == null) {
					return false;
				}
				GeoPoint clusterPoint = cluster.getCenter();
				if (clusterPoint != null) {
					pos = clusterPoint;
				}
				tipView = adapter.getGroupTipView(keys, tipView, this);
			} else {
				tipView = adapter.getTipView(index, tipView, this);
			}
		} else {
			tipView = adapter.getTipView(index, tipView, this);
			overlayIndex = index;
		}
		if (tipItem != null) {
			tipOverlay.removeHandle(tipItem.getAnnot().handleObject + "");
			GLOverlayManager.removeAnnotation(tipItem.getAnnot());
		}
		if (tipView != null) {
			success = true;
			if (tipView instanceof MTipLinearLayout) {
				((MTipLinearLayout) tipView).setTipClickListener(new TipClickListener(index));
			} else {
				tipView.setOnClickListener(new TipClickListener(index));
			}
			addView(tipView);
			TipLayoutParams lp = (TipLayoutParams) tipView.getLayoutParams();
			lp.index = index;
			measureView(tipView);
			int w = tipView.getMeasuredWidth();
			int h = tipView.getMeasuredHeight();
			if (w > maxTipWidth) {
				lp.width = maxTipWidth;
				tipView.setLayoutParams(lp);
				measureView(tipView);
				w = tipView.getMeasuredWidth();
				h = tipView.getMeasuredHeight();
			}
			tipView.layout(0, 0, w, h);
			Bitmap b;
			Canvas c;
			// Same size lets the old bitmap be wiped with DST_OUT and redrawn; any other size
			// frees it and allocates a new one.
			if (oldWidth == w && oldHeight == h) {
				b = tipItem.getBitmap();
				c = new Canvas(b);
				Rect r = new Rect(0, 0, tipView.getMeasuredWidth(), tipView.getMeasuredHeight());
				Paint p = new Paint();
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				p.setColor(Color.BLACK);
				p.setStyle(Paint.Style.FILL);
				c.drawRect(r, p);
			} else {
				if (tipItem != null) {
					tipItem.releaseBitmap();
				}
				b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				c = new Canvas(b);
			}
			tipView.draw(c);
			// The view was added only so it could be measured and drawn; after drawing, only the
			// bitmap stays on the map.
			removeView(tipView);
			TipOverlayItem oi = tipOverlay.getItem(overlayIndex);
			View v = oi.getView();
			TipLayoutParams lp2 = (TipLayoutParams) v.getLayoutParams();
			// The marker's cluster key, overlay index and group flag are copied onto the tip so
			// press and refresh code treat it as belonging to that marker.
			lp.groupKey = lp2.groupKey;
			lp.overlayIndex = lp2.overlayIndex;
			lp.isGroup = lp2.isGroup;
			PointF pivot = null;
			// A replacing tip removes the marker's annotation while it is shown; replaceAnnotation
			// puts back a new one.
			if (adapter.isTipReplace(index)) {
				tipOverlay.removeHandle(oi.getAnnot().handleObject + "");
				GLOverlayManager.removeAnnotation(oi.getAnnot());
			} else {
				// The pivot sits below the tip's bottom by the marker's height. Example: marker 50
				// high under a 100-high tip gives pivot y 1.5, so the tip rests on top of the
				// marker.
				pivot = new PointF(0.5f, 1f + (float)v.getMeasuredHeight() / tipView.getMeasuredHeight());
			}
			// The z level is the child count plus 10, above the positions used for markers.
			tipItem = new TipOverlayItem(pos, getChildCount() + 10, pivot, b);
			tipItem.setView(tipView);
			tipOverlay.addHandle(tipItem.getAnnot().handleObject + "");
			GLOverlayManager.addAnnotation(tipItem.getAnnot());
		}
		return success;
	}

	/**
	 * Closes the tip, first re-adding a fresh annotation for the marker's bitmap when the tip had
	 * replaced it.
	 */
	final void replaceAnnotation() {
		if (tipShowing) {
			TipLayoutParams lp = (TipLayoutParams) tipView.getLayoutParams();
			if (adapter.isTipReplace(lp.index)) {
				TipOverlayItem oi = tipOverlay.getItem(lp.overlayIndex);
				GLCustomAnnotation ga = new GLCustomAnnotation(oi.getAnnot().zLevel, oi.getAnnot()
						.getPosition(), null, oi.getBitmap());
				oi.setAnnot(ga);
				tipOverlay.addHandle(ga.handleObject + "");
				GLOverlayManager.addAnnotation(oi.getAnnot());
			}
			hideTip();
		}
	}

	/**
	 * Releases the tip's annotation, view and bitmap and resets the shown index; a no-op when no
	 * tip is shown.
	 */
	public void hideTip() {
		if (tipShowing) {
			tipShowing = false;
			tipOverlay.removeHandle(tipItem.getAnnot().handleObject + "");
			GLOverlayManager.removeAnnotation(tipItem.getAnnot());
			adapter.recycle(tipView);
			tipItem.releaseBitmap();
			tipItem = null;
			tipView = null;
			tipIndex = -1;
		}
	}

	private void measureView(View child) {
		TipLayoutParams lp = (TipLayoutParams) child.getLayoutParams();
		// Width follows the stored parent spec and the child's own width, so a width capped at
		// maxTipWidth is honoured.
		int childWidthSpec = getChildMeasureSpec(parentWidthSpec, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		// Only a fixed positive height is exact; WRAP_CONTENT and MATCH_PARENT are both measured
		// without a height limit.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		itemClickListener = l;
	}

	public void setOnTipHelperListener(OnTipHelperListener listener) {
		tipHelperListener = listener;
	}

	@Override
	protected TipLayoutParams generateDefaultLayoutParams() {
		return new TipLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false for other params makes addView convert them via
		// generateLayoutParams(LayoutParams), which keeps the TipLayoutParams casts valid.
		return p instanceof TipLayoutParams;
	}

	@Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new TipLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new TipLayoutParams(p);
	}
}
