package com.valmefen.cloudpower.app.module.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.baseclass.BasePagerAdapter;
import com.valmefen.cloudpower.app.bean.Comment;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.memo.MemoNoPager;
import com.valmefen.cloudpower.app.view.NoScrollerViewPager;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票首页：全部投票（第 0 页）和我发起的投票（第 2 页），标题栏可发起新投票
 */
public class VoteMainActivity extends BaseActivity implements View.OnClickListener {

    private final List<BasePager> baseList = new ArrayList<BasePager>();
    private NoScrollerViewPager view_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_main);
        ((TextView) findViewById(R.id.title_return_tv)).setText(R.string.first_page);
        ((TextView) findViewById(R.id.title_center_tv)).setText("投票");
        View add = findViewById(R.id.title_right_add_memo);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);

        baseList.add(new VoteAllPager(this));
        baseList.add(new MemoNoPager(this));
        baseList.add(new VoteMinePager(this));
        view_pager = (NoScrollerViewPager) findViewById(R.id.view_page);
        view_pager.setAdapter(new BasePagerAdapter(baseList));
        ((RadioGroup) findViewById(R.id.rg_bottom_tag)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                view_pager.setCurrentItem(checkedId == R.id.rb_2 ? 2 : 0, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.title_right_add_memo:
                startActivity(new Intent(this, CreateVoteActivity.class));
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2500 && resultCode == 2501) {
            int pagerNum = data.getIntExtra("pagerNum", 0);
            baseList.get(pagerNum).setData(data.getIntExtra("position", 0), pagerNum,
                    (List<Comment>) data.getSerializableExtra("commentCount"));
        } else if (requestCode == 3500 && resultCode == 3501) {
            baseList.get(2).deleteData(data.getIntExtra("position", 0), data.getIntExtra("deleteFlag", 0), null);
        }
    }
}
