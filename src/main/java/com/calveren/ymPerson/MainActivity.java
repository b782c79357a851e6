/*
 * Hosts the React Native root component "ymPerson" and, once the activity has been created, hands
 * itself to ShareManager.initActivity.
 */
package com.calveren.ymPerson;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.calveren.ymPerson.share.ShareManager;

public class MainActivity extends ReactActivity {

    /**
     * The name of the main component registered from JavaScript.
     */
    @Override
    protected String getMainComponentName() {
        return "ymPerson";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareManager.initActivity(this);
    }
}
