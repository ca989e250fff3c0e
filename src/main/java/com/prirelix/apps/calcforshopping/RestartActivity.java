/*
 * Restarts the app: kills the process whose id arrives in the "RestartActivity.main_pid" extra,
 * starts MainActivity in a new task, then finishes and kills its own process.
 */
package com.prirelix.apps.calcforshopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RestartActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アプリプロセスを削除
        Intent intent = getIntent();
        // When the extra is absent the id defaults to -1.
        android.os.Process.killProcess(intent.getIntExtra("RestartActivity.main_pid", -1));

        // アプリを起動
        Context context = this.getApplicationContext();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setClassName(context.getPackageName(), MainActivity.class.getName());
        // NEW_TASK is needed because the launch goes through the application context.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);

        // RestartActivityのプロセスを削除
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
