package com.ellaza.android.maps;

import java.util.ArrayList;

/**
 * An overlay of lines that the subclass holds; the engine draws them.
 */
public abstract class ItemizedPolylineOverlay<Item extends PolylineItem> extends Overlay {
	private ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedPolylineOverlay() {
	}

	/**
	 * The lines have one look whatever the map's state (day, night, traffic), so there are no
	 * states to add.
	 */
	public void addStatesFromMap(boolean add) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items through createItem; subclasses call it after each change to their items.
	 */
	protected final void populate() {
		ArrayList<Item> list = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	public Item getItem(int i) {
		return items.get(i);
	}
}
