/*
 * Plain holder pairing a name with a list of RecommendedItem entries; the setter keeps the given
 * list reference itself, so later changes to that list show through getRecList.
 */
package com.fenmevia.belribex.edit.entity;

import java.util.ArrayList;

public class PackageInfo {

	private String name;
	private ArrayList<RecommendedItem> recList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<RecommendedItem> getRecList() {
		return recList;
	}

	public void setRecList(ArrayList<RecommendedItem> recList) {
		this.recList = recList;
	}

}
