/*
 * Lists the apps from StartActivity's static lists as a tappable grid, with buttons to go back to
 * the start screen or to quit. A tap opens that app's address with ACTION_VIEW. If no installed
 * activity can handle it, a toast is shown instead.
 */
package com.albetec.voicechanger.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.albetec.voicechanger.Adapter.AppList_Adapter;
import com.albetec.voicechanger.R;

/** The exit screen: StartActivity's app lists in a grid, an Exit button and a way back. */
public class BackActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        GridView grid = findViewById(R.id.backAppsGrid);
        // The lists are StartActivity's own objects, not copies, so the grid shows whatever they
        // hold when this screen is created.
        grid.setAdapter(new AppList_Adapter(this, StartActivity.listUrl, StartActivity.listIcon, StartActivity.listName));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StartActivity.listUrl.get(i))));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.backStart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(BackActivity.this, StartActivity.class));
                // Finishing here keeps the exit screen off the back stack once the start screen is
                // shown again.
                finish();
            }
        });
        findViewById(R.id.backExit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes this activity and every activity below it in the same task.
                finishAffinity();
            }
        });
    }
}
