// Stand-in for the Baidu map location picker (a map and location are a device and a service).
package com.talnoria.jpzkxlim.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.chatuidemo.ui.BaseActivity;

/**
 * A plain stand-in for the map screen: latitude and longitude come from the platform
 * LocationManager's last known location when there is one (or are typed), the address is typed.
 * "Send" returns RESULT_OK with "latitude", "longitude" (double) and "address" (String), which the
 * chat screens (request 1) turn into a location message.
 */
public class BaiduMapXActivity extends BaseActivity {

    private EditText et_latitude;
    private EditText et_longitude;
    private EditText et_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = PlainScreens.page(this, "位置");
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        PlainScreens.add(body, PlainScreens.text(this, "纬度", 14));
        et_latitude = PlainScreens.add(body, PlainScreens.edit(this, "纬度", number));
        PlainScreens.add(body, PlainScreens.text(this, "经度", 14));
        et_longitude = PlainScreens.add(body, PlainScreens.edit(this, "经度", number));
        PlainScreens.add(body, PlainScreens.text(this, "地址", 14));
        et_address = PlainScreens.add(body, PlainScreens.edit(this, "请输入地址", InputType.TYPE_CLASS_TEXT));
        PlainScreens.add(body, PlainScreens.button(this, "发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        }));

        Location location = lastKnownLocation();
        if (location != null) {
            et_latitude.setText(String.valueOf(location.getLatitude()));
            et_longitude.setText(String.valueOf(location.getLongitude()));
        } else {
            showToast("未获取到当前位置，请手动填写");
        }
    }

    private Location lastKnownLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    private void send() {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(et_latitude.getText().toString().trim());
            longitude = Double.parseDouble(et_longitude.getText().toString().trim());
        } catch (NumberFormatException e) {
            showToast("请填写经纬度");
            return;
        }
        String address = et_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            showToast("请输入地址");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }
}
