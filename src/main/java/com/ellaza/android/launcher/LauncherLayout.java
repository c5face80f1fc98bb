/*
 * Arranges LauncherCell children in a grid that the user can reorder by dragging, and removes,
 * appends or prepends cells with sliding animations. Each slot's pixel position comes from its
 * index as column*(cellWidth+columnGap) and row*(cellHeight+rowGap). positionMap translates slot
 * numbers to child indexes, so slots can change order while the children keep their add order. A
 * drag starts in startDrag (directly, or through enterEditMode or insertItemAt), continues with
 * moveDrag for each move event, and ends with dropItem and endDrag. Moves become MoveAnimation
 * lists that dispatchDraw steps on every frame by calling layout on children, invalidating until
 * no animation produces a frame.
 */
package com.ellaza.android.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class LauncherLayout extends ViewGroup {
	private int maxItems = 8; // maximum number of grid slots checked while dragging
	private int columns = 2;
	private int cellHeight;
	private int cellWidth;
	private int rowGap = 15;
	private int columnGap = 15;
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * Maps slot number to child index. Most methods expect keys 0..childCount-1 to be present.
	 */
	private Hashtable<Integer, Integer> positionMap = new Hashtable<Integer, Integer>();
	/**
	 * Guards the one-time initial layout in onSizeChanged.
	 */
	private boolean laidOut = false;
	private boolean dragging = false;
	/**
	 * Slot of the dragged item, while dragChild holds its child index. moveDrag and shiftItems
	 * change dragIndex as the item takes new slots, but dragChild stays fixed.
	 */
	private int dragIndex;
	private int lastX;
	private int lastY;
	/**
	 * Pixel position of the slot the dragged item currently owns. shiftItems walks it from slot to
	 * slot, and dropItem animates the item back to it.
	 */
	private int startLeft;
	private int startTop;
	/**
	 * Set when a shift or drop animation starts and cleared by dispatchDraw once all animations
	 * end. While it is set, moveDrag looks for no new target slot, so only one shift runs at a
	 * time.
	 */
	private boolean animating = false;
	private ArrayList<MoveAnimation> animations = new ArrayList<MoveAnimation>();
	private int widthSpec;
	/**
	 * Set by endDrag while animations are still running; dispatchDraw then calls endDrag with
	 * pendingFlag once they finish.
	 */
	private boolean pendingSync = false;
	private boolean pendingFlag = false;
	private int dragChild;
	private boolean editing = false;
	
	private LauncherLayout(Context context, AttributeSet set, int style) {
		super(context, set, android.R.attr.mapViewStyle);
		setWillNotDraw(false);
		super.setPadding(0, 0, 0, 0);
		setLongClickable(false);
	}

	public LauncherLayout(Context context) {
		this(context, null, android.R.attr.mapViewStyle);
	}

	/**
	 * Takes effect on the next slot computation; cells already placed stay where they are.
	 * rowHeight and columnWidth become the gaps between rows and columns, not the cell sizes.
	 */
	final void setGridMetrics(int columns, int maxItems, int cellWidth, int cellHeight, int rowHeight, int columnWidth) {
		this.maxItems = maxItems;
		this.columns = columns;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.rowGap = rowHeight;
		this.columnGap = columnWidth;
	}
	
	public final void setOffsets(int left, int top) {
		offsetX = left;
		offsetY = top;
	}

	/**
	 * The view returned by adapter.getView is not used, so only changes made to the passed view
	 * show up; each cell is then re-laid out and redrawn.
	 */
	final void refreshViews(MLauncherAdapter adapter) {
		int childCount = getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			LauncherCell cell = (LauncherCell)getChildAt(i);
			View item = cell.getChildAt(0);
			
			adapter.getView(cell.getKey(), item, this);
			cell.requestLayout();
			cell.invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Kept so layoutChildren can hand the parent's width constraint to each cell through
		// applyWidthSpec.
		widthSpec = widthMeasureSpec;
		
		int childCount = getChildCount();
	
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams p = child.getLayoutParams();
			
			int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, p.width);
			// Height stays unconstrained unless the child's layout params give a positive fixed
			// height, which layoutChildren sets to cellHeight.
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			
			if (p.height > 0)
				heightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
	
			child.measure(widthSpec, heightSpec);
		}
	}
	@Override
	public void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Only the first size change lays out children; later resizes leave the positions set by
		// drags and animations untouched.
		if (laidOut == false) {
			laidOut = true;
			layoutChildren();
		}
	}
	
	final void layoutChildren() {
		int childCount = getChildCount();
        int left = 0;
        int top = 0;
        int itemNum = 0;
        
		// Visible children fill slots in child order, so the placement counter advances only for
		// children that are not GONE. GONE children get no position but still get an identity map
		// entry. In edit mode the dragged index is skipped entirely.
		for (int i = 0; i < childCount; i++) {
			if (editing && i == dragIndex)
				continue;
		
        	View item = getChildAt(i);
        	
        	if (item.getVisibility() != View.GONE) {
	    		LayoutParams p = item.getLayoutParams();
	            p.height = cellHeight;
	            p.width = cellWidth;
	            item.setLayoutParams(p);
	            ((LauncherCell)item).applyWidthSpec(widthSpec);
	            
	            item.layout(left, top, left + cellWidth, top + cellHeight);
	
	            itemNum++;
	            // Position of the next slot. With columns 2, cellWidth 100, cellHeight 120 and
	            // both gaps 15, itemNum 3 gives left 1*100+1*15=115 and top 1*120+1*15=135.
	            left = (itemNum % columns * cellWidth) + (itemNum % columns * columnGap);
	            top = (itemNum / columns * cellHeight) + (itemNum / columns * rowGap);
        	}
            
            positionMap.put(i, i);
        }
	}

    final ArrayList<MLauncherSortItem> getSortItems() {
   	 	int childCount = getChildCount();
        ArrayList<MLauncherSortItem> items = new ArrayList<MLauncherSortItem>();

        // Walks slots in order, so the list follows grid order rather than child order; slots
        // missing from the map are skipped.
        for (int i = 0; i < childCount; i++) {
       		if (positionMap.containsKey(i)) {
       			LauncherCell cell = (LauncherCell)getChildAt(positionMap.get(i));
       			MLauncherSortItem item = new MLauncherSortItem();

       			item.mKey = cell.getKey();
       			item.mPos = cell.getPosition();
       			items.add(item);
       		}
        }
        
        return items;
    }
    
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	// We do our own layout in onSizeChanged since we have to manage the layout of our children
	}
	
	/**
	 * index is a slot number. The child's current pixel position is recorded as the home position
	 * that shifted items and the final drop aim at.
	 */
	private void startDrag(int index, int initialX, int initialY) {
		lastX = initialX;
		lastY = initialY;
		dragIndex = index;
		dragChild = positionMap.get(dragIndex);
		dragging = true;
		
		// Cache some dragging info here...
		View view = getChildAt(dragChild);
		
		startLeft = view.getLeft();
		startTop = view.getTop();
	}

    /**
     * One child's start and end positions for a MoveAnimation; childIndex is a child index, not a
     * slot.
     */
    private class MoveInfo {
    	public float fromX;
    	public float toX;
    	public float fromY;
    	public float toY;
    	public int childIndex;
    }

    private class AnimFrame {
    	public float posX;
    	public float posY;
    	public int childIndex;
    }

	/**
	 * Moves a set of children linearly from their from positions to their to positions over
	 * duration milliseconds, timed from the first drawing time it receives.
	 */
	private class MoveAnimation {
		private LauncherLayout owner = LauncherLayout.this;
		private ArrayList<MoveInfo> moves;
		private long duration = 500;
		private long startTime = -1;
		private boolean finished = true;
		
		public MoveAnimation(ArrayList<MoveInfo> moves) {
			this.moves = moves;
		}

		public final void setDuration(long duration) {
			this.duration = 250;
		}
		
		public final void start() {
			startTime = -1;
			finished = false;
		}
		
		public final boolean isFinished() {
			return finished;
		}
		
		/**
		 * Appends one AnimFrame per move and returns true, or returns false once finished.
		 * Example: with duration 250, 100 ms after the first call advance is 0.4, so a move from x
		 * 0 to 115 gives posX 46. Once elapsed time reaches duration, the exact targets are
		 * emitted and finished is set, so the caller still gets true for that last frame.
		 */
		public final boolean fillFrames(long drawingTime, ArrayList<AnimFrame> frames) {
			
			if (finished)
				return false;
			
			// The first call fixes the time origin, so timing starts at the first frame drawn
			// after start.
			if (startTime == -1)
				startTime = drawingTime;

			float advance = (float)(drawingTime - startTime) / duration;
			boolean end = advance >= 1.0f;
			
			advance = Math.max(Math.min(advance, 1.0f), 0.0f);
			
			if (end) {
				// Fill in final frames here (no interpolation...)
				int moveCount = moves.size();

				for (int i = 0; i < moveCount; i++) {
					MoveInfo move = moves.get(i);
					AnimFrame frame = owner.new AnimFrame();
					
					frame.posX = move.toX;
					frame.posY = move.toY;
					
					frame.childIndex = move.childIndex;
					
					frames.add(frame);
				}
				
				finished = true;
			} else {
				// Fill in interpolated frames here...
				if (advance >= 0.0f && advance <= 1.0f) {
					int moveCount = moves.size();
					
					for (int i = 0; i < moveCount; i++) {
						MoveInfo move = moves.get(i);
						float deltaX = move.toX - move.fromX;
						float deltaY = move.toY - move.fromY;
						AnimFrame frame = owner.new AnimFrame();
	
						frame.posX = (deltaX * advance) + move.fromX;
						frame.posY = (deltaY * advance) + move.fromY;
						
						frame.childIndex = move.childIndex;
						
						frames.add(frame);
					}
				}
			}
			
			return true;
		}
	}
	
	/**
	 * The cell goes into the next slot's grid position before startDrag, so startDrag records that
	 * slot as the home position rather than the touch point. Only then is the cell centred on the
	 * touch point.
	 */
	final void insertItemAt(LauncherCell cell, int x, int y) {
		int itemNum = getChildCount();
		
		addView(cell);
        int left = (itemNum % columns * cellWidth) + (itemNum % columns * columnGap);
        int top = (itemNum / columns * cellHeight) + (itemNum / columns * rowGap);

		cell.layout(left, top, left + cellWidth, top + cellHeight);

		// The first column gets a horizontal offset and the other columns a vertical one; the same
		// rule is repeated wherever a cell gains a slot.
		if (itemNum % columns == 0)
			cell.setOffset(offsetX, 0);
		else
			cell.setOffset(0, offsetY);

		positionMap.put(itemNum, itemNum);
		
		startDrag(itemNum, x, y);
		cell.layout(x-cellWidth/2, y-cellHeight/2, x-cellWidth/2+cellWidth, y-cellHeight/2+cellHeight);
	}
	
	final Point getLastTouchPoint() {
		return new Point(lastX, lastY);
	}
	
	/**
	 * Moves the dragged child by the pointer delta. If no animation is running, it checks slots 0
	 * to maxItems-1 for one whose central area holds the pointer, and the first hit becomes the
	 * target passed to shiftItems.
	 */
	final void moveDrag(MotionEvent event) {
		int childCount = getChildCount();
		
		// Stops when dragChild no longer names an existing child.
		if (dragChild >= childCount)
			return;
		
		int mapCount = maxItems;
		int x = (int)event.getX();
		int y = (int)event.getY();
		int deltaX = lastX - x;
		int deltaY = lastY - y;
		
		lastX = x;
		lastY = y;
		
		View view = getChildAt(dragChild);
		int left = view.getLeft() - deltaX;
		int top = view.getTop() - deltaY;
		
		view.layout(left, top, left + cellWidth, top + cellHeight);
		
		int target = -1;
		
		if (animating == false) {
	        for (int i = 0; i < mapCount; i++) {
	        	if (i == dragIndex)
	        		continue;

	        	int actual = i;
	        	
	        	// Slots with a child use that child's current position. Slots beyond the last
	        	// child use the computed grid position and count as the last slot, but only while
	        	// the dragged slot lies before them.
	        	if (i < childCount) {
		        	view = getChildAt(positionMap.get(i));
		        	
		        	left = view.getLeft();
		        	top = view.getTop();
	        	} else {
	        		if (dragIndex >= i)
	        			break;

	        		left = ((i % columns) * cellWidth) + ((i % columns) * columnGap);
		            top = ((i / columns) * cellHeight) + ((i / columns) * rowGap);
	        		actual = childCount - 1;
	        	}
	        	
	        	// The hot zone is the cell inset by a quarter on each side. For left 115 and
	        	// cellWidth 100 it spans x 140 to 190, so the pointer must reach the middle half
	        	// of a cell before items shift.
	        	Rect rect = new Rect();

	        	rect.left += (cellWidth / 4) + left;
	        	rect.right = left + cellWidth - (cellWidth / 4) + rect.right;
	        	rect.top += (cellHeight / 4) + top;
	        	rect.bottom = top + cellHeight - (cellHeight / 4) + rect.bottom;

	        	if (rect.contains(x, y)) {
	        		target = actual;
	        		break;
	        	}
	        }
		}
		
		if (target != -1) {
			animating = true;
			shiftItems(target, false);
		}
	}

	/**
	 * Checks each cell's remove button in child order; the first hit removes that child by child
	 * index, with animation.
	 */
	final boolean handleTap(int x, int y) {
		int itemCount = getChildCount();
		
		if (itemCount == 0)
			return false;
		
        for (int i = 0; i < itemCount; i++) {
        	LauncherCell cell = (LauncherCell)getChildAt(i);
        	
        	if (cell.hitsRemoveButton(x, y)) {
        		moveItem(i, false, true);
        		invalidate();
        		return true;
        	}
        }
        
        invalidate();
        return false;
	}

	private void startAnimation(ArrayList<MoveInfo> moves) {
		MoveAnimation anim = new MoveAnimation(moves);

		anim.setDuration(250);
		anim.start();
		animations.add(anim);

		invalidate();
	}
	
	final LauncherCell getDraggingItem() {
		return (LauncherCell)getChildAt(dragChild);
	}
	
	final boolean hasAnimations() {
		return animations.size() == 0 ? false : true;
	}

	/**
	 * While animations run, the call is deferred, and dispatchDraw repeats it with the stored flag
	 * after the last one ends. Otherwise dragChild goes to moveItem, which removes it from the
	 * grid and slides the rest.
	 */
	final void endDrag(boolean moved) {
		if (animations.size() > 0) {
			pendingFlag = moved;
			pendingSync = true;
		} else {
			dragging = false;
			moveItem(dragChild, moved, true);
		}
	}
	
	/**
	 * Expects at least one child, since slot 0 must be mapped.
	 */
	final LauncherCell getFirstItem() {
		return (LauncherCell)getChildAt(positionMap.get(0));
	}
	
	final int getFirstIndex() {
		return positionMap.get(0);
	}

	final LauncherCell getLastItem() {
		int count = getChildCount();
		return (LauncherCell)getChildAt(positionMap.get(count - 1));
	}
	
	final int getLastIndex() {
		int count = getChildCount();
		return positionMap.get(count - 1);
	}
	
	/**
	 * index is a child index. The first pass lowers child indexes above index by one to match
	 * removeViewAt and finds the slot holding index. The second pass drops that slot and moves
	 * higher slots down by one. Example: map {0:0,1:2,2:1} with index 2 gives removedIndex 1, and
	 * the map becomes {0:0,1:1}.
	 */
	final void moveItem(int index, boolean moved, boolean animated) {
		Hashtable<Integer, Integer> replacement = new Hashtable<Integer, Integer>();
		int removedIndex = Integer.MAX_VALUE;

		for (int i : positionMap.keySet()) {
       		int childPos = positionMap.get(i);
       		
       		if (childPos == index)
       			removedIndex = i;
       		
       		if (childPos > index)
       			childPos--;
       		
       		replacement.put(i, childPos);
		}
		
		positionMap.clear();
		
		for (int i : replacement.keySet()) {
       		int childPos = replacement.get(i);
       		
       		if (i != removedIndex) {
	       		if (i > removedIndex)
	       			i--;
       			positionMap.put(i, childPos);
       		}
		}
		
		// If no slot held index, removedIndex stays Integer.MAX_VALUE, no key matches it, and
		// nothing is removed or animated.
		if (replacement.containsKey(removedIndex)) {
			int childIndex = replacement.get(removedIndex);
			
			// The removed slot kept its child index unchanged, so this equals index.
			if (childIndex < getChildCount()) {
				removeViewAt(childIndex);
				
				if (animated == false) {
					layoutAllItems();
					return;
				}
			}
			
		    // The removed slot's grid position becomes the first destination in shiftItems' chain.
		    // Without moved, dragIndex sits one below the removed slot, so every later slot slides
		    // back one position up to childCount-1. With moved, the chain runs from the removed
		    // slot toward slot 0. Passing true keeps shiftItems from rewriting the already
		    // renumbered map.
		    startLeft = ((removedIndex % columns) * cellWidth) + ((removedIndex % columns) * columnGap);
	        startTop = ((removedIndex / columns) * cellHeight) + ((removedIndex / columns) * rowGap);
	        animating = true;
	        dragIndex = moved ? removedIndex : (removedIndex - 1);

	        shiftItems(moved ? 0 : (getChildCount() - 1), true);
		
	        invalidate();
		}
	}

    /**
     * Places each mapped child at its slot's grid position at once, without animation. Hashtable
     * order does not matter, since each entry is handled on its own.
     */
    private void layoutAllItems() {
        for (int i : positionMap.keySet()) {
       		int childPos = positionMap.get(i);
       		int left = ((i % columns) * cellWidth) + ((i % columns) * columnGap);
       		int top = ((i / columns) * cellHeight) + ((i / columns) * rowGap);
            LauncherCell cell = (LauncherCell)getChildAt(childPos);
        	
            cell.layout(left, top, left + cellWidth, top + cellHeight);
    		if (i % columns == 0)
    			cell.setOffset(offsetX, 0);
    		else
    			cell.setOffset(0, offsetY);
        }
    }
	
	/**
	 * Moves the items between dragIndex and index one slot toward dragIndex. Each item animates
	 * from its current position to startLeft/startTop, which then take that item's old position,
	 * forming a chain. Example: with dragIndex 4 and index 2, slot 3's child goes to the home
	 * position, then slot 2's child goes to slot 3's old spot. The dragged child then takes slot
	 * 2, and startLeft/startTop end at slot 2's old position for dropItem.
	 */
	private void shiftItems(int index, boolean removed) {
		// Shift the items between the dragged slot and index
		if (dragIndex > index) {
			int endIndex = removed ? 0 : positionMap.get(dragIndex);
	        ArrayList<MoveInfo> moveItems = new ArrayList<MoveInfo>();
	        
			for (int i = dragIndex - 1; i >= index; i--) {
	        	int childPos = positionMap.get(i);
	        	int actual = i; 
	        	
	        	// When reordering, each item's slot number moves with it, so it is written one
	        	// slot later.
	        	if (removed == false) {
		        	actual++;
		        	positionMap.put(actual, childPos);
	        	}
	        	
	    		LauncherCell cell = (LauncherCell)getChildAt(childPos);
	    		
	    		if (actual % columns == 0)
	    			cell.setOffset(offsetX, 0);
	    		else
	    			cell.setOffset(0, offsetY);
	    		
	    		int left = cell.getLeft();
	    		int top = cell.getTop();

	    		MoveInfo info = new MoveInfo();
	    		
	    		info.fromX = left;
	    		info.toX = startLeft;
	    		info.fromY = top;
	    		info.toY = startTop;
	    		info.childIndex = childPos;

	    		moveItems.add(info);
	    		
	    		startLeft = left;
	    		startTop = top;
	        }
			
			// The loop copied slot index's child up a slot, so the dragged child now overwrites
			// that entry.
			if (removed == false) {
				positionMap.put(index, endIndex);
				dragIndex = index;
			}

			startAnimation(moveItems);
		} else {
			// Mirror of the branch above: slots dragIndex+1..index each move one slot earlier.
			int endIndex = removed ? 0 : positionMap.get(dragIndex);
	        ArrayList<MoveInfo> moveItems = new ArrayList<MoveInfo>();
	        
			for (int i = dragIndex + 1; i <= index; i++) {
	        	int childPos = positionMap.get(i);
	        	int actual = i; 

	        	if (removed == false) {
	        		actual--;
		        	positionMap.put(actual, childPos);
	        	}
	        	
	    		LauncherCell cell = (LauncherCell)getChildAt(childPos);
	    		
		    	if (actual % columns == 0)
	    			cell.setOffset(offsetX, 0);
	    		else
	    			cell.setOffset(0, offsetY);
	    		
	    		int left = cell.getLeft();
	    		int top = cell.getTop();

	    		MoveInfo info = new MoveInfo();
	    		
	    		info.fromX = left;
	    		info.toX = startLeft;
	    		info.fromY = top;
	    		info.toY = startTop;
	    		info.childIndex = childPos;
	    		
	    		moveItems.add(info);
	    		
	    		startLeft = left;
	    		startTop = top;
	        }
			
			if (removed == false) {
				positionMap.put(index, endIndex);
				dragIndex = index;
			}

			startAnimation(moveItems);
		}
	}
	
	/**
	 * Finds the dragged child's slot by scanning map values and sets that column's offset. It then
	 * animates the child from where the pointer left it to startLeft/startTop, the slot it now
	 * owns. If no slot maps to dragChild, the offset is left unchanged.
	 */
	final void dropItem() {
		int slot;
		
		if (dragging == true) {
			LauncherCell cell = (LauncherCell)getChildAt(dragChild);

			slot = -1;

			for (Iterator<Integer> i = positionMap.keySet().iterator(); i.hasNext();) {
	        	int key = i.next();
	        	
	        	if (positionMap.get(key) == dragChild) {
	        		slot = key;
	        		break;
	        	}
	        }

			if (slot != -1) {
				if (slot % columns== 0)
					cell.setOffset(offsetX, 0);
				else
					cell.setOffset(0, offsetY);
			}
			
			ArrayList<MoveInfo> moveItems = new ArrayList<MoveInfo>();
    		int left = cell.getLeft();
    		int top = cell.getTop();

    		MoveInfo info = new MoveInfo();
    		
    		info.fromX = left;
    		info.toX = startLeft;
    		info.fromY = top;
    		info.toY = startTop;
    		info.childIndex = dragChild;

    		moveItems.add(info);
    		
        	animating = true;
    		startAnimation(moveItems);
    		
    		// Same 1.0-to-0.9 scale that enterEditMode gives cells when edit mode starts.
    		cell.animateScale(1.0f, 0.9f);

    		// Cleared after the animation is queued, so dispatchDraw goes back to drawing children
    		// in normal order.
    		dragging = false;
		}
	}

	final boolean isEditing() {
		return editing;
	}
	
	/**
	 * Walks slots 0..childCount-1, so every one of those slots must be mapped.
	 */
	final void exitEditMode() {
		editing = false;
		
        int childCount = getChildCount();
        
        for (int i = 0; i < childCount; i++) {
        	LauncherCell cell = (LauncherCell)getChildAt(positionMap.get(i));

        	cell.setEditing(editing);
    		cell.animateScale(0.9f, 1.0f);
        }
	}
	
	/**
	 * The dragging parameter shadows the field. On the first call the touched cell starts a drag
	 * and keeps its scale, while other cells scale from 1.0 to 0.9. When already editing, the
	 * touched cell starts a drag, scales from 0.9 to 1.0, and the loop stops. editing changes only
	 * after the loop, so the loop sees the earlier state.
	 */
	final void enterEditMode(int x, int y, boolean dragging) {
		int count = getChildCount();

        for (int i = 0; i < count; i++) {
        	LauncherCell cell = (LauncherCell)getChildAt(positionMap.get(i));

        	cell.setEditing(true);
        	if (!dragging && cell.containsPoint(x, y)) {
        		startDrag(i, x, y);
            	if (editing) {
            		cell.animateScale(0.9f, 1.0f);
            		break;
            	}
        	} else if (!editing) {
        		cell.animateScale(1.0f, 0.9f);
        	}
        }
		
		editing = true;
	}
	
	/**
	 * Adds the cell in the next free slot, mapped to its own child index; this assumes the used
	 * slots are exactly 0..childCount-1.
	 */
	final void appendItem(LauncherCell cell) {
		int itemNum = getChildCount();
		
		addView(cell);
        int left = (itemNum % columns * cellWidth) + (itemNum % columns * columnGap);
        int top = (itemNum / columns * cellHeight) + (itemNum / columns * rowGap);

		cell.layout(left, top, left + cellWidth, top + cellHeight);

		if (itemNum % columns == 0)
			cell.setOffset(offsetX, 0);
		else
			cell.setOffset(0, offsetY);
		
		positionMap.put(itemNum, itemNum);
	}
	
	/**
	 * The new view becomes the last child, at the old count. Every slot moves up by one, slot 0
	 * maps to the new child, and layoutAllItems places all cells at once.
	 */
	final void prependItem(LauncherCell cell) {
		int itemNum = getChildCount();
		
		addView(cell);
		cell.layout(0, 0, cellWidth, cellHeight);
		cell.setOffset(offsetX, 0);

		Hashtable<Integer, Integer> replacement = new Hashtable<Integer, Integer>();

		for (int i : positionMap.keySet()) {
       		int childPos = positionMap.get(i);
    			
       		replacement.put(i + 1, childPos);
		}
		
		positionMap = replacement;
		positionMap.put(0, itemNum);

	    layoutAllItems();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
    /**
     * Animations are stepped before drawing, so children are drawn at their new positions in the
     * same frame.
     */
    @Override
	protected void dispatchDraw(Canvas canvas) {
		int childCount = getChildCount();
    	
    	if (childCount == 0) {
    		return;
    	}
    	
    	boolean animationsPending = false;

    	// Dispatch draw with appropriate offsets...
    	if (animating) {
	    	// Animate children first...
	    	int animationCount = animations.size();
	
	    	for (int i = 0; i < animationCount; i++) {
	    		MoveAnimation anim = animations.get(i);
	
	    		if (anim.isFinished() == false) {
	    			ArrayList<AnimFrame> frame = new ArrayList<AnimFrame>();
	    			
	    			// Lays each listed child out at its interpolated position. animationsPending
	    			// stays true for the finishing frame too, so cleanup happens on the next pass.
	    			if (anim.fillFrames(getDrawingTime(), frame)) {
		    			int frameCount = frame.size();
		    			 
		    			for (int j = 0; j < frameCount; j++) {
		    				AnimFrame child = frame.get(j);

		    				// Move child to X/Y
		    				View view = getChildAt(child.childIndex);
		    				int left = (int)child.posX;
		    				int top = (int)child.posY;
		    				
		    				view.layout(left, top, left + cellWidth, top + cellHeight);
		    			}
		    			
		    			animationsPending = true;
	    			}
	    		}
	    	}
			
			// Runs only when no animation produced a frame. It clears the list, allows shifts
			// again, and runs any deferred endDrag.
			if (animationsPending == false) {
				animations.clear();
				animating = false;

				if (pendingSync) {
					pendingSync = false;
					endDrag(pendingFlag);
				}
			}
    	}
    	
    	// The dragged child is drawn last so it appears above the others.
    	if (dragging) {
	        // Draw all previous as usual...
	    	for (int i = 0; i < childCount; i++) {
	    		if (i != dragChild)
	    	    	drawChild(canvas, getChildAt(i), getDrawingTime());
	    	}
	    	
	    	// Draw dragging child on top...
	    	drawChild(canvas, getChildAt(dragChild), getDrawingTime());
    	} else {
    		super.dispatchDraw(canvas);
    	}
    	
    	// Requests the next frame while animations are still producing frames.
    	if (animationsPending)
    		invalidate();
    }

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
    }
}
