/*
 * Routes at launch by whether SharedUtils holds a member id: an empty id opens LoginActivity,
 * anything else opens MainActivity.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.os.Bundle;

import com.evlebex.dlw.mystore_buiness.base.BaseActivity;

/**
 * 启动页: a member whose id is kept goes to MainActivity, anyone else to LoginActivity.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (EmptyCheck.isEmpty(SharedUtils.getMemberId())) {
            startActivity(new Intent(StartActivity.this, LoginActivity.class));
        } else {
            startActivity(new Intent(StartActivity.this, MainActivity.class));
        }
        // finish drops this screen, so pressing Back on the next screen does not return here.
        finish();
    }
}
