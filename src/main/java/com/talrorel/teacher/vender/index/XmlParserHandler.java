/*
 * Builds a province-to-city tree once, in the constructor, from the arealist raw resource read as
 * UTF-8 JSON. Each entry of the "results" array becomes a province with its id and local name, and
 * each entry in its "subs" array becomes one of its cities. Although the class extends the SAX
 * default handler, it overrides none of its callbacks, so the list returned by getDataList does
 * not change after construction. The provinceModel and cityModel fields end up holding the last
 * items built.
 */
package com.talrorel.teacher.vender.index;

import android.content.Context;

import com.talrorel.teacher.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHandler extends DefaultHandler{
	/**
	 * 分析得到的数据集合
	 */
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private Context context;
	/**
	 * 当前获取的省份
	 */
	ProvinceModel provinceModel = new ProvinceModel();
	/**
	 * 当前获取的城市
	 */
	CityModel cityModel = new CityModel();
	/**
	 * 当前获取的地区
	 */
	DistrictModel districtModel = new DistrictModel();


	public XmlParserHandler(Context context) {
		this.context = context;
		initData();
	}
	private void initData(){
		String s = "";
		try {
			InputStream in = context.getResources().openRawResource(R.raw.arealist);
			// The buffer is sized from available() and filled with a single read.
			int length = in.available();
			byte[] buffer = new byte[length];

			in.read(buffer);

			//将byte数组转换成指定格式的字符串
			s = EncodingUtils.getString(buffer, "UTF-8");

			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject j = new JSONObject(s);
			JSONArray proArray = j.getJSONArray("results");
			// If a province fails midway, for example one missing "subs", the exception leaves the
			// loop. The provinces already added stay in the list, and the failed one and all later
			// ones are dropped.
			for (int i = 0; i < proArray.length(); i++) {
				provinceModel = new ProvinceModel();
				provinceModel.setId(proArray.getJSONObject(i).getString("areaID"));
				provinceModel.setName(proArray.getJSONObject(i).getString("areaNameLocal"));
				provinceModel.setCityList(new ArrayList<CityModel>());
				JSONArray cityArray = proArray.getJSONObject(i).getJSONArray("subs");
				for (int c = 0; c < cityArray.length(); c++) {
					cityModel = new CityModel();
					cityModel.setId(cityArray.getJSONObject(c).getString("areaID"));
					cityModel.setName(cityArray.getJSONObject(c).getString("areaNameLocal"));
					// District lists are created empty and never filled, so every city has no
					// districts.
					cityModel.setDistrictList(new ArrayList<DistrictModel>());
					provinceModel.getCityList().add(cityModel);
				}
				// A province joins the list only after all its cities have been read.
				provinceList.add(provinceModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/**
	 * 获取解析得到的数据集合
	 */
	public List<ProvinceModel> getDataList() {
		return provinceList;
	}



}
