/*
 * Builds a vote from a theme, a growing list of option rows, a single- or multi-choice group, a
 * switch for showing results, a deadline picked in a wheel dialog, and participants picked in
 * AddSharerActivity. preview() checks the fields in a fixed order and, when all pass, sends them
 * as extras to PreViewVoteActivity. checkedList is filled only by onActivityResult, and it is both
 * handed to the member picker and required by preview(). A launch carrying FLAG_ACTIVITY_CLEAR_TOP
 * skips all of this and redirects to VoteMainActivity.
 */
package com.valmefen.cloudpower.app.module.vote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.module.audit.view.WheelMain;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.firmset.view.SlipButton;
import com.valmefen.cloudpower.app.module.memo.AddSharerActivity;
import com.valmefen.cloudpower.app.module.sign.utils.ScreenInfo;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 发起投票：主题、选项、单选或多选、是否公开结果、截止时间和参与人，填好后到 PreViewVoteActivity 预览并保存。
 * 保存后预览页以 FLAG_ACTIVITY_CLEAR_TOP 回到本页，这时回到投票首页
 */
public class CreateVoteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult matches this code to the member picker's result.
     */
    private static final int REQUEST_MEMBERS = 1;

    private EditText et_vote_theme;
    private LinearLayout ll_vote_options;
    private RadioGroup rg_vote_choice;
    private SlipButton sb_vote_show;
    private TextView tv_vote_deadline;
    private LinearLayout ll_vote_members;
    /**
     * Stays null until the member picker first returns RESULT_OK.
     */
    private ArrayList<OrgaManaBean.UsersEntity> checkedList;
    /**
     * Picker of the most recently opened deadline dialog; that dialog's confirm button reads it.
     */
    private WheelMain wheelMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any launch with this flag takes the branch, not only the return from the preview page:
        // it starts VoteMainActivity with the same flag and finishes, and the return skips the
        // view lookups below, since no layout is set.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            Intent list = new Intent(this, VoteMainActivity.class);
            list.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(list);
            finish();
            return;
        }
        setContentView(R.layout.activity_create_vote);
        ((TextView) findViewById(R.id.title_center_tv)).setText("发起投票");
        TextView preview = (TextView) findViewById(R.id.title_right_tv);
        preview.setVisibility(View.VISIBLE);
        preview.setText("预览");
        preview.setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        et_vote_theme = (EditText) findViewById(R.id.et_vote_theme);
        ll_vote_options = (LinearLayout) findViewById(R.id.ll_vote_options);
        rg_vote_choice = (RadioGroup) findViewById(R.id.rg_vote_choice);
        sb_vote_show = (SlipButton) findViewById(R.id.sb_vote_show);
        // Results are shown by default.
        sb_vote_show.setChecked(true);
        tv_vote_deadline = (TextView) findViewById(R.id.tv_vote_deadline);
        tv_vote_deadline.setOnClickListener(this);
        ll_vote_members = (LinearLayout) findViewById(R.id.ll_vote_members);
        findViewById(R.id.tv_vote_add_option).setOnClickListener(this);
        findViewById(R.id.iv_vote_add_member).setOnClickListener(this);
        // Starts with two empty rows, the minimum number preview() accepts once they are filled.
        addOption();
        addOption();
    }

    private void addOption() {
        // The hint number is the row count before adding plus 1, so the third row is hinted 选项3.
        View option = View.inflate(this, R.layout.item_vote_option, null);
        ((EditText) option.findViewById(R.id.et_vote_option)).setHint("选项" + (ll_vote_options.getChildCount() + 1));
        ll_vote_options.addView(option);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_vote_add_option:
                addOption();
                break;
            case R.id.tv_vote_deadline:
                showDeadlinePicker();
                break;
            case R.id.iv_vote_add_member:
                Intent intent = new Intent(this, AddSharerActivity.class);
                Bundle bundle = new Bundle();
                // The current selection goes along under "CHECKED"; it is null before the first
                // pick.
                bundle.putSerializable("CHECKED", checkedList);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_MEMBERS);
                break;
            case R.id.title_right_tv:
                preview();
                break;
        }
    }

    /**
     * 检查填写的内容，交给预览页
     */
    private void preview() {
        List<String> options = new ArrayList<String>();
        for (int i = 0; i < ll_vote_options.getChildCount(); i++) {
            // Each option is trimmed, and rows left blank are dropped.
            String option = ((EditText) ll_vote_options.getChildAt(i).findViewById(R.id.et_vote_option)).getText().toString().trim();
            if (option.length() > 0) {
                options.add(option);
            }
        }
        // The deadline is empty until one is confirmed in the picker dialog.
        String deadline = tv_vote_deadline.getText().toString();
        // Checks run in order and only the first failure is shown. The theme is tested untrimmed,
        // so spaces alone pass.
        if (TextUtils.isEmpty(et_vote_theme.getText().toString())) {
            ToastUtils.showShort(this, "请输入投票主题！");
        } else if (options.size() < 2) {
            ToastUtils.showShort(this, "至少填写两个选项！");
        } else if (TextUtils.isEmpty(deadline)) {
            ToastUtils.showShort(this, "请选择截止时间！");
        } else if (checkedList == null || checkedList.isEmpty()) {
            ToastUtils.showShort(this, "请选择参与人！");
        } else {
            Intent intent = new Intent(this, PreViewVoteActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CHECKEDMEM", checkedList);
            intent.putExtras(bundle);
            intent.putExtra("theme", et_vote_theme.getText().toString());
            intent.putExtra("count", options.size());
            for (int i = 0; i < options.size(); i++) {
                // Options are numbered from 1 after blanks are dropped: rows "A", "", "B" send
                // xuanxiang1 = "A", xuanxiang2 = "B" and count = 2.
                intent.putExtra("xuanxiang" + (i + 1), options.get(i));
            }
            // moreCheck is 1 when rb_vote_single is checked and 0 otherwise, including when no
            // button is checked.
            intent.putExtra("moreCheck", rg_vote_choice.getCheckedRadioButtonId() == R.id.rb_vote_single ? 1 : 0);
            // isLook is 1 when the results switch is on and 0 when it is off.
            intent.putExtra("isLook", sb_vote_show.isChecked() ? 1 : 0);
            intent.putExtra("endTime", deadline);
            startActivity(intent);
        }
    }

    private void showDeadlinePicker() {
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        // A new picker is built each time the dialog opens, starting at the current date and time.
        wheelMain = new WheelMain(timepickerview, true, true);
        wheelMain.screenheight = new ScreenInfo(this).getHeight();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is passed as is, zero-based.
        wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        new AlertDialog.Builder(this).setTitle("截止时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm copies the picker's text into the deadline field; cancel leaves any
                // earlier deadline unchanged.
                tv_vote_deadline.setText(wheelMain.getTime());
            }
        }).setNegativeButton("取消", null).show();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests and cancelled picks leave the selection untouched.
        if (requestCode == REQUEST_MEMBERS && resultCode == RESULT_OK) {
            // The returned list replaces the previous selection, and the member row is rebuilt
            // from it.
            checkedList = (ArrayList<OrgaManaBean.UsersEntity>) data.getExtras().getSerializable("data");
            ll_vote_members.removeAllViews();
            for (OrgaManaBean.UsersEntity user : checkedList) {
                View member = View.inflate(this, R.layout.item_share_scroll, null);
                ((TextView) member.findViewById(R.id.tv_share_scroll)).setText(user.realname);
                ll_vote_members.addView(member);
            }
        }
    }
}
