/*
 * Entry screen for the gesture lock: the create button clears any stored pattern and opens
 * CreateGesturePasswordActivity, while the remove button is active only when the stored isLocked
 * preference is true. Removing asks for confirmation, then clears the lock in three places: the
 * application's isLocked field, the isLocked preference and the pattern held by the lock pattern
 * utilities.
 */
package com.valmefen.cloudpower.app.module.personset.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valmefen.cloudpower.app.baseclass.MyApplication;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

public class GuideGesturePasswordActivity extends BaseActivity {

    private Button removeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_guide);
        findViewById(R.id.gesturepwd_guide_btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the old pattern first so creation starts from nothing; the null checks
                // let the button still open the creation screen if the application or utilities
                // are not available.
                if (MyApplication.getInstance() != null && MyApplication.getInstance().getLockPatternUtils() != null) {
                    MyApplication.getInstance().getLockPatternUtils().clearLock();
                }
                Intent intent = new Intent(GuideGesturePasswordActivity.this, CreateGesturePasswordActivity.class);
                startActivity(intent);
                finish();
            }
        });
        removeBtn = ((Button) findViewById(R.id.gesturepwd_guide_btn_remove));
        // The cast relies on SPUtils returning a Boolean when given a boolean default; with no
        // stored value the default false disables the button.
        if ((boolean)SPUtils.get(this, "isLocked", false)) {
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIsRemoveDialog();
                }
            });
        }else {
            removeBtn.setEnabled(false);
            removeBtn.setClickable(false);
        }

    }

    /**
     * Reachable only when the lock was on; confirming disables the button afterwards so removal
     * cannot be repeated, and cancelling changes nothing.
     */
    private void showIsRemoveDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否确认关闭手势密码？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.getInstance().isLocked = false;
                        SPUtils.put(GuideGesturePasswordActivity.this, "isLocked", false);
                        MyApplication.getInstance().getLockPatternUtils().clearLock();
                        ToastUtils.showShort(GuideGesturePasswordActivity.this, "已关闭手势密码");
                        removeBtn.setEnabled(false);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
