/*
 * Shows one staff member's details, read from the serialized "userInfo", "sortModel" and
 * "departments" extras of the launching intent. It fills in the fields and the extra phone and
 * mail rows, and it shows stars by position. Tapping the right title button copies the screen's
 * text into staffInfo through getModifiedStaffInfo. It then opens StuffInfoEditActivity with
 * request code 1. onActivityResult redraws the screen from the returned map on result code 3, or
 * closes the screen on code 4 when removal is reported. userInfo is shared state: each edit result
 * updates its deptId and pstLevel, which the next copy reads.
 */
package com.valmefen.cloudpower.app.module.orgamana.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.bean.SortModel;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:  员工详情页面
 */
public class StuffInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The only message code the handler below acts on: it shows a removal toast and then closes
     * the screen.
     */
    private static final int DELETE_STAFF_SUCCESS = 0;

    private OrgaManaBean mListItem;
    private TextView mTitleRlTv;
    private TextView mTitleCenterTv;
    private TextView mTitleRightTv;
    private TextView mStaffInfoName;
    private TextView mEtStaffInfoName;
    private TextView mStaffInfoPhone;
    private TextView mStaffInfoDepart;
    private TextView mStaffInfoPosition;
    private TextView mStaffInfoMail;
    private TextView mStaffInfoSex;
    private TextView mStaffInfoEdubac;
    private TextView mStaffInfoCollege;
    private View mTitleLeftRl;
    private ImageView mTitleRlBack;
    private RespCodeMsgBean respCodeMsgBean;
    private RequestQueue requestQueue;
    private String newStaffName;
    private String newStaffPhone;
    private String newStaffDepart;
    private String newStaffPosition;
    private String newStaffMail;
    private String newStaffSex;
    private String newStaffEduBac;
    private String newStaffCollege;
    /**
     * Built by getModifiedStaffInfo and sent to the editor as a serializable extra; the same map
     * instance lasts for the activity's life.
     */
    private Map<String, String> staffInfo = new HashMap<>();
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    /**
     * Holds the five star images; it is hidden as a whole for ordinary staff (普通员工).
     */
    private RelativeLayout mPositionStar;
    private String newStaffStar;
    private SortModel sortModel;
    /**
     * Read from the launching intent; edit results overwrite its deptId and pstLevel, so the next
     * edit starts from the values now on screen.
     */
    private OrgaManaBean.UsersEntity userInfo;
    /**
     * Containers for the second and later phone numbers and mail addresses; the first of each has
     * its own TextView.
     */
    private LinearLayout extraPhone;
    private LinearLayout extraMail;
    /**
     * Passed on to the editor unchanged; this screen does not read it.
     */
    private List<OrgaManaBean.DeptsEntity> departments;

    private static final String TAG = StuffInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_info);

        // The intent must supply userInfo and sortModel: both are used without null checks here
        // and in setData.
        departments = (List<OrgaManaBean.DeptsEntity>) getIntent().getSerializableExtra("departments");
        sortModel = (SortModel) getIntent().getSerializableExtra("sortModel");
        userInfo = (OrgaManaBean.UsersEntity) getIntent().getSerializableExtra("userInfo");
        Log.e(TAG, "userInfo.realname======" + userInfo.realname);
        Log.e(TAG, "userInfo======" + userInfo.department);
        Log.e(TAG, "userInfo.phone" + userInfo.phone);
        // Order matters: setData writes into views that initView looks up, and setListener needs
        // the title views bound.
        initView();
        setData();
        setListener();
    }

    private void initView() {
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleCenterTv = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenterTv.setText("员工详情");
        mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        mTitleRightTv.setText("编辑");
        mStaffInfoName = (TextView) findViewById(R.id.tv_staff_info_name);
        mEtStaffInfoName = (TextView) findViewById(R.id.et_staff_info_name);
        mStaffInfoPhone = (TextView) findViewById(R.id.et_staff_info_phone);
        mStaffInfoDepart = (TextView) findViewById(R.id.tv_staff_info_depart);
        mStaffInfoPosition = (TextView) findViewById(R.id.tv_staff_info_position);
        mStaffInfoMail = (TextView) findViewById(R.id.tv_staff_info_mail);
        mStaffInfoSex = (TextView) findViewById(R.id.tv_staff_info_sex);
        mStaffInfoEdubac = (TextView) findViewById(R.id.tv_staff_info_edubac);
        mStaffInfoCollege = (TextView) findViewById(R.id.tv_staff_info_college);
        extraPhone = (LinearLayout)findViewById(R.id.ll_extraphone);
        extraMail = (LinearLayout)findViewById(R.id.ll_extramail);

        mPositionStar = (RelativeLayout) findViewById(R.id.rl_staff_info_posistar);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
    }

    /**
     * Fills every field from userInfo. It adds one inflated row under the main phone for each
     * entry in sortModel.mobiles, and one under the main mail for each entry in sortModel.emails.
     * It then picks the star display from the position.
     */
    private void setData() {
        ArrayList<String> phoneNums = new ArrayList<>();
        ArrayList<String> emailNums = new ArrayList<>();
        // Only partakeId is taken from each entry; it is the text shown in the extra row.
        for (int i = 0; i < sortModel.mobiles.size(); i++) {
            phoneNums.add(sortModel.mobiles.get(i).partakeId);
        }
        for (int i = 0; i < sortModel.emails.size(); i++) {
            emailNums.add(sortModel.emails.get(i).partakeId);
        }
        mEtStaffInfoName.setText(userInfo.realname);
        mStaffInfoPhone.setText(userInfo.phone);
        for(int i =0;i<phoneNums.size();i++){
            View view = View.inflate(this, R.layout.item_extraphone_firmset,null);
            TextView tv = (TextView)view.findViewById(R.id.tv_extraphone_firmesetitem);
            TextView tv2 = (TextView)view.findViewById(R.id.et_extraphone_firmsetitem);
            // Index 0 gets the label 手机2 because the main phone counts as number 1: two extra
            // mobiles give rows 手机2 and 手机3.
            tv.setText("手机" + (i+2));
            tv2.setText(phoneNums.get(i));
            extraPhone.addView(view);
        }
        mStaffInfoMail.setText(userInfo.email);

        for(int i =0;i<emailNums.size();i++){
            View view = View.inflate(this, R.layout.item_extramail_firmset,null);
            TextView tv = (TextView)view.findViewById(R.id.tv_extramail_firmesetitem);
            TextView tv2 = (TextView)view.findViewById(R.id.et_extramail_firmsetitem);
            // Same numbering as phones: the first extra address is labeled 邮箱2.
            tv.setText("邮箱" + (i+2));
            tv2.setText(emailNums.get(i));
            extraMail.addView(view);
        }

        mStaffInfoDepart.setText(userInfo.department);
        mStaffInfoPosition.setText(userInfo.position);
        // equals is called on the literal, so a null position falls through to the level-based
        // branch instead of throwing; 总经理 (general manager) always shows all five stars.
        if ("普通员工".equals(userInfo.position)) {
            mPositionStar.setVisibility(View.GONE);
        } else if ("总经理".equals(userInfo.position)) {
            mPositionStar.setVisibility(View.VISIBLE);
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.VISIBLE);
            star5.setVisibility(View.VISIBLE);
        } else {
            // A switch on a String throws on null, so pstLevel must be set for any other position.
            // Values outside "1" to "5" leave each star as the layout declares it. mPositionStar's
            // visibility is not touched on this path.
            switch (userInfo.pstLevel) {
                case "1":
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.GONE);
                    star3.setVisibility(View.GONE);
                    star4.setVisibility(View.GONE);
                    star5.setVisibility(View.GONE);
                    break;
                case "2":
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.GONE);
                    star4.setVisibility(View.GONE);
                    star5.setVisibility(View.GONE);
                    break;
                // Level "3" shows star1 to star3 and hides star4 and star5; each case sets all
                // five stars, so no earlier state leaks through.
                case "3":
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.GONE);
                    star5.setVisibility(View.GONE);
                    break;
                case "4":
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star5.setVisibility(View.GONE);
                    break;
                case "5":
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star5.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // "0" shows 女 (female) and "1" shows 男 (male); any other value leaves the label's layout
        // text. sex1 must be non-null.
        if (userInfo.sex1.equals("0")) {
            mStaffInfoSex.setText("女");
        } else if (userInfo.sex1.equals("1")) {
            mStaffInfoSex.setText("男");
        }
        mStaffInfoEdubac.setText(userInfo.degree);
        mStaffInfoCollege.setText(userInfo.graduateschool);
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;
            case R.id.title_right_tv:
                // The copy must be made before the intent is built, because staffInfo is added as
                // an extra right after.
                getModifiedStaffInfo();

                Intent intent = new Intent(StuffInfoActivity.this, StuffInfoEditActivity.class);
                intent.putExtra("departments", (Serializable) departments);
                intent.putExtra("staffInfo", (Serializable)staffInfo);
                intent.putExtra("sortModel", sortModel);
                // Request code 1 is the one onActivityResult checks; result codes 3 and 4 are
                // handled there.
                startActivityForResult(intent, 1);
                break;
        }
    }


    /**
     * 编辑完员工信息后，拼装员工信息
     */
    private void getModifiedStaffInfo() {
        // Reuses the same map each time, overwriting the same keys. Only the text "男" maps to "1";
        // anything else, including an empty field, becomes "0". "department" holds userInfo.deptId
        // while "departmentName" holds the shown name. pstLevel is taken from userInfo, not from
        // the screen; userInfo is kept in step with each edit result.
        newStaffName = mEtStaffInfoName.getText().toString();
        newStaffPhone = mStaffInfoPhone.getText().toString();
        newStaffDepart = mStaffInfoDepart.getText().toString();
        newStaffPosition = mStaffInfoPosition.getText().toString();
        newStaffMail = mStaffInfoMail.getText().toString();
        newStaffSex = mStaffInfoSex.getText().toString();
        newStaffStar = userInfo.pstLevel;
        if (newStaffSex.equals("男")) {
            newStaffSex = "1";
        } else {
            newStaffSex = "0";
        }
        newStaffEduBac = mStaffInfoEdubac.getText().toString();
        newStaffCollege = mStaffInfoCollege.getText().toString();
        staffInfo.put("realname", newStaffName);
        staffInfo.put("userid", userInfo.userid);
        staffInfo.put("phone", newStaffPhone);
        staffInfo.put("department", userInfo.deptId);
        staffInfo.put("departmentName", newStaffDepart);
        Log.e(TAG, "staffInfo.get(\"departmentName\")" + staffInfo.get("departmentName"));
        staffInfo.put("position", newStaffPosition);
        staffInfo.put("email", newStaffMail);
        staffInfo.put("sex1", newStaffSex);
        staffInfo.put("degree", newStaffEduBac);
        staffInfo.put("pstLevel", newStaffStar);
        staffInfo.put("graduateschool", newStaffCollege);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 means the editor returned new values in the newStaffInfo map; a null
        // intent skips the whole update.
        if(requestCode == 1 && resultCode == 3){
            if(data != null){
                Map<String,String> newStaffInfo = (Map<String, String>) data.getSerializableExtra("newStaffInfo");
                mEtStaffInfoName.setText(newStaffInfo.get("realname"));
                // phone comes back as a comma-joined list whose first item is the main number:
                // "a,b,c" puts a in mStaffInfoPhone and adds rows labeled 手机2 and 手机3. The key
                // must be present, because split is called on it directly.
                String[] phoneNums = newStaffInfo.get("phone").split(",");
                mStaffInfoPhone.setText(phoneNums[0]);
                // Old extra rows are removed first, so repeated edits replace the rows rather than
                // stacking more of them.
                extraPhone.removeAllViews();
                for(int i =1;i<phoneNums.length;i++){
                    View view = View.inflate(this, R.layout.item_extraphone_firmset,null);
                    TextView tv = (TextView)view.findViewById(R.id.tv_extraphone_firmesetitem);
                    TextView tv2 = (TextView)view.findViewById(R.id.et_extraphone_firmsetitem);
                    // The loop starts at 1, so i+1 gives the same labels that setData gets from
                    // i+2 with a zero-based index.
                    tv.setText("手机" + (i+1));
                    tv2.setText(phoneNums[i]);
                    extraPhone.addView(view);
                }
                mStaffInfoDepart.setText(newStaffInfo.get("departmentName"));
                // deptId changes only when the editor returns a department, so the next copy keeps
                // the old id if the key is absent.
                if (newStaffInfo.get("department") != null) {
                    userInfo.deptId = newStaffInfo.get("department");
                }
                mStaffInfoPosition.setText(newStaffInfo.get("position"));
                Log.e(TAG,"position+++++++++++++++++" +newStaffPosition);
                // Same split as phone: the first address goes to mStaffInfoMail and the rest
                // become 邮箱2, 邮箱3 and so on; email must be present.
                String[] mails = newStaffInfo.get("email").split(",");
                mStaffInfoMail.setText(mails[0]);
                extraMail.removeAllViews();
                for(int i =1;i<mails.length;i++){
                    View view = View.inflate(this, R.layout.item_extramail_firmset,null);
                    TextView tv = (TextView)view.findViewById(R.id.tv_extramail_firmesetitem);
                    TextView tv2 = (TextView)view.findViewById(R.id.et_extramail_firmsetitem);
                    tv.setText("邮箱" + (i+1));
                    tv2.setText(mails[i]);
                    extraMail.addView(view);
                }
                // sex1 must be present; the mapping matches setData's, and any other value keeps
                // the current label.
                if (newStaffInfo.get("sex1").equals("0")) {
                    mStaffInfoSex.setText("女");
                } else if (newStaffInfo.get("sex1").equals("1")) {
                    mStaffInfoSex.setText("男");
                }
                mStaffInfoEdubac.setText(newStaffInfo.get("degree"));
                mStaffInfoCollege.setText(newStaffInfo.get("graduateschool"));

                String pos = newStaffInfo.get("position");
                String stars = newStaffInfo.get("pstLevel");
                // The level is saved before drawing, so the next getModifiedStaffInfo sends it
                // back to the editor; a missing pstLevel keeps the old one.
                if (stars != null) {
                    userInfo.pstLevel = stars;
                }
                if ("普通员工".equals(pos)) {
                    mPositionStar.setVisibility(View.GONE);
                } else if ("总经理".equals(pos)) {
                    mPositionStar.setVisibility(View.VISIBLE);
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star5.setVisibility(View.VISIBLE);
                } else {
                    // the star row may have been hidden for a previous ordinary-staff position
                    mPositionStar.setVisibility(View.VISIBLE);
                    // For positions other than the two named ones, pstLevel must be returned,
                    // because a switch on a null String throws; each case sets all five stars, as
                    // in setData.
                    switch (stars) {
                        case "1":
                            star1.setVisibility(View.VISIBLE);
                            star2.setVisibility(View.GONE);
                            star3.setVisibility(View.GONE);
                            star4.setVisibility(View.GONE);
                            star5.setVisibility(View.GONE);
                            break;
                        case "2":
                            star1.setVisibility(View.VISIBLE);
                            star2.setVisibility(View.VISIBLE);
                            star3.setVisibility(View.GONE);
                            star4.setVisibility(View.GONE);
                            star5.setVisibility(View.GONE);
                            break;
                        case "3":
                            star1.setVisibility(View.VISIBLE);
                            star2.setVisibility(View.VISIBLE);
                            star3.setVisibility(View.VISIBLE);
                            star4.setVisibility(View.GONE);
                            star5.setVisibility(View.GONE);
                            break;
                        case "4":
                            star1.setVisibility(View.VISIBLE);
                            star2.setVisibility(View.VISIBLE);
                            star3.setVisibility(View.VISIBLE);
                            star4.setVisibility(View.VISIBLE);
                            star5.setVisibility(View.GONE);
                            break;
                        case "5":
                            star1.setVisibility(View.VISIBLE);
                            star2.setVisibility(View.VISIBLE);
                            star3.setVisibility(View.VISIBLE);
                            star4.setVisibility(View.VISIBLE);
                            star5.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }else if(requestCode == 1 && resultCode == 4){
            // Result code 4 reports a removal through the staffIsRemoved flag; when it is true
            // this screen finishes too, and when it is false or absent the screen stays open. data
            // must be non-null on this path.
            boolean isDelete = data.getBooleanExtra("staffIsRemoved",false);
            if(isDelete){
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Created with no Looper argument while the activity is being built, so it runs on the main
     * thread; message codes other than DELETE_STAFF_SUCCESS are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_STAFF_SUCCESS:
                    ToastUtils.showShort(StuffInfoActivity.this,"已移除该员工！");
                    finish();
                    break;
            }
        }
    };


}
