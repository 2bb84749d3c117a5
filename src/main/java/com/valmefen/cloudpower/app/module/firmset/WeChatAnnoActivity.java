/*
 * Shows a screen with one slide switch that reports each state change back to this activity
 * through OnChangedListener, which toasts whether anonymous chat is now on or off; the back row
 * closes the screen, and this class stores no state of its own.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.firmset.view.OnChangedListener;
import com.valmefen.cloudpower.app.module.firmset.view.SlipButton;
import com.lingcloudpower.app.R;

public class WeChatAnnoActivity extends BaseActivity implements OnChangedListener{

    private SlipButton mSlipButton;
    private LinearLayout title_left_rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_anno);

        initView();
    }

    private void initView(){
        mSlipButton = (SlipButton) findViewById(R.id.slide_button_more_check);
        mSlipButton.setOnChangedListener(this);
        title_left_rl_back = (LinearLayout) findViewById(R.id.ll_back);
        title_left_rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void OnChanged(boolean CheckState) {
        if(CheckState){
            Toast.makeText(WeChatAnnoActivity.this, "匿名聊天已开启", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(WeChatAnnoActivity.this, "匿名聊天已关闭", Toast.LENGTH_SHORT).show();
        }
    }
}
