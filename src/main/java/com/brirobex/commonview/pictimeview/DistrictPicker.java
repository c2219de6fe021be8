/*
 * Presents a three-level cascading picker over a province, city and district tree that is parsed
 * with Gson from the bundled zone.json asset when the picker is constructed. setSelectedCodes
 * turns codes into positions in that tree. createBodyView then fills three wheels from the name
 * lists and wires their listeners, so moving an upper wheel rebuilds and resets every wheel below
 * it. onSubmit reads the three shared indices back out of the tree and reports the selected names
 * and codes. setSelectedCodes only affects the initial wheel positions if it is called before
 * createBodyView reads the indices.
 */
package com.brirobex.commonview.pictimeview;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.lanvavo.college.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Styling fields such as lineSpaceMultiplier, typeface, dividerConfig and textPadding, and the
 * activity reference, are not declared here and come from the superclass chain.
 */
public class DistrictPicker extends BasePicker {
    @Retention(RetentionPolicy.SOURCE)
    public @interface DateMode {}
    /**
     * These lists are cleared and refilled in place by the load methods, and the same instances
     * are handed to the wheels through setItems.
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<String> cityNames = new ArrayList<>();
    private ArrayList<String> districtNames = new ArrayList<>();
    protected List<District> districts;
    /**
     * Positions in the tree: provinceIndex indexes districts, cityIndex indexes that province's
     * children, and districtIndex indexes that city's children; all start at the first entry.
     */
    private int provinceIndex = 0, cityIndex = 0, districtIndex = 0;
    private String title = "", subtitle = "";
    private int mode = 0;
    private int textSize = 17;
    private boolean enabled = false;
    private OnDistrictTimePickedListener timePickedListener;
    private OnDistrictChangeListener changeListener;
    /**
     * The mode value -1 is rejected, and the zone data is loaded right away, because the lookup
     * and load methods all index into districts.
     */
    public DistrictPicker(Activity activity, @DateMode int mode) {
        super(activity);
        if (mode == -1)
            throw new IllegalArgumentException("The modes are NONE at the same time");

        this.mode = mode;
        loadZoneData();
    }
    /**
     * Each lookup depends on the index found before it, so an unknown code falls back to 0 at that
     * level. For example, an unknown city code selects the first city of the chosen province, and
     * the district code is then searched only within that first city.
     */
    public void setSelectedCodes(int provinceCode, int cityCode, int districtCode) {
        provinceIndex = findProvinceIndex(provinceCode);
        cityIndex = findCityIndex(provinceIndex, cityCode);
        districtIndex = findDistrictIndex(provinceIndex, cityIndex, districtCode);
    }
    /**
     * This is a linear scan that returns the position of the first matching code, or 0 when
     * nothing matches, so a missing code and a match at the first entry give the same result.
     */
    private int findProvinceIndex(int provinceCode) {
        int index = 0;
        boolean findIndex = false;

        for (District dis : districts) {
            if (dis.getCode() == provinceCode) {
                findIndex = true;
                break;
            }
            index++;
        }
        return findIndex ? index : 0;
    }

    private int findCityIndex(int provinceIndex, int cityCode) {
        int index = 0;
        boolean findIndex = false;

        for (District dis : districts.get(provinceIndex).getChildren()) {
            if (dis.getCode() == cityCode) {
                findIndex = true;
                break;
            }
            index++;
        }
        return findIndex ? index : 0;
    }

    /**
     * A city's child list may be null or empty; in either case the result is 0.
     */
    private int findDistrictIndex(int provinceIndex, int cityIndex, int districtCode) {
        int index = 0;
        boolean findIndex = false;
        List<District> list = districts.get(provinceIndex).getChildren().get(cityIndex).getChildren();
        if (list != null && list.size() > 0) {
            for (District dis : list) {
                if (dis.getCode() == districtCode) {
                    findIndex = true;
                    break;
                }
                index++;
            }
        }
        return findIndex ? index : 0;
    }
    public void setPickListener(OnDistrictTimePickedListener listener) {
        this.timePickedListener = listener;
    }

    /**
     * Wheels marked GONE are left unstyled, while VISIBLE and INVISIBLE wheels both get the full
     * configuration.
     */
    protected void configWheelView(WheelView wheelView) {
        if(wheelView.getVisibility() ==View.GONE) return;
        wheelView.setLineSpaceMultiplier(lineSpaceMultiplier);
        wheelView.setTextPadding(textPadding);
        wheelView.setTextSize(textSize);
        wheelView.setTypeface(typeface);
        wheelView.setTextColor(
                textColorNormal, textColorFocus);
        wheelView.setDividerConfig(dividerConfig);
        wheelView.setOffset(offset);
        wheelView.setCycleDisable(cycleDisable);
        wheelView.setUseWeight(useWeight);
        wheelView.setTextSizeAutoFit(textSizeAutoFit);

    }
    /**
     * This overrides the inherited padding value; createBodyView calls it before configWheelView,
     * so the wheels pick up 6 rather than the inherited value.
     */
    private void initTextPadding(){
        textPadding =  6;
    }
    @NonNull
    @Override
    protected View createBodyView() {
        // The three name lists must be filled before the wheels receive them through setItems
        // below, and the padding must be set before configWheelView copies it.
        initTextPadding();
        setTopPadding(16);
        setTopLineVisible(true);
        loadProvinces();
        loadCities(provinceIndex);
        loadDistricts(provinceIndex, cityIndex);

        FrameLayout dataPickerLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.district_picker_layout, null);
        // The year, month and day wheel ids in the layout hold the province, city and district
        // levels respectively.
        final WheelView yearWheel = (WheelView) dataPickerLayout.findViewById(R.id.year_wheel);
        final WheelView monthWheel = (WheelView) dataPickerLayout.findViewById(R.id.month_wheel);
        final WheelView dayWheel = (WheelView) dataPickerLayout.findViewById(R.id.day_wheel);
        configWheelView(yearWheel);
        configWheelView(monthWheel);
        configWheelView(dayWheel);

