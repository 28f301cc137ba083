/*
 * Edits the server address. The field starts with the address as currently loaded. Save passes the
 * text to AppData.saveServer, which trims and stores it and rebuilds every URL at once. Only then
 * does the screen close.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;


import com.ObmeVo.utils.AppData;

/** Lets a person point the app at a music server: the address every server URL is built from. */
public class SettingActivity extends BaseActivity {

    EditText serverField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSubScreen(R.layout.activity_setting);
        getSupportActionBar().setTitle(R.string.settings);

        serverField = findViewById(R.id.et_server_url);
        // This address already carries the trailing slash that loadServer adds.
        serverField.setText(AppData.serverUrl);
        findViewById(R.id.btn_save_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppData.saveServer(SettingActivity.this, serverField.getText().toString());
                Toast.makeText(SettingActivity.this, R.string.settings_saved, Toast.LENGTH_SHORT)
                        .show();
                // The previous screen is shown again.
                finish();
            }
        });
    }
}
