package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ObmeVo.utils.AppData;

/** Lets a person point the app at a music server: the address every server URL is built from. */
public class SettingActivity extends BaseActivity {

    EditText serverField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_setting,
                (FrameLayout) findViewById(R.id.content_frame));
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        serverField = findViewById(R.id.et_server_url);
        serverField.setText(AppData.serverUrl);
        findViewById(R.id.btn_save_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppData.saveServer(SettingActivity.this, serverField.getText().toString());
                Toast.makeText(SettingActivity.this, R.string.settings_saved, Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
