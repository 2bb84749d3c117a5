/*
 * Lets the user pick a star level from five rows and returns that level to the activity that
 * started this one for a result. onCreate binds the views and then registers this activity as the
 * single click listener. onClick tells the tapped view apart by its id, sets a result code, and
 * finishes. A tapped row sends result code 4 with the level as a string. The back button finishes
 * with no result set.
 */
package com.valmefen.cloudpower.app.module.orgamana.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.lingcloudpower.app.R;

/**
 * Acts as its own click listener, so every clickable view here is handled in onClick and told
 * apart by view id.
 */
public class ManagerStarsActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout back;
    private TextView title;
    private TextView ensureStar;
    /**
     * Five tappable rows, one per star level; the row's number is the level reported back.
     */
    private LinearLayout posStar1;
    private LinearLayout posStar2;
    private LinearLayout posStar3;
    private LinearLayout posStar4;
    private LinearLayout posStar5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_stars);

        // initView must run before setListener, because setListener calls methods on the views
        // that initView looks up.
        initView();
        initData();
        setListener();
    }


    private void initView() {
        back = (RelativeLayout) findViewById(R.id.title_left_rl);
        title = (TextView)findViewById(R.id.tv_center_title);
        title.setText("选择星级");
        ensureStar = (TextView) findViewById(R.id.title_right_tv);
        ensureStar.setText("确定");
        // The confirm text is set but the view is hidden, so on this screen it is not shown as a
        // tap target.
        ensureStar.setVisibility(View.GONE);

        posStar1 = (LinearLayout) findViewById(R.id.position_star1);
        posStar2 = (LinearLayout) findViewById(R.id.position_star2);
        posStar3 = (LinearLayout) findViewById(R.id.position_star3);
        posStar4 = (LinearLayout) findViewById(R.id.position_star4);
        posStar5 = (LinearLayout) findViewById(R.id.position_star5);
    }

    private void initData() {
    }

    private void setListener(){
        back.setOnClickListener(this);
        posStar1.setOnClickListener(this);
        posStar2.setOnClickListener(this);
        posStar3.setOnClickListener(this);
        posStar4.setOnClickListener(this);
        posStar5.setOnClickListener(this);
        ensureStar.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A fresh intent is built for each click; the back branch discards it, and the confirm
        // branch returns it with no extras.
        Intent intent = new Intent();
        switch (v.getId()){
            //返回
            case R.id.title_left_rl:
                // Finishing without setResult leaves the caller with the default canceled result.
                finish();
                break;
            case R.id.position_star1:
                intent.putExtra("pstLevel", "1");
                // Result code 4 marks a chosen level, sent as a string: tapping the third row
                // returns pstLevel "3".
                setResult(4, intent);
                finish();
                break;
            case R.id.position_star2:
                intent.putExtra("pstLevel", "2");
                setResult(4, intent);
                finish();
                break;
            case R.id.position_star3:
                intent.putExtra("pstLevel", "3");
                setResult(4, intent);
                finish();
                break;
            case R.id.position_star4:
                intent.putExtra("pstLevel", "4");
                setResult(4, intent);
                finish();
                break;
            case R.id.position_star5:
                intent.putExtra("pstLevel", "5");
                setResult(4, intent);
                finish();
                break;
            case R.id.title_right_tv:
                // Code 9 signals confirm rather than a pick and carries no pstLevel extra.
                setResult(9, intent);
                finish();
                break;
        }
    }



}
