package com.calveren.ymPerson.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calveren.ymPerson.MainActivity;

/**
 * Opened by a tap on a local notification: tells JS which type was tapped and opens the app.
 */
public class NotifyClickActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    NotifyUtils.sendEvent(getIntent().getIntExtra("type", 0));
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }
}
