/*
 * Shows a settings screen that tells the user whether the gesture lock is on, using the "isLocked"
 * flag read through SPUtils. The label turns blue for on and gray for off. The flag is read again
 * in onCreate, onRestart and onResume, so the label keeps up with changes made on other screens.
 * The back control closes the screen, and the launch row hands over to
 * GuideGesturePasswordActivity.
 */
package com.valmefen.cloudpower.app.module.personset.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.lingcloudpower.app.R;

public class UnlockSetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UnlockSetActivity.class.getSimpleName();
    public View mTitleLeftRl;
    private TextView mTitleLeftTv;
    private TextView mTitleCenter;
    private View mLaunchView;
    private TextView mState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // setListener, which attaches listeners to the views it found.
        setContentView(R.layout.activity_unlock_set);
        initView();
        setListener();
    }

    private void initView() {
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleLeftTv = (TextView) findViewById(R.id.title_left_rl_tv);
        mTitleLeftTv.setText(R.string.str_person_set);
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenter.setText(R.string.unlock_set_text_title);
        mLaunchView = findViewById(R.id.rl_unlock_set_launch);
        mState = (TextView) findViewById(R.id.tv_unlock_set_state);
        // A missing key falls back to false, so a fresh install shows "not turned on"; the cast
        // expects SPUtils to return a Boolean for this key.
        boolean isLocked = (boolean) SPUtils.get(UnlockSetActivity.this, "isLocked", false);

        if (isLocked) {
            Log.e(TAG, "手势锁密码已开启--------------------->");
            mState.setText(R.string.unlock_set_text_turned);
            mState.setTextColor(getResources().getColor(R.color.textcolor_blue));
        } else {
            Log.e(TAG, "手势锁密码未开启--------------------->");
            mState.setText(R.string.unlock_set_text_no_turn);
            mState.setTextColor(getResources().getColor(R.color.textcolor_gray));
        }
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mLaunchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in setListener route clicks here, so any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.title_left_rl: {
                finish();
                break;
            }
            case R.id.rl_unlock_set_launch: {
                Intent intent = new Intent(UnlockSetActivity.this, GuideGesturePasswordActivity.class);
                startActivity(intent);
                // Finishing takes this screen off the back stack, so leaving the guide screen does
                // not land back here.
                finish();
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Android calls onResume after onCreate and on each return to the foreground, so a flag
        // changed elsewhere is shown again here.
        boolean isLocked = (boolean) SPUtils.get(UnlockSetActivity.this, "isLocked", false);

        if (isLocked) {
            mState.setText(R.string.unlock_set_text_turned);
            mState.setTextColor(getResources().getColor(R.color.textcolor_blue));
        } else {
            mState.setText(R.string.unlock_set_text_no_turn);
            mState.setTextColor(getResources().getColor(R.color.textcolor_gray));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStart and onResume follow onRestart, so on a return the label is set twice with the
        // same mapping.
        boolean isLocked = (boolean) SPUtils.get(UnlockSetActivity.this, "isLocked", false);
        if (isLocked) {
            mState.setText(R.string.unlock_set_text_turned);
            mState.setTextColor(getResources().getColor(R.color.textcolor_blue));
        } else {
            mState.setText(R.string.unlock_set_text_no_turn);
            mState.setTextColor(getResources().getColor(R.color.textcolor_gray));
        }
    }
}
