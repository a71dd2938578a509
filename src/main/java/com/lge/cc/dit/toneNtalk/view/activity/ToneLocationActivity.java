/*
 * Shows on a map the last location stored in preferences for the connected earphone model.
 * onCreate binds the views and then, one second later, runs createMapView on the main looper.
 * createMapView prepares the map view and registers a callback whose onMapReady does one of two
 * things: it drops a marker and centres the camera on the stored coordinates, or, when both
 * coordinates are zero, it shows a no-location panel that swallows touches. mIsMapCreated records
 * whether the map view got past its first setup call, and the lifecycle overrides forward to the
 * map view only while it is true. mIsDestroyed stops a late onMapReady from touching a finished
 * screen, and the screen closes itself when recording starts or when the headset check reports a
 * state other than 1.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.b_2;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.d_2;
import com.google.android.gms.maps.e_2;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.model.interfaces.OnCheckBluetoothHeadsetConnectionStatusListener;
import com.lge.cc.dit.toneNtalk.utils.FeatureListUtil;
import com.lge.cc.dit.toneNtalk.utils.GpsUtil;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;
import com.lge.cc.dit.toneNtalk.view.baseComponent.BaseActivity;

public class ToneLocationActivity extends BaseActivity {

    private LocationManager mLocationManager = null;

    private GpsUtil mGps;
    private Double mLatitude;
    private Double mLongitude;

    private MapView mMapView = null;
    private c_2 mGoogleMap = null;
    private boolean mIsGpsEnabled = false;
    private Bundle mInstanceState = null;
    private boolean mIsInitMap = false;
    /**
     * Set only when the first map view call in createMapView returns without throwing; every
     * lifecycle forwarding below is gated on it.
     */
    private boolean mIsMapCreated = false;
    private TextView mTvLoading = null;

    /**
     * Set in onDestroy and checked at the start of onMapReady, so a callback arriving after the
     * screen has closed does nothing.
     */
    private boolean mIsDestroyed = false;

    private TextView mTvGPSInfo = null;

    private RelativeLayout mRlNoGpsInfo = null;

    private RelativeLayout mRlGpsInfo = null;

    private void createMapView() {
        try {
            // Gets to GoogleMap from the MapView and does initialization stuff
            mMapView.a(mInstanceState);
            // The flag is raised right after the first call, so if that call throws, none of the
            // lifecycle overrides forward to the map view.
            mIsMapCreated = true;
            mMapView.a();
            d_2.a(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The ready callback is registered outside the try, so it is attached even when the setup
        // calls above failed.
        mMapView.a(new e_2() {
            @Override
            public void onMapReady(c_2 googleMap) {

                if (mIsDestroyed) {
                    return;
                }

                try {
                    mGoogleMap = googleMap;
                    // Without either location permission the map stays bare and mIsInitMap stays
                    // false.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mGoogleMap.a(true);
                    // Only TWS_TONE and EARBUD_TONE models use the stored coordinates; for any
                    // other model the loading label stays visible and mIsInitMap stays false.
                    if (PreferenceHelper.instance(getApplicationContext()).getLatestTone()
                            == FeatureListUtil.eModelClassification.TWS_TONE ||
                            PreferenceHelper.instance(getApplicationContext()).getLatestTone()
                                    == FeatureListUtil.eModelClassification.EARBUD_TONE) {
                        double latitude = PreferenceHelper.instance(getApplicationContext()).getLatitude();
                        double longitude = PreferenceHelper.instance(getApplicationContext()).getLongitude();

                        // A stored pair of exactly 0 and 0 counts as no saved location: the info
                        // text is set, the no-location panel replaces the location panel and the
                        // map view is disabled. A pair such as 37.5, 127.0 takes the other branch
                        // and gets a marker.
                        if (latitude == 0 && longitude == 0) {
                            mTvGPSInfo.setText(getString(R.string.tone_n_talk_ios_no_gps_info));
                            mRlNoGpsInfo.setVisibility(View.VISIBLE);
                            mRlGpsInfo.setVisibility(View.GONE);
                            mMapView.setEnabled(false);
                            mGoogleMap.a(false);
                        } else {
                            mRlNoGpsInfo.setVisibility(View.GONE);
                            mRlGpsInfo.setVisibility(View.VISIBLE);
                            LatLng loc = new LatLng(latitude, longitude);

                            mGoogleMap.a(new com.google.android.gms.maps.model.d_2()
                                    .a(loc)
                                    .a("")
                                    .b(""));

                            // Centres the camera on the same stored point that received the
                            // marker, at zoom 17.
                            CameraPosition cameraPosition =
                                    new CameraPosition.a_2()
                                            .a(loc)         // Sets the center of the map to location user
                                            .a(17.0F)       // Sets the zoom
                                            .a();      // Creates a CameraPosition from the builder
                            mGoogleMap.a(b_2.a(cameraPosition));
                        }

                        // From here on the map is fully set up.
                        mIsInitMap = true;
                        mTvLoading.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any failure while configuring the map is only printed; the loading label and
                    // mIsInitMap keep whatever state they had reached before the failure.
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        setDefaultToolbar(getString(R.string.tone_n_talk_ios_last_location));
    }

    @Override
    protected void recordingStatusChanged(boolean isRecording) {
        // Leaves the screen as soon as recording starts; a stop does nothing.
        if (isRecording) {
            finish();
        }
    }

    @Override
    protected void headsetConnectionChanged() {
        mPresenter.isHeadsetConnected(getApplicationContext(), new OnCheckBluetoothHeadsetConnectionStatusListener() {
            @Override
            public void onCheckHeadsetConnectionState(int profile, int state, boolean isConnected,
                                                      String serialNumber, String deviceName) {

                // Any reported state other than 1 closes the screen; isConnected is not consulted.
                if (state != 1) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tone_location);

        // Kept for createMapView, which runs after onCreate has returned and hands it to the map
        // view.
        mInstanceState = savedInstanceState;

        initView();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mGps = new GpsUtil(this);
        mIsGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        mLatitude = mGps.getLatitude();
        mLongitude = mGps.getLongitude();

        mMapView = (MapView) findViewById(R.id.mapView);
        mTvLoading = (TextView) findViewById(R.id.tv_loading);
        mTvGPSInfo = (TextView) findViewById(R.id.tv_location_info);

        mRlNoGpsInfo = (RelativeLayout) findViewById(R.id.rl_no_gps);
        // Returning true consumes every touch on the no-location panel, so touches over it do not
        // reach the map underneath.
        mRlNoGpsInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mRlGpsInfo = (RelativeLayout) findViewById(R.id.rl_gps_info);

        // Map setup is deferred by 1000 ms through a Handler on the main looper rather than done
        // inline in onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createMapView();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Raised after the superclass call so that any onMapReady still pending sees it and
        // returns early.
        mIsDestroyed = true;

        // Forwarding is skipped when the map view was never created, so a screen closed within
        // the first second never reaches the map view.
        if (mIsMapCreated) {
            mMapView.c();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Uses the same guard as onDestroy: without a created map view, low-memory, pause and
        // resume events are not forwarded.
        if (mIsMapCreated) {
            mMapView.d();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mIsMapCreated) {
            mMapView.b();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsMapCreated) {
            mMapView.a();
        }
    }
}
