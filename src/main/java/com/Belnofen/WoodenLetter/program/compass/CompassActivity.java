/*
 * Shows a full-screen compass driven by the orientation sensor. onCreate registers a listener that
 * passes the first sensor value straight to the compass view on every event, and onDestroy
 * unregisters that listener.
 */
package com.Belnofen.WoodenLetter.program.compass;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.song.woodbox.R;

@SuppressLint("Registered")
public class CompassActivity extends BaseActivity {
    private SensorManager sensorManager;   //管理器
    private ChaosCompassView compassView;
    private float azimuth;
    private SensorEventListener sensorListener;

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_compass);
        compassView = findViewById(R.id.compassView);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // For TYPE_ORIENTATION, values[0] is the azimuth in degrees, from 0 to 360,
                // measured from magnetic north.
                azimuth = sensorEvent.values[0];
                compassView.setVal(azimuth);
            }

            //当获得数据的精度发生变化的时候该方法被回调
            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };
        // Registration happens in onCreate and removal happens only in onDestroy, so updates keep
        // arriving while the activity is paused or stopped.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call, the sensor manager would keep the listener, and through it this
        // activity and its view, reachable after destruction.
        sensorManager.unregisterListener(sensorListener);
    }
}
