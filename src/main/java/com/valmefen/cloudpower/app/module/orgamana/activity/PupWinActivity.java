/*
 * Shows the pupwin_mana layout; initView has an empty body, so nothing is bound or wired beyond
 * what BaseActivity does.
 */
package com.valmefen.cloudpower.app.module.orgamana.activity;

import android.os.Bundle;

import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.lingcloudpower.app.R;

public class PupWinActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pupwin_mana);
        initView();
    }

    private void initView() {

    }
}
