/*
 * Shows the main layout and starts ZLDownloadServices with a true defaultCheck extra whenever the
 * update button is clicked; it also fills the options menu.
 */
package com.zalveno.updateservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.zalveno.updateservice.update.ZLDownloadServices;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources.Layout.activityMain);
        Button updateButton=findViewById(Resources.Id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each click sends a new start intent, and the service receives every one even if
                // it is already running.
                Intent intent = new Intent(MainActivity.this.getBaseContext(), ZLDownloadServices.class);
                intent.putExtra("defaultCheck", true);
                MainActivity.this.startService(intent);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(Resources.Menu.mainMenu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

}
