/*
 * Shows the first-run picker of three choices and launches LayoutActivity. If a station is already
 * saved, onCreate launches it straight away without the first-start flag. Picking a station saves
 * it and launches with the flag, so playback starts by itself. Smooth Travel launches without
 * saving.
 */
package com.valnevio.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valnevio.app.R;
import com.valnevio.app.util.SharedPreferencesHelper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String lastStation = SharedPreferencesHelper.getLastStation(this);
        if(lastStation != null){
            // This activity is not finished here, so setupView still runs and this screen stays
            // below LayoutActivity.
            startApp(false);
        }

        setupView();
    }

    private void setupView() {
        setContentView(R.layout.activity_main);


        findViewById(R.id.ac_main_smooth_jazz).setOnClickListener(this);
        findViewById(R.id.ac_main_smooth_travel).setOnClickListener(this);
        findViewById(R.id.ac_main_smooth_lounge).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ac_main_smooth_jazz:
                SharedPreferencesHelper.writeLastStation(this, getString(R.string.station_name_valnevio));
                // The first-start flag makes LayoutActivity start the saved station by itself.
                startApp(true);
                break;
            case R.id.ac_main_smooth_lounge:
                SharedPreferencesHelper.writeLastStation(this, getString(R.string.station_name_smoothlounge));
                startApp(true);
                break;
            case R.id.ac_main_smooth_travel:
                // No station is saved, so LayoutActivity opens the festivals page.
                startApp(false);
                break;
            // Any other clicked id launches with the first-start flag, without saving a station.
            default:
                startApp(true);
                break;
        }
    }

    private void startApp(boolean isFirstStart) {
        Intent appIntent = new Intent(this, LayoutActivity.class);
        // The extra is only added when true; LayoutActivity reads it with false as the default.
        if (isFirstStart) appIntent.putExtra(LayoutActivity.EXTRA_IS_FIRST_START, true);
        startActivity(appIntent);
    }
}
