/*
 * Collects a lock pattern twice, and when both attempts match and have enough dots, saves it,
 * turns the gesture lock on and closes. first holds the first accepted pattern between callbacks,
 * and a mismatch clears it so the user starts over.
 */
package com.valmefen.cloudpower.app.module.personset.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valmefen.cloudpower.app.baseclass.MyApplication;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.personset.view.LockPatternView;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

import java.util.List;

/**
 * 设置手势密码：画两次相同的手势（至少连 4 个点）后保存，并开启手势锁
 */
public class CreateGesturePasswordActivity extends BaseActivity {

    /**
     * Patterns shorter than this are rejected before they can become the first attempt.
     */
    private static final int MIN_DOTS = 4;

    private List<Integer> first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gesture_password);
        ((TextView) findViewById(R.id.title_center_tv)).setText("设置手势密码");
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView tip = (TextView) findViewById(R.id.tv_gesture_tip);
        ((LockPatternView) findViewById(R.id.lpv_gesture)).setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<Integer> pattern) {
                // A too-short pattern leaves first unchanged, so during confirmation it asks again
                // without discarding the first attempt.
                if (pattern.size() < MIN_DOTS) {
                    tip.setText("至少连接" + MIN_DOTS + "个点，请重新画");
                } else if (first == null) {
                    first = pattern;
                    tip.setText("请再画一次确认");
                } else if (!first.equals(pattern)) {
                    // Reached when the two patterns differ. List.equals also compares order, so
                    // the same dots drawn in a different order count as different.
                    first = null;
                    tip.setText("两次手势不一致，请重新画");
                } else {
                    // The pattern is saved first. The lock flag is then set on the application
                    // object and persisted through SPUtils under "isLocked".
                    MyApplication.getInstance().getLockPatternUtils().saveLockPattern(pattern);
                    MyApplication.getInstance().isLocked = true;
                    SPUtils.put(CreateGesturePasswordActivity.this, "isLocked", true);
                    ToastUtils.showShort(CreateGesturePasswordActivity.this, "手势密码已设置");
                    finish();
                }
            }
        });
    }
}
