/*
 * Holds one city as an id, a name and its list of districts; the fields can only be set here, not
 * read back.
 */
package com.talrorel.teacher.vender.index;

import java.util.List;

/**
 * 城市：编号、名称和下属地区
 */
public class CityModel {
	private String id;
	private String name;
	private List<DistrictModel> districtList;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}
}
