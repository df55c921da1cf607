/*
 * Holds one province as an id, a name and its list of cities; only the city list can be read back,
 * and it stays null until setCityList is called.
 */
package com.talrorel.teacher.vender.index;

import java.util.List;

/**
 * 省份：编号、名称和下属城市
 */
public class ProvinceModel {
	private String id;
	private String name;
	private List<CityModel> cityList;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}
}