        if (yearWheel.getVisibility() == View.VISIBLE) {
            // Each visible wheel gets zero width with weight 1, so the visible wheels share the
            // row equally.
            yearWheel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            yearWheel.setItems(
                    provinceNames, provinceIndex, "");
            yearWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    // A new province resets city and district to their first entries, reloads both
                    // lower lists, and pushes them to the other two wheels. The change listener is
                    // told about each level from top to bottom, each time with the index already
                    // reset.
                    DistrictPicker.this.provinceIndex = index;
                    cityIndex = 0;
                    districtIndex = 0;

                    if (changeListener != null)
                        changeListener.onProvinceChanged(provinceIndex);
                    loadCities(provinceIndex);
                    monthWheel.setItems(
                            cityNames, cityIndex, "");
                    if (changeListener != null)
                        changeListener.onCityChanged(cityIndex);
                    loadDistricts(provinceIndex, cityIndex);
                    dayWheel.setItems(
                            districtNames, districtIndex, "");
                    if (changeListener != null)
                        changeListener.onDistrictChanged(districtIndex);
                }
            });
        }
        if (monthWheel.getVisibility() == View.VISIBLE) {
            monthWheel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            monthWheel.setItems(
                    cityNames, cityIndex, "");
            monthWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    // A new city keeps the province, resets the district to 0, and rebuilds only
                    // the district wheel.
                    DistrictPicker.this.cityIndex = index;
                    districtIndex = 0;
                    if (changeListener != null)
                        changeListener.onCityChanged(cityIndex);
                    loadDistricts(provinceIndex, cityIndex);
                    dayWheel.setItems(
                            districtNames, districtIndex, "");
                    if (changeListener != null)
                        changeListener.onDistrictChanged(districtIndex);
                }
            });
        }
        if (dayWheel.getVisibility() == View.VISIBLE) {
            dayWheel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            dayWheel.setItems(
                    districtNames, districtIndex, "");
            dayWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    // The district wheel is the last level, so it only records the index and
                    // notifies the listener.
                    DistrictPicker.this.districtIndex = index;
                    if (changeListener != null)
                        changeListener.onDistrictChanged(districtIndex);
                }
            });
        }

        return dataPickerLayout;
    }

    @Override
    protected void onSubmit() {
        // Nothing is read from the tree unless a pick listener is set.
        if (timePickedListener != null) {
            District province = districts.get(provinceIndex);
            District city = districts.get(provinceIndex).getChildren().get(cityIndex);
            List<District> list = city.getChildren();
            District district = null;
            // Only the list's emptiness is checked here; districtIndex is expected to stay within
            // range because the wheels and setSelectedCodes only produce positions from these
            // lists.
            if (list != null && list.size() > 0)
                district = list.get(districtIndex);
            // A city without districts is reported with an empty district name and code 0.
            if (district != null)
                timePickedListener.onDistrictTimePicked(province.getName(), province.getCode(), 
                        city.getName(), city.getCode(), district.getName(), district.getCode());
            else
                timePickedListener.onDistrictTimePicked(province.getName(), province.getCode(), 
                        city.getName(), city.getCode(), "", 0);
        }
    }
    private void loadProvinces() {
        provinceNames.clear();
        for (District dis : districts) {
            provinceNames.add(dis.getName());
        }
    }
    private void loadCities(int provinceIndex) {
        cityNames.clear();
        // This assumes every province has a non-null child list.
        for (District dis : districts.get(provinceIndex).getChildren()) {
            cityNames.add(dis.getName());
        }
    }
    /**
     * When the city has no districts, districtNames is left empty, so the district wheel receives
     * an empty list.
     */
    private void loadDistricts(int provinceIndex, int cityIndex) {
        districtNames.clear();
        List<District> list = districts.get(provinceIndex).getChildren().get(cityIndex).getChildren();
        // a city may have no districts
        if (list == null)
            return;
        for (District dis : list) {
            districtNames.add(dis.getName());
        }
    }
    public interface OnDistrictTimePickedListener {
        void onDistrictTimePicked(String provinceName, int provinceCode, String cityName, int cityCode,
                                  String districtName, int districtCode);
    }
    public interface OnDistrictChangeListener {
        void onProvinceChanged(int index);
        void onCityChanged(int index);
        void onDistrictChanged(int index);
    }

    /**
     * Lines are joined without separators, which is harmless for JSON. On an IOException the trace
     * is printed and whatever was read before the failure is returned, possibly an empty string.
     */
    public static String readAssetFile(Context ctx, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = ctx.getAssets();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName), "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    // Parses the bundled zone.json asset into the province/city/district tree.
    private void loadZoneData() {
        // The asset is read through the inherited activity, which must already be set by the
        // superclass constructor.
        String jsonString = readAssetFile(activity, "zone.json");
        // The anonymous TypeToken subclass captures the full List<District> type, which Gson needs
        // because a plain List class literal would lose the element type to erasure.
        Type type = new com.google.gson.reflect.TypeToken<List<District>>() {
        }.getType();
        districts = new com.google.gson.Gson().fromJson(jsonString, type);
    }
}
