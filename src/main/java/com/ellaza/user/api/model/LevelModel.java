package com.ellaza.user.api.model;

import com.ellaza.user.internal.BaseModel;

/**
 * A level, reached at the given balances.
 */
public class LevelModel extends BaseModel {
	private int level;
	private String name;
	private int balances;

	public int getLevel() {
		return level;
	}
}
