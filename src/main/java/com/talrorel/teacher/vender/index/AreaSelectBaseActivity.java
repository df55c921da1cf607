/*
 * Base activity that loads province, city and district lists from the local zipArea table through
 * ZipAreaQuery, and that starts an AMap network location request when it is created. Subclasses
 * either call initAreaData, or call chooseProvince and then chooseCity and chooseDistrict with the
 * id of the selected parent. They then read the name arrays and row lists that these methods fill
 * in. Each level is found by the id of its parent row. The location callback stores the returned
 * ad code in adCode and currentLocationId. setCurrentPosition turns an area code that matches the
 * areaThird column into row positions for the three levels.
 */
package com.talrorel.teacher.vender.index;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.PopupWindow;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ZipAreaQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaSelectBaseActivity extends BaseTitleActivity implements AMapLocationListener {

    /* 城市数据  */
    protected String[] provinces;
    protected String[] cities;
    protected String[] districts;
    protected List<Object>  items = null; // 存放数据
    protected Map<String, String[]> cityMap = new HashMap<String, String[]>();
    protected Map<String, String[]> districtMap = new HashMap<String, String[]>();
    protected String currentProvince = "";  //当前省级名称
    protected String currentCity = ""; //当前市级名称
    protected String selectedProvince; //选择的省级名称
    protected String selectedCity; //选择的市级名称
    protected String currentDistrict; //选择的最末一级区域编号
    /** 省市区区域定位*/
    private ProgressDialog progressDialog ;
    public LocationManagerProxy locationManager;
    public String adCode = "";
    public PopupWindow popupWindow;
    /** 记录省份下标  */
    public int currentProvinceIndex = 0;
    /** 记录市级下标  */
    public int currentCityIndex = 0;
    /** 记录地区下标  */
    public int currentDistrictIndex = 0;
    /**区域级别*/
    public int areaLevel = 0;
    /** 选择方式，由子页面设置 */
    public int chooseType = 0;
    /** 省级区域存放 */
    protected List<Map<String,Object>> provinceList  = null;
    /** 市级区域存放 */
    protected List<Map<String,Object>> cityList = null;
    /** 地区区域存放 */
    protected List<Map<String,Object>> districtList = null;
    /** 旧版页面的省市区滚轮数据：区域列表与名称 */
    protected List<Map<String,Object>> chooseProvinceList = null;
    protected List<Map<String,Object>> chooseCityList = null;
    protected List<Map<String,Object>> chooseDistrictList = null;
    protected String[] mProvinceDatas;
    protected String[] mCityDatas;
    protected String[] mDistrictDatas;
    /** 当前选中的省市区名称，及最末一级的区域编号 */
    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    protected String mCurrentDistrictName;
    protected String mCurrentAreaID;
    /** 定位得到的区域编号 */
    public String currentLocationId = "";
    /**
     * 查询指定上级区域下的子区域
     */
    private static List<Map<String, Object>> queryAreas(String areaParent) {
        // Children are found by their areaParent column, and provinces are fetched with parent
        // "0", which is why callers pass "0" for the top level.
        String sql = "select areaName,id from zipArea where areaParent = ?";
        // areaParent is parsed as an int, so a non-numeric or empty id throws
        // NumberFormatException; chooseCity and chooseDistrict catch it, but initAreaData does
        // not.
        return ZipAreaQuery.select(sql,Integer.parseInt(areaParent));
    }
    /**
     * 区域列表的名称
     */
    private static String[] areaNames(List<Map<String, Object>> areas) {
        // The array keeps the row order of the query result, and each name comes from toString on
        // the row's areaName value.
        String[] names = new String[areas.size()];
        for(int i=0;i<areas.size();i++){
            names[i] = areas.get(i).get("areaName").toString();
        }
        return names;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Location uses the network-based "lbs" provider with GPS switched off, asks for updates
        // every 60 000 ms or after 15 m of movement, and uses this activity as the listener.
        locationManager=LocationManagerProxy.getInstance(this);
        locationManager.setGpsEnable(false);
        locationManager.requestLocationData("lbs", 60*1000, 15, this);
        // This dialog is dismissed in onLocationChanged(AMapLocation) or onDestroy(), so it stays up
        // until the first callback arrives or the screen is destroyed.
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
    }
    @Override
    protected void onDestroy() {
        // Updates are removed before destory so that no callback reaches a finished activity; the
        // null check matters because onLocationChanged may already have released the manager and
        // set it to null.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
        }
        locationManager = null;
        // Only a dialog that is still showing is dismissed, which covers an activity that closes
        // before any location arrives.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * 初始化省市区数据
     */
    public final void initAreaData() {
        // Fills provinces from all top-level rows, then cities for the first province and
        // districts for the first city, so every level starts at index 0.
        provinceList = queryAreas("0");//查询所有省级区域
        provinces = new String[provinceList.size()];
        for(int i=0;i<provinceList.size();i++ ){
            provinces[i] = provinceList.get(i).get("areaName").toString();
        }
        // When areaLevel is 1 and the first province has one of the seven listed ids, cityList is
        // set to an empty list, so the block below skips cities and districts and leaves those
        // arrays as they were.
        if(areaLevel ==1){
            String currentProvinceId = "" + provinceList.get(0).get("id");
            //直辖市
            if(currentProvinceId.equals("110000") || currentProvinceId.equals("310000") || currentProvinceId.equals("120000") ||
                    currentProvinceId.equals("500000")
                  ||currentProvinceId.equals("710000")||currentProvinceId.equals("810000")||currentProvinceId.equals("820000")){
                cityList = new ArrayList<Map<String,Object>>();
            }else{//省级
                cityList = queryAreas("" + provinceList.get(0).get("id"));

            }

        }else{
            cityList = queryAreas(""+provinceList.get(0).get("id"));
        }
        // An empty city list leaves cities and districts unchanged; provinceList.get(0) above
        // already throws if the table has no top-level rows.
        if(cityList.size()>0){
            cities = new String[cityList.size()];
            for(int i=0;i<cityList.size();i++){
                cities[i] = cityList.get(i).get("areaName").toString();
            }
            districtList = queryAreas(""+cityList.get(0).get("id"));
            districts = new String[districtList.size()];
            for(int i=0;i<districtList.size();i++){
                districts[i] = districtList.get(i).get("areaName").toString();
            }
        }
    }


    /**
     * 查询所有省级区域
     */
    public void chooseProvince(){
        // Fills only the chooseProvinceList and mProvinceDatas pair used by the older wheel pages;
        // provinceList and the provinces array are left untouched.
        chooseProvinceList = queryAreas("0");
        mProvinceDatas = areaNames(chooseProvinceList);
    }

    //选择省地区
    public void chooseCity(String currentProvinceId){
        try{
            // The same list object becomes both cityList and chooseCityList, so changing its
            // contents through either field affects both.
            cityList = queryAreas(currentProvinceId);//获取查询地市数据
            chooseCityList = cityList;
            mCityDatas = areaNames(cityList);
            if(cityList.size()>0){
                cities = new String[cityList.size()];
                for(int i=0;i<cityList.size();i++){
                    cities[i] = cityList.get(i).get("areaName").toString();
                }
                // Districts are reloaded for the first city of the new province so that the
                // district data matches city index 0; a province with no cities leaves cities and
                // districts unchanged.
                districtList = queryAreas("" +cityList.get(0).get("id"));
                if(districtList != null && districtList.size()>0){
                    districts = new String[districtList.size()];
                    for(int i=0;i<districtList.size();i++){
                        districts[i] = districtList.get(i).get("areaName").toString();
                    }
                }else{
                    districts = new String[0];
                }
            }
        }catch (Exception e) {
            // A failure such as a non-numeric id is logged, and fields assigned before the failure
            // keep their new values, so lists and name arrays can end up partly updated.
            Log.e("", e+"");
        }
    }
    //选择市地区
    public void chooseDistrict(String currentCityId){
        try{
            // A query failure here is swallowed without a log, which leaves the previous district
            // data in place.
            districtList = queryAreas(currentCityId);
            chooseDistrictList = districtList;
            mDistrictDatas = areaNames(districtList);
            if(districtList != null){
                districts = new String[districtList.size()];
                for(int i=0;i<districtList.size();i++){
                    districts[i] = districtList.get(i).get("areaName").toString();
                }
            }
        }catch (Exception e) {
        }
    }
    /**
     * The plain android.location callbacks required by the listener interface are empty; only the
     * AMapLocation variant does any work.
     */
    @Override
    public void onLocationChanged(Location arg0) {
    }
    @Override
    public void onProviderDisabled(String arg0) {
    }
    @Override
    public void onProviderEnabled(String arg0) {
    }
    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The dialog is dismissed before the error check, so a failed fix also removes it while
        // location updates keep running.
        progressDialog.dismiss();
        if (amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0) {
            Log.e("", amapLocation.getLatitude()+"    "+amapLocation.getLongitude()+"  "+amapLocation.getCity()+" "+amapLocation.getDistrict()+" "+amapLocation.getCityCode());
            // The first successful fix stops updates and releases the manager, so later fixes are
            // not delivered to this activity.
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.destory();
            }
            locationManager = null;
            try{
                // If getAdCode throws, adCode keeps its previous value, and currentLocationId then
                // copies that value.
                adCode = amapLocation.getAdCode();
            }catch (Exception e) {

            }
            currentLocationId = adCode;
        }
    }
    /**
     *省市区当前定位
     */
    public void setCurrentPosition(String areaIndex){
        try{
            // Takes the first row whose areaThird equals areaIndex; an empty result throws before
            // any index changes, and the catch below swallows it.
            Map<String,Object> pMap = ZipAreaQuery.select("select areaMain,areaSecond,areaThird,id from zipArea where areaThird = ?",areaIndex).get(0);
            // currentProvinceIndex becomes the position of the top-level row whose id equals the
            // row's areaMain, using the same parent-0 condition that queryAreas("0") uses.
            List<Map<String, Object>> provinces = ZipAreaQuery.select("select id from zipArea where areaParent = ?",0);
            for(int i=0;i<provinces.size();i++){
                if(provinces.get(i).get("id").equals(pMap.get("areaMain"))){
                    currentProvinceIndex = i;
                    break;
                }
            }

            // Cities are rows whose areaParent and areaMain both equal the province id; the
            // position of the row whose id equals areaSecond becomes currentCityIndex.
            List<Map<String, Object>> results = ZipAreaQuery.select("select id from zipArea where areaParent = ? and areaMain = ?",pMap.get("areaMain"),pMap.get("areaMain"));
            for(int i=0;i<results.size();i++){
                if(results.get(i).get("id").equals(pMap.get("areaSecond"))){
                    currentCityIndex = i;
                    break;
                }
            }

            // Districts are rows under the same areaMain and areaSecond with a non-zero areaThird;
            // if no id matches, the index keeps its old value, as at the other two levels.
            List<Map<String, Object>> districtRows = ZipAreaQuery.select("select id from zipArea where areaMain = ? and areaSecond = ? and areaThird != 0",pMap.get("areaMain"),pMap.get("areaSecond"));
            for(int i=0;i<districtRows.size();i++){
                if(districtRows.get(i).get("id").equals(pMap.get("areaThird"))){
                    currentDistrictIndex = i;
                    break;
                }
            }
            Log.e("","currentProvinceIndex -- > "+currentProvinceIndex +"currentCityIndex -- > "+currentCityIndex+"currentDistrictIndex -- >"+currentDistrictIndex);
        }catch (Exception e){

        }
    }

}
