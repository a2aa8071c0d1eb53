/*
 * Holds carousel entries and a category list behind plain getters and setters. isAdverEmpty and
 * isCategoryEmpty treat a null list the same as an empty one, so callers can test either list
 * without a separate null check.
 */
package com.velvatra.veducloud.main.bean;

import com.velvatra.common.http.model.CarsouselInfo;
import com.velvatra.common.http.model.Categories;

import java.io.Serializable;
import java.util.List;

public class VeduCloudList implements Serializable {
	private List<CarsouselInfo> mAdverInfos;
	private List<Categories> mCategories;

	public List<CarsouselInfo> getAdverInfos() {
		return mAdverInfos;
	}

	public void setAdverInfos(List<CarsouselInfo> mAdverInfos) {
		this.mAdverInfos = mAdverInfos;
	}

	public boolean isAdverEmpty() {
		return mAdverInfos == null || mAdverInfos.isEmpty();
	}


	public List<Categories> getCategories() {
		return mCategories;
	}

	public void setCategories(List<Categories> mCategories) {
		this.mCategories = mCategories;
	}

	public boolean isCategoryEmpty() {
		return mCategories == null || mCategories.isEmpty();
	}

}
