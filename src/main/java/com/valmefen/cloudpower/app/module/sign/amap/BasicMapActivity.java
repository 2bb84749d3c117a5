/*
 * Lets the user tap a point on an AMap map, shows its coordinates, and on confirm returns the
 * point with the entered name and address to the caller. Each tap replaces the previous point.
 * Back finishes without setting a result.
 */
package com.valmefen.cloudpower.app.module.sign.amap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

/**
 * 选择签到地点：在地图上点选位置，填写地点名称和地址，确定后以 result 1 返回
 */
public class BasicMapActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtTitle;
    private EditText mEtSnippet;
    private TextView mTvLocation;
    private LatLng selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_map);
        ((TextView) findViewById(R.id.title_center_tv)).setText("选择签到地点");
        TextView confirm = (TextView) findViewById(R.id.title_right_tv);
        confirm.setVisibility(View.VISIBLE);
        confirm.setText("确定");
        confirm.setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        mEtTitle = (EditText) findViewById(R.id.et_map_place_title);
        mEtSnippet = (EditText) findViewById(R.id.et_map_place_snippet);
        mTvLocation = (TextView) findViewById(R.id.tv_map_location);

        AMap aMap = ((MapView) findViewById(R.id.map)).getMap();
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                selected = latLng;
                // Longitude is shown first, then latitude.
                mTvLocation.setText(latLng.longitude + "," + latLng.latitude);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.title_right_tv:
                String title = mEtTitle.getText().toString();
                String snippet = mEtSnippet.getText().toString();
                // Confirm needs a tapped point and at least one non-empty field; the fields are
                // not trimmed, so spaces count as filled.
                if (selected == null) {
                    ToastUtils.showShort(this, "请在地图上点选位置");
                } else if (title.equals("") && snippet.equals("")) {
                    ToastUtils.showShort(this, "请填写地点名称或地址");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("selectedPlaceTitle", title);
                    intent.putExtra("selectedPlaceSnippet", snippet);
                    // Coordinates travel as strings, so the caller has to parse them back into
                    // numbers.
                    intent.putExtra("selectedPlaceLongitude", String.valueOf(selected.longitude));
                    intent.putExtra("selectedPlaceLatitude", String.valueOf(selected.latitude));
                    // The result code is 1, not RESULT_OK, so the caller must check for 1.
                    setResult(1, intent);
                    finish();
                }
                break;
        }
    }
}
