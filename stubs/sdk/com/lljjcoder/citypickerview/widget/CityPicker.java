// Stand-in for citypickerview 1.x's CityPicker (com.lljjcoder.citypickerview.widget, not served
// here): a dialog with province, city and district lists from a small built-in table; "确定" hands
// province, city, district and the city's postal code to OnCityItemClickListener.onSelected.
// OnCityItemClickListener is an interface, as in 1.x (RegisterActivity's form).
package com.lljjcoder.citypickerview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class CityPicker {

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);
    }

    /** province, city, district, postal code of the city */
    private static final String[][] AREAS = {
            {"北京市", "北京市", "东城区", "100000"}, {"北京市", "北京市", "朝阳区", "100000"}, {"北京市", "北京市", "海淀区", "100000"},
            {"上海市", "上海市", "黄浦区", "200000"}, {"上海市", "上海市", "浦东新区", "200000"},
            {"江苏省", "南京市", "玄武区", "210000"}, {"江苏省", "南京市", "鼓楼区", "210000"},
            {"江苏省", "常州市", "天宁区", "213000"}, {"江苏省", "常州市", "钟楼区", "213000"}, {"江苏省", "常州市", "新北区", "213000"},
            {"江苏省", "苏州市", "姑苏区", "215000"},
            {"浙江省", "杭州市", "上城区", "310000"}, {"浙江省", "杭州市", "西湖区", "310000"},
            {"广东省", "广州市", "越秀区", "510000"}, {"广东省", "广州市", "天河区", "510000"},
            {"广东省", "深圳市", "福田区", "518000"}, {"广东省", "深圳市", "南山区", "518000"},
    };

    private final Builder mBuilder;
    private OnCityItemClickListener mListener;
    private Spinner mProvince, mCity, mDistrict;

    private CityPicker(Builder builder) {
        mBuilder = builder;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void show() {
        Context context = mBuilder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mProvince = new Spinner(context);
        mCity = new Spinner(context);
        mDistrict = new Spinner(context);
        layout.addView(mProvince);
        layout.addView(mCity);
        if (!mBuilder.onlyProvinceAndCity) layout.addView(mDistrict);
        fill(mProvince, values(0), mBuilder.province);
        fillCities();
        mProvince.setOnItemSelectedListener(new Selected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillCities();
            }
        });
        mCity.setOnItemSelectedListener(new Selected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillDistricts();
            }
        });
        new AlertDialog.Builder(context)
                .setTitle(mBuilder.title)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    String province = (String) mProvince.getSelectedItem();
                    String city = (String) mCity.getSelectedItem();
                    String district = mBuilder.onlyProvinceAndCity ? "" : (String) mDistrict.getSelectedItem();
                    String code = "";
                    for (String[] row : AREAS) if (row[0].equals(province) && row[1].equals(city)) code = row[3];
                    if (mListener != null) mListener.onSelected(province, city, district, code);
                })
                .show();
    }

    private void fillCities() {
        fill(mCity, values(1, (String) mProvince.getSelectedItem()), mBuilder.city);
        fillDistricts();
    }

    private void fillDistricts() {
        fill(mDistrict, values(2, (String) mProvince.getSelectedItem(), (String) mCity.getSelectedItem()), mBuilder.district);
    }

    private void fill(Spinner spinner, List<String> items, String wanted) {
        spinner.setAdapter(new ArrayAdapter<>(mBuilder.context, android.R.layout.simple_spinner_dropdown_item, items));
        spinner.setSelection(Math.max(0, items.indexOf(wanted)));
    }

    /** The distinct values of one column over the rows whose first columns equal the given ones. */
    private static List<String> values(int column, String... match) {
        List<String> result = new ArrayList<>();
        rows:
        for (String[] row : AREAS) {
            for (int i = 0; i < match.length; i++) if (!row[i].equals(match[i])) continue rows;
            if (!result.contains(row[column])) result.add(row[column]);
        }
        return result;
    }

    private abstract static class Selected implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** Only the title, the preselected names and onlyShowProvinceAndCity change what is shown. */
    public static class Builder {
        private final Context context;
        private String title = "";
        private String province = "";
        private String city = "";
        private String district = "";
        private boolean onlyProvinceAndCity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int textSize) { return this; }
        public Builder title(String title) { this.title = title; return this; }
        public Builder titleBackgroundColor(String color) { return this; }
        public Builder confirTextColor(String color) { return this; }
        public Builder cancelTextColor(String color) { return this; }
        public Builder province(String province) { this.province = province; return this; }
        public Builder city(String city) { this.city = city; return this; }
        public Builder district(String district) { this.district = district; return this; }
        public Builder textColor(int color) { return this; }
        public Builder provinceCyclic(boolean cyclic) { return this; }
        public Builder cityCyclic(boolean cyclic) { return this; }
        public Builder districtCyclic(boolean cyclic) { return this; }
        public Builder visibleItemsCount(int count) { return this; }
        public Builder itemPadding(int padding) { return this; }
        public Builder onlyShowProvinceAndCity(boolean only) { this.onlyProvinceAndCity = only; return this; }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
