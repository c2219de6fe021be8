/*
 * Holds a location: longitude and latitude kept as strings, province, city, city code, district,
 * site name, an accuracy float and an optional location name. It can be built from explicit
 * values, from a JSON string whose keys match the field names, or from a Parcel, and toString
 * prints every field. writeToParcel and the protected Parcel constructor share one field order,
 * with accuracy written between sitename and locationName, so the two must change together.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

public class Position extends BaseManager implements Parcelable{
	private String lng;
	private String lat;
	private String province;
	private String city;
	private String citycode;
	private String district;
	private String sitename;
	private String locationName;
	/**
	 * The initial 0 remains when the JSON constructor stops before it reaches "accuracy".
	 */
	private float accuracy=0;


	/**
	 * This constructor leaves locationName null.
	 */
	public Position(String lng,String lat,String province,String city,String citycode,String district,String sitename,float accuracy){
		this.lng=lng;
		this.lat=lat;
		this.province=province;
		this.city=city;
		this.citycode=citycode;
		this.district=district;
		this.sitename=sitename;
		this.accuracy=accuracy;
	}
	public Position(String lng,String lat,String province,String city,String citycode,String district,String sitename,float accuracy,String locationName){
		this.lng=lng;
		this.lat=lat;
		this.province=province;
		this.city=city;
		this.citycode=citycode;
		this.district=district;
		this.sitename=sitename;
		this.accuracy=accuracy;
		this.locationName = locationName;
	}

	/**
	 * Each getString throws if its key is missing, and the empty catch stops parsing at the first
	 * failure instead of reporting it. Fields read before the failure keep their values, and later
	 * ones stay at their defaults. For example, JSON without "citycode" keeps lng, lat, province
	 * and city, leaves district, sitename and locationName null, and keeps accuracy 0. A string
	 * that is not valid JSON leaves every field at its default.
	 */
	public Position(String p_jsondata) {
		try {
			JSONObject json=new JSONObject(p_jsondata);
			lng=json.getString("lng");//经度
			lat=json.getString("lat");//纬度
			province=json.getString("province");
			city=json.getString("city");//市
			citycode=json.getString("citycode");
			district= json.getString("district");//区
			sitename=json.getString("sitename");
			// The double is narrowed to a float, so values with more digits than a float holds
			// lose precision.
			accuracy=(float)json.getDouble("accuracy");//精度
			// locationName is read last, so JSON missing only this key still yields every other
			// field.
			locationName = json.getString("locationName");
		} catch (JSONException e) {
		}
	}
	@Override
	public String toString() {
		return "Position{" +
				"lng='" + lng + '\'' +
				", lat='" + lat + '\'' +
				", province='" + province + '\'' +
				", city='" + city + '\'' +
				", citycode='" + citycode + '\'' +
				", district='" + district + '\'' +
				", sitename='" + sitename + '\'' +
				", accuracy=" + accuracy +
				", locationName=" + locationName +
				'}';
	}
	public String getLng()
	{
		return lng;
	}
	public void setLng(String lng)
	{
		this.lng=lng;
	}
	public String getLat(){
		return lat;
	}
	public void setLat(String lat)
	{
		this.lat=lat;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	/**
	 * citycode has no setter; it is set only through the constructors or the Parcel.
	 */
	public String getCityCode(){
		return citycode;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getSitename(){
		return sitename;
	}
	public void setSitename(String sitename){
		this.sitename=sitename;
		// This setter alone logs the whole position after updating.
		log_i(toString());
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public float getAccuracy(){
		return accuracy;
	}
	public void setAccuracy(float accuracy){
		this.accuracy=accuracy;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lng);
		dest.writeString(lat);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(citycode);
		dest.writeString(district);
		dest.writeString(sitename);
		// accuracy is written between sitename and locationName; the Parcel constructor reads it
		// at the same spot.
		dest.writeFloat(accuracy);
		dest.writeString(locationName);
	}
	/**
	 * Reads the eight strings and one float in the exact order writeToParcel wrote them.
	 */
	protected Position(Parcel in) {
		lng=in.readString();
		lat=in.readString();
		province=in.readString();
		city=in.readString();
		citycode=in.readString();
		district=in.readString();
		sitename=in.readString();
		accuracy=in.readFloat();
		locationName = in.readString();
	}
	public static final Creator<Position> CREATOR = new Creator<Position>() {
		public Position createFromParcel(Parcel source) {
			return new Position(source);
		}

		public Position[] newArray(int size) {
			return new Position[size];
		}
	};
}
