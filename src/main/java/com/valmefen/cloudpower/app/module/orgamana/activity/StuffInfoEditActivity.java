/*
 * Shows one staff member's details for editing, saves changes to the server, and can delete the
 * staff member or single extra phone numbers and emails. The launching screen passes a department
 * list, a string map of the staff fields and a SortModel holding the extra contacts. onCreate
 * reads these, then initView binds the views, setData fills them and setListener wires the clicks.
 * Saving has two stages: a PUT of the basic fields and, only after respCode "000000", a POST of
 * every extra phone and email row. Network outcomes reach the UI as message codes on the handler,
 * which shows a toast, sets a result and finishes.
 */
package com.valmefen.cloudpower.app.module.orgamana.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.bean.SortModel;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyStrReq;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick dispatches by view id for every view registered in setListener, and for the
 * star row when setData or onActivityResult registers it. Delete icons on contact rows use their
 * own anonymous listeners.
 */
public class StuffInfoEditActivity extends BaseActivity implements OnClickListener {
    /**
     * Message codes for the handler, sent with sendEmptyMessage. Negative values mark failure. The
     * edit codes finish only on success, with result 3. The delete codes finish in both cases,
     * with result 4 only on success.
     */
    private static final int OPERATION_FAIL = -1;

    private static final int OPERATION_SUCCESS = 1;
    private static final int DELETE_STAFF_FAIL = -2;
    private static final int DELETE_STAFF_SUCCESS = 2;
    private static final String TAG = StuffInfoEditActivity.class.getSimpleName();

    private RelativeLayout mDepartInfo;
    private RelativeLayout mPositionInfo;
    private RelativeLayout mSexInfo;
    private RelativeLayout mEdubacInfo;
    private RelativeLayout mPositionStar;
    private TextView mTitleLeftRlTv;
    private ImageView mTitleRlBack;
    private View mTitleLeftRl;
    private TextView mTitleCenterTv;
    private TextView mTitleRightTv;
    /**
     * Static, so one map is shared by every instance; onCreate replaces it with the "staffInfo"
     * extra. onActivityResult writes a picked "pstLevel" back into it, and getModifiedStaffInfo
     * copies that value. Keys read here are realname, phone, email, userid, department,
     * departmentName, position, pstLevel, sex1, degree and graduateschool.
     */
    private static Map<String, String> staffInfo = new HashMap<>();
    private EditText mStaffInfoName;
    private EditText mStaffInfoPhone;
    private TextView mStaffInfoDepart;
    private TextView mStaffInfoPosition;
    private TextView mTvPosStar;
    private EditText mStaffInfoMail;
    private TextView mStaffInfoSex;
    private TextView mStaffInfoEdubac;
    private EditText mStaffInfoCollege;
    private Button mBtnRemoveStaff;

    private ImageView addNewPhone;//添加新的电话号码
    private ImageView addNewMail;//添加新的邮箱
    private ImageView star1;//星级
    private ImageView star2;//星级
    private ImageView star3;//星级
    private ImageView star4;//星级
    private ImageView star5;//星级
    private LinearLayout addNewPhones;
    private LinearLayout addNewMails;
    /**
     * Number shown in the label of the next row added with a plus icon. It starts at 1 for the
     * fixed main field, so the first click labels the new row "手机2" or "邮箱2". Deleting an added
     * row lowers it again.
     */
    private int phoneCount = 1;
    private int mailCount = 1;

    /**
     * Rebuilt on each save as comma-joined values, main field first, with every value followed by
     * a comma.
     */
    private StringBuffer newStaffPhone = new StringBuffer();
    private StringBuffer newStaffMail = new StringBuffer();

    private String newStaffName;
    private String userid;

    private String newStaffDepartId;
    private String newStaffDepartName;
    private String newStaffPosition;
    private String newStaffSex;
    private String newStaffEduBac;
    private String newStaffCollege;

    private OrgaManaBean.UsersEntity userInfo;
    private OrgaManaBean mListItem;

    private List<OrgaManaBean.DeptsEntity> departments;
    /**
     * Filled by getModifiedStaffInfo, then checked for required fields, sent by modifyDataByUrl,
     * and finally returned to the caller as the "newStaffInfo" extra.
     */
    private Map<String, String> newStaffInfo = new HashMap<>();
    private MainActivity mainActivity;
    private JSONObject jsonobject;
    private JSONArray jsonArray;
    private int flag = 0;
    private SortModel sortModel;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * the main thread. Network callbacks end by posting a code here, so toasts, setResult and
     * finish are handled in one place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATION_FAIL:
                    ToastUtils.showShort(StuffInfoEditActivity.this, "更改该员工信息失败！");
                    break;
                case OPERATION_SUCCESS:
                    ToastUtils.showShort(StuffInfoEditActivity.this, "已更改该员工信息！");
                    //newStaffInfo实体区域形式返回新的user信息
                    Intent intent = new Intent();
                    // The caller gets the map exactly as it was sent, including the comma-joined
                    // phone and email strings and the department id that was actually used.
                    intent.putExtra("newStaffInfo", (Serializable) newStaffInfo);

                    // Result code 3 marks an edit. The delete path uses 4, so the caller can tell
                    // the two outcomes apart.
                    StuffInfoEditActivity.this.setResult(3, intent);
                    finish();
                    break;
                case DELETE_STAFF_FAIL:
                    ToastUtils.showShort(StuffInfoEditActivity.this, "删除该员工失败！");
                    // On delete failure the screen still closes, without calling setResult.
                    finish();
                    break;
                case DELETE_STAFF_SUCCESS:
                    ToastUtils.showShort(StuffInfoEditActivity.this, "已删除该员工！");
                    Intent intent2 = new Intent();

                    intent2.putExtra("staffIsRemoved", true);
                    StuffInfoEditActivity.this.setResult(4, intent2);
                    finish();
                    break;
            }
        }
    };
    private RequestQueue requestQueue;
    /**
     * Stays empty until DepartManaActivity returns a department. When it is non-empty on save, it
     * replaces the department id taken from staffInfo.
     */
    private String selectedDepartId = "";//此空间用来存储新选择的departId

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_info_edit);
        // All three extras are needed: setData reads sortModel.mobiles and sortModel.emails
        // directly, and initView calls staffInfo.get before any null check.
        departments = (List<OrgaManaBean.DeptsEntity>) getIntent().getSerializableExtra("departments");
        staffInfo = (Map<String, String>) getIntent().getSerializableExtra("staffInfo");
        sortModel = (SortModel) getIntent().getSerializableExtra("sortModel");
        Log.e(TAG, "staffInfo======" + staffInfo);
        // Order matters: setData and setListener both use views bound in initView.
        initView();
        setData();

        setListener();
    }

    private void initView() {
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleCenterTv = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenterTv.setText("员工详情");
        mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        mTitleRightTv.setText("完成");

        mStaffInfoName = (EditText) findViewById(R.id.et_staff_info_name);
        mStaffInfoPhone = (EditText) findViewById(R.id.et_staff_info_phone);
        mStaffInfoDepart = (TextView) findViewById(R.id.tv_staff_info_depart);
        mStaffInfoPosition = (TextView) findViewById(R.id.tv_staff_info_position);
        mStaffInfoMail = (EditText) findViewById(R.id.et_staff_info_mail);
        mStaffInfoSex = (TextView) findViewById(R.id.et_staff_info_sex);
        mStaffInfoEdubac = (TextView) findViewById(R.id.tv_staff_info_edubac);
        mStaffInfoCollege = (EditText) findViewById(R.id.et_staff_info_college);
        mBtnRemoveStaff = (Button) findViewById(R.id.btn_staff_info_remove_from_depart);

        mDepartInfo = (RelativeLayout) findViewById(R.id.rl_staff_info_depart);
        mPositionInfo = (RelativeLayout) findViewById(R.id.rl_staff_info_position);
        mSexInfo = (RelativeLayout) findViewById(R.id.rl_staff_info_sex);
        mEdubacInfo = (RelativeLayout) findViewById(R.id.rl_staff_info_edubac);

        mPositionStar = (RelativeLayout) findViewById(R.id.rl_staff_info_positionstar);
        mTvPosStar = (TextView) findViewById(R.id.tv_add_person_positionstar);
        addNewPhone = (ImageView) findViewById(R.id.iv_addnewphone);
        addNewPhones = (LinearLayout) findViewById(R.id.ll_addnewphone);
        addNewMail = (ImageView) findViewById(R.id.iv_addnewmail);
        addNewMails = (LinearLayout) findViewById(R.id.ll_addnewmail);
        // The plus icons for adding contacts are shown only when MainActivity.useUserName equals
        // this staff member's realname. In every other case they are hidden, so no rows can be
        // added.
        if (!MainActivity.useUserName.equals(// 此处判断当前的用户是否为本人
                staffInfo.get("realname"))) {
            addNewPhone.setVisibility(View.GONE);// 如果是的话，显示出来，可以加号，如果不是的话，不显示加号
            addNewMail.setVisibility(View.GONE);// 如果是的话，显示出来，可以加号，如果不是的话，不显示加号
        } else {
            addNewPhone.setVisibility(View.VISIBLE);// 如果是的话，显示出来，可以加号，如果不是的话，不显示加号
            addNewMail.setVisibility(View.VISIBLE);// 如果是的话，显示出来，可以加号，如果不是的话，不显示加号
        }

        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
    }

    private void setData() {
        // The main phone and email come from staffInfo. Extra contacts come from sortModel, where
        // partakeId holds the value shown in the row and id is the server key used by del() and
        // post().
        mStaffInfoName.setText(staffInfo.get("realname"));
        ArrayList<String> phoneNums = new ArrayList<>();
        ArrayList<String> emailNums = new ArrayList<>();
        for (int i = 0; i < sortModel.mobiles.size(); i++) {//取到多余手机
            phoneNums.add(sortModel.mobiles.get(i).partakeId);
        }
        for (int i = 0; i < sortModel.emails.size(); i++) {//取到多余邮箱
            emailNums.add(sortModel.emails.get(i).partakeId);
        }
        mStaffInfoPhone.setText(staffInfo.get("phone"));
        mStaffInfoMail.setText(staffInfo.get("email"));
        // Extra rows are numbered from 2 because the fixed field counts as 1, so the first extra
        // phone is labeled "手机2". Each row's delete icon follows the same useUserName rule as the
        // plus icons.
        for (int i = 0; i < phoneNums.size(); i++) {//根据获取到的多余手机信息来填充多余手机布局
            View view = View.inflate(this, R.layout.item_firmset_phonenum, null);
            if (!MainActivity.useUserName.equals(// 此处判断当前的用户是否为本人
                    staffInfo.get("realname"))) {
                view.findViewById(R.id.iv_del).setVisibility(View.GONE);// 如果是的话，显示出来，可以加号，如果不是的话，不显示加号
            } else {
                view.findViewById(R.id.iv_del).setVisibility(View.VISIBLE);// 如果是的话，显示出来，可以加号，如果不是的话，不显示加号
            }
            TextView tv = (TextView) view.findViewById(R.id.tv_phone_firmsetitem);
            EditText et2 = (EditText) view.findViewById(R.id.et_staff_info_phone);
            tv.setText("手机" + (i + 2));
            et2.setText(phoneNums.get(i));
            ImageView ivDel = (ImageView) view.findViewById(R.id.iv_del);
            // finalI captures this row's index into sortModel.mobiles. The row view is passed
            // along so that proceData can remove it once the server confirms the delete.
            final int finalI = i;
            ivDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    flag = 1;
                    del(sortModel.mobiles.get(finalI).id, (LinearLayout) view);
                }
            });

            // The Contact tag lets post() send this row with its existing server id. Rows added
            // with the plus icon carry no tag and are sent with an empty id.
            view.setTag(sortModel.mobiles.get(i));
            addNewPhones.addView(view);
        }

        // Email rows get no tag. post() matches them to sortModel.emails by their position in
        // addNewMails instead.
        for (int i = 0; i < emailNums.size(); i++) {//根据获取到的多余邮箱信息来填充多余邮箱布局
            View view = View.inflate(this, R.layout.item_firmset_mailurl, null);
            if (!MainActivity.useUserName.equals(// 此处判断当前的用户是否为本人
                    staffInfo.get("realname"))) {
                view.findViewById(R.id.iv_del).setVisibility(View.GONE);// 如果是的话，显示出来，可以加号，如果不是的话，不显示加号
            } else {
                view.findViewById(R.id.iv_del).setVisibility(View.VISIBLE);// 如果是的话，显示出来，可以加号，如果不是的话，不显示加号
            }
            TextView tv = (TextView) view.findViewById(R.id.tv_mail_firmsetitem);
            EditText tv2 = (EditText) view.findViewById(R.id.et_staff_info_mail);
            tv.setText("邮箱" + (i + 2));
            tv2.setText(emailNums.get(i));
            ImageView ivDel = (ImageView) view.findViewById(R.id.iv_del);
            final int finalI = i;
            ivDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    flag = 2;
                    del(sortModel.emails.get(finalI).id, (LinearLayout) view);
                }
            });

            addNewMails.addView(view);
        }
        mStaffInfoDepart.setText(staffInfo.get("departmentName"));
        mStaffInfoPosition.setText(staffInfo.get("position"));

        //星级的展示
        if ("普通员工".equals(staffInfo.get("position"))) {
            mPositionStar.setVisibility(View.GONE);
        } else if ("总经理".equals(staffInfo.get("position"))) {
            mPositionStar.setVisibility(View.VISIBLE);
            mPositionStar.setOnClickListener(null);

            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.VISIBLE);
            star5.setVisibility(View.VISIBLE);
        } else {
            mPositionStar.setVisibility(View.VISIBLE);
            mPositionStar.setOnClickListener(this);

            // A switch on a String throws NullPointerException when pstLevel is missing. Values
            // other than "1" to "5" leave the stars as the layout set them. Example: "3" shows
            // star1 to star3 and hides star4 and star5.
            switch (staffInfo.get("pstLevel")) {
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

        // sex1 "0" shows 女 and "1" shows 男; any other value leaves the layout's text.
        // getModifiedStaffInfo turns the text back into the code.
        if (staffInfo.get("sex1").equals("0")) {
            mStaffInfoSex.setText("女");
        } else if (staffInfo.get("sex1").equals("1")) {
            mStaffInfoSex.setText("男");
        }
        mStaffInfoEdubac.setText(staffInfo.get("degree"));
        mStaffInfoCollege.setText(staffInfo.get("graduateschool"));
    }

    /**
     * Contact rows get their delete listeners elsewhere: setData for stored rows and onClick for
     * added rows.
     */
    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
        mBtnRemoveStaff.setOnClickListener(this);

        mStaffInfoDepart.setOnClickListener(this);
        mStaffInfoPosition.setOnClickListener(this);
        mStaffInfoEdubac.setOnClickListener(this);
        mDepartInfo.setOnClickListener(this);
        mSexInfo.setOnClickListener(this);
        mEdubacInfo.setOnClickListener(this);
        mPositionInfo.setOnClickListener(this);

        addNewPhone.setOnClickListener(this);
        addNewMail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler for all clicks registered with this activity, dispatched by view id. The
        // text views and their enclosing rows share branches, so tapping either opens the same
        // picker.
        switch (v.getId()) {
            case R.id.iv_addnewphone://当点击添加的时候，往布局中添加电话号码
                // An added row exists only in the layout until save. Its delete icon removes it
                // and lowers the counter without contacting the server, unlike stored rows, which
                // go through del().
                phoneCount++;
                final View phoneView = View.inflate(this, R.layout.item_firmset_phonenum, null);
                final TextView phone = (TextView) phoneView.findViewById(R.id.tv_phone_firmsetitem);
                phone.setText("手机" + phoneCount);
                addNewPhones.addView(phoneView);
                phoneView.findViewById(R.id.iv_del).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneCount--;
                        addNewPhones.removeView(phoneView);
                    }

                });
                break;
            case R.id.iv_addnewmail://当点击添加的时候，往布局中添加电子邮箱
                mailCount++;
                final View mailView = View.inflate(this, R.layout.item_firmset_mailurl, null);
                final TextView mail = (TextView) mailView.findViewById(R.id.tv_mail_firmsetitem);
                mail.setText("邮箱" + mailCount);
                addNewMails.addView(mailView);
                mailView.findViewById(R.id.iv_del).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mailCount--;
                        addNewMails.removeView(mailView);
                    }

                });
                break;
            case R.id.tv_staff_info_depart:
            case R.id.rl_staff_info_depart:
                // Request codes 0 to 4 identify which picker returned: 0 department, 1 position, 2
                // education, 3 sex, 4 star level. onActivityResult accepts a result only when
                // resultCode equals the same number.
                Intent intent1 = new Intent(this, DepartManaActivity.class);
                intent1.putExtra("departments", (Serializable) departments);
                startActivityForResult(intent1, 0);
                break;

            case R.id.tv_staff_info_position:
            case R.id.rl_staff_info_position:
                startActivityForResult(new Intent(this, AddPositionActivity.class), 1);
                break;
            case R.id.rl_staff_info_positionstar:
                startActivityForResult(new Intent(this, ManagerStarsActivity.class), 4);
                break;
            case R.id.rl_staff_info_sex:
                startActivityForResult(new Intent(this, AddSexActivity.class), 3);
                break;
            case R.id.tv_staff_info_edubac:
            case R.id.rl_staff_info_edubac:
                startActivityForResult(new Intent(this, AddEduBacActivity.class), 2);
                break;
            case R.id.btn_staff_info_remove_from_depart:
                showIsRemoveDialog();
                break;
            case R.id.title_left_rl://返回时，弹出是否保存编辑的对话框。
                showIsBackDialog();
                break;
            case R.id.title_right_tv:
                // getModifiedStaffInfo must run first so the check below sees current values. The
                // phone check reads the main field itself rather than the stored comma-joined
                // string.
                getModifiedStaffInfo();
                if (newStaffInfo.get("realname").equals("") ||
                        mStaffInfoPhone.getText().toString().equals("") ||
                        newStaffInfo.get("department").equals("") ||
                        newStaffInfo.get("position").equals("") ||
                        newStaffInfo.get("email").equals("") ||
                        newStaffInfo.get("sex1").equals("")) {

                    ToastUtils.showShort(this, "有必填信息未填！");
                } else {
                    // Saving goes on only if the user presses the dialog's positive button.
                    showIsSaveDialog();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A picker closed without returning an Intent changes nothing.
        if (intent != null) {
            if (requestCode == 0 && resultCode == 0) {
                String selectedDepart = intent.getStringExtra("selectedDepart");
                // Saved even when the name extra is null. On save, getModifiedStaffInfo compares
                // it with "" to choose the department id.
                selectedDepartId = intent.getStringExtra("selectedDepartId");
                if (selectedDepart != null) {
                    mStaffInfoDepart.setText(selectedDepart);
                }

                //得到新部门的id
            } else if (requestCode == 1 && resultCode == 1) {//选中职位时
                String selectedPosition = intent.getStringExtra("selectedPosition");
                if (selectedPosition != null) {
                    mStaffInfoPosition.setText(selectedPosition);
                    // Applies the same visibility rules as setData. For positions other than the
                    // two named ones, the stars keep whatever they showed before until a level is
                    // picked.
                    if ("普通员工".equals(selectedPosition)) {
                        mPositionStar.setVisibility(View.GONE);
                    } else if ("总经理".equals(selectedPosition)) {
                        mPositionStar.setVisibility(View.VISIBLE);
                        mPositionStar.setOnClickListener(null);

                        star1.setVisibility(View.VISIBLE);
                        star2.setVisibility(View.VISIBLE);
                        star3.setVisibility(View.VISIBLE);
                        star4.setVisibility(View.VISIBLE);
                        star5.setVisibility(View.VISIBLE);
                    } else {
                        mPositionStar.setVisibility(View.VISIBLE);
                        mPositionStar.setOnClickListener(this);
                    }
                }
            } else if (requestCode == 2 && resultCode == 2) {//选中教育背景时
                String selectedEduBac = intent.getStringExtra("selectedEduBac");
                if (selectedEduBac != null) {
                    mStaffInfoEdubac.setText(selectedEduBac);
                }
            } else if (requestCode == 3 && resultCode == 3) {//选中性别时
                String selectedSex = intent.getStringExtra("selectedSex");
                if (selectedSex != null) {
                    mStaffInfoSex.setText(selectedSex);
                }
            } else if (requestCode == 4 && resultCode == 4) {//选中人员星级时
                String pstLevel = intent.getStringExtra("pstLevel");
                // Written into staffInfo because getModifiedStaffInfo reads pstLevel from there,
                // not from the star views.
                staffInfo.put("pstLevel", pstLevel);
                switch (pstLevel) {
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
    }

    /**
     * 发送更改成员的请求
     */
    private void modifyStaff(final Map<String, String> modifiedStaffInfo) {
        // The thread only builds and enqueues a Volley request. Volley performs the network call
        // and delivers the callbacks.
        new Thread() {
            @Override
            public void run() {
                try {
                    modifyDataByUrl(modifiedStaffInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "发送更改成员请求失败");
                }
            }
        }.start();
    }

    /**
     * 获取更改后的员工信息
     */
    private void getModifiedStaffInfo() {
        // Collects the view values into newStaffInfo. Example: main phone "A" with extra rows
        // holding "B" (already in sortModel.mobiles) and "C" (typed new) gives the phone string
        // "A,C,". Stored values are skipped here because they are matched against partakeId.
        newStaffName = mStaffInfoName.getText().toString();
        // setLength(0) clears the previous attempt, so pressing save again does not pile values
        // onto the old string.
        newStaffPhone.setLength(0);
        newStaffPhone.append(mStaffInfoPhone.getText().toString() + ",");//存入主手机号，后面扩展多余手机号
        int count = addNewPhones.getChildCount();
        for (int i = 0; i < count; i++) {
            EditText etNum = ((EditText) addNewPhones.getChildAt(i).findViewById(R.id.et_staff_info_phone));//取到扩展手机线性布局下的各个子布局
            boolean isStored = false;
            for (int j = 0; j < sortModel.mobiles.size(); j++) {
                if (etNum.getText().toString().equals(sortModel.mobiles.get(j).partakeId)) {
                    isStored = true;
                }
            }
            if (!isStored) {
                newStaffPhone.append(etNum.getText().toString() + ",");//点击空间的电话号码逗号分开
            }
        }
        // userid and the original department id come from staffInfo. A department picked on this
        // screen replaces that id further down.
        if (staffInfo != null) {
            userid = staffInfo.get("userid");
            newStaffDepartId = staffInfo.get("department");

        }
        newStaffDepartName = mStaffInfoDepart.getText().toString();
        newStaffPosition = mStaffInfoPosition.getText().toString();
        newStaffMail.setLength(0);
        newStaffMail.append(mStaffInfoMail.getText().toString() + ",");//存入个人邮箱，后面扩展多余邮箱
        int count1 = addNewMails.getChildCount();
        for (int i = 0; i < count1; i++) {
            EditText etMail = ((EditText) addNewMails.getChildAt(i).findViewById(R.id.et_staff_info_mail));//取到扩展邮箱线性布局下的各个子布局
            for (int j = 0; j < sortModel.emails.size(); j++) {
                if (!etMail.getText().toString().equals(sortModel.emails.get(j).partakeId)) {
                    newStaffMail.append(etMail.getText().toString() + ",");//点击空间的邮箱逗号分开
                }
            }
        }
        newStaffSex = mStaffInfoSex.getText().toString();
        // Any text other than 男, including an empty field, becomes "0". So sex1 is always "0" or
        // "1" by the time it is checked.
        if (newStaffSex.equals("男")) {
            newStaffSex = "1";
        } else {
            newStaffSex = "0";
        }
        newStaffEduBac = mStaffInfoEdubac.getText().toString();
        newStaffCollege = mStaffInfoCollege.getText().toString();

        newStaffInfo.put("realname", newStaffName);
        newStaffInfo.put("userid", userid);
        newStaffInfo.put("phone", newStaffPhone.toString());
        Log.e(TAG, "selectedDepartId------------------->" + selectedDepartId);
        // Example: if the user picked a department, selectedDepartId is non-empty and is stored.
        // Otherwise the id from staffInfo's "department" is kept.
        if (!selectedDepartId.equals("")) {
            newStaffInfo.put("department", selectedDepartId);
        } else {
            newStaffInfo.put("department", newStaffDepartId);
        }
        newStaffInfo.put("departmentName", newStaffDepartName);
        newStaffInfo.put("position", newStaffPosition);
        newStaffInfo.put("email", newStaffMail.toString());
        newStaffInfo.put("sex1", newStaffSex);
        newStaffInfo.put("degree", newStaffEduBac);
        newStaffInfo.put("graduateschool", newStaffCollege);
        // Copied from staffInfo, where onActivityResult keeps the level picked on this screen.
        newStaffInfo.put("pstLevel", staffInfo.get("pstLevel"));
    }

    /**
     * 显示是否保存 更改的员工信息的对Dialog
     */
    private void showIsSaveDialog() {
        new AlertDialog.Builder(StuffInfoEditActivity.this)
                .setTitle("提示")
                .setMessage("是否确认保存该员工信息？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the map as it was built when the button was pressed. Edits made
                        // while the dialog is open are not included.
                        modifyStaff(newStaffInfo);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 显示是否删除该员工的对话框
     */
    private void showIsRemoveDialog() {
        // No dialog appears without staffInfo. The URL carries staffInfo's userid and is built
        // before the dialog is shown.
        if (staffInfo != null) {
            final String userId = staffInfo.get("userid");
            final String deleteUrl = "http://www.orgapp.example/api/org/delUser?uid="
                    + userId;

            new AlertDialog.Builder(StuffInfoEditActivity.this)
                    .setTitle("提示")
                    .setMessage("是否确认移除该员工？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // As in modifyStaff, the thread only enqueues the request. processData
                            // interprets the reply.
                            new Thread() {
                                public void run() {
                                    try {
                                        removeStaffByUrl(deleteUrl);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    //显示是否放弃编辑的对话框
    private void showIsBackDialog() {
        new AlertDialog.Builder(StuffInfoEditActivity.this)
                .setTitle("提示")
                .setMessage("是否确认放弃编辑？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }


    /**
     * 根据url发送修改员工的请求
     *
     * @param addedStaffInfo 员工信息实体区域
     */
    public void modifyDataByUrl(Map<String, String> addedStaffInfo) {
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            // org.json's put drops a key whose value is null, so fields missing from the map are
            // left out of the body.
            params.put("cid", MainActivity.clFrCompanyid);

            params.put("userid", addedStaffInfo.get("userid"));
            params.put("realname", addedStaffInfo.get("realname"));
            // phone and email are taken from the main fields, not from the comma-joined strings.
            // Extra contacts are sent afterwards by post().
            params.put("phone", mStaffInfoPhone.getText().toString());
            params.put("department", addedStaffInfo.get("department"));
            Log.e(TAG, "addedStaffInfo+department+++++++++" + addedStaffInfo.get("department"));
            params.put("position", addedStaffInfo.get("position"));
            params.put("email", mStaffInfoMail.getText().toString());
            params.put("sex1", addedStaffInfo.get("sex1"));
            params.put("degree", addedStaffInfo.get("degree"));
            params.put("graduateschool", addedStaffInfo.get("graduateschool"));
            params.put("pstLevel", addedStaffInfo.get("pstLevel"));
            params.put("birthplace", addedStaffInfo.get("birthplace"));
            //发送put请求
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.PUT,
                    "http://www.orgapp.example/api/org/editUser",
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject resp) {
                            processResponce(resp);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            System.out.println("request failed!");
                            handler.sendEmptyMessage(OPERATION_FAIL);
                        }
                    });
            volleyRequestQueue.add(jsonObjectRequest);

        } catch (Exception e1) {
            // Exceptions thrown while building the body or request are only printed, and no
            // handler message is sent.
            e1.printStackTrace();
        }

    }

    /**
     * 处理接收到的服务器返回结果
     */
    private void processResponce(JSONObject response) {
        // Parses the reply into RespCodeMsgBean. Only respCode "000000" moves on to the contact
        // POST in post(). Any other code ends the edit as failed.
        RespCodeMsgBean respCodeMsgBean = new Gson().fromJson(response.toString(), RespCodeMsgBean.class);
        if (respCodeMsgBean.respCode.equals("000000")) {
            Log.e(TAG, "一层这里成功了吗？");
            post();
        } else {
            handler.sendEmptyMessage(OPERATION_FAIL);
        }
    }

    /**
     * 根据url移除该员工
     */
    private void removeStaffByUrl(final String deleteUrl) {
        // The queue uses the application context. The reply string goes to processData, and a
        // network error sends DELETE_STAFF_FAIL.
        requestQueue = VolleyUtil.getRequestQueue(getApplicationContext());
        VolleyStrReq volleyStrReq = new VolleyStrReq(Request.Method.DELETE, deleteUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response=====" + response);
                        processData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "网络连接异常！！！");
                        handler.sendEmptyMessage(DELETE_STAFF_FAIL);
                    }
                });
        requestQueue.add(volleyStrReq);
    }

    /**
     * 处理移除员工返回的数据
     *
     * @param response 服务器返回的字符串
     */
    private void processData(String response) {
        // The same success code as the edit path decides between DELETE_STAFF_SUCCESS and
        // DELETE_STAFF_FAIL. Both end with finish() in the handler.
        RespCodeMsgBean respCodeMsgBean = new Gson().fromJson(response, RespCodeMsgBean.class);
        if (respCodeMsgBean.respCode.equals("000000")) {
            handler.sendEmptyMessage(DELETE_STAFF_SUCCESS);
        } else {
            handler.sendEmptyMessage(DELETE_STAFF_FAIL);
        }
    }

    /**
     * Deletes one stored contact, phone or email, by its server id. The row leaves the layout only
     * after the server replies "000000". On a network error it stays, and a toast is shown.
     */
    private void del(String id, final LinearLayout view) {
        String url = "http://www.orgapp.example/api/address/delAddress?id=" + id;
        Log.e("TAG", "URL=" + url);
        RequestQueue requestQueue = VolleyUtil.getRequestQueue(this.getApplicationContext());
        StringRequest stringRequest = new VolleyStrReq(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        proceData(response, view);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.showShort(StuffInfoEditActivity.this, "网络连接异常！！！");
                    }
                });
        requestQueue.add(stringRequest);
    }

    private void proceData(String response, LinearLayout view) {
        // On success the server's msg is shown. On failure the code and msg are shown, joined by a
        // colon.
        RespCodeMsgBean bean = new Gson().fromJson(response, RespCodeMsgBean.class);
        if (bean.respCode.equals("000000")) {
            ToastUtils.showShort(this, bean.msg);
            // Checking the parent finds the right container without knowing whether the row holds
            // a phone or an email.
            if (view.getParent() == addNewPhones) {
                addNewPhones.removeView(view);
            } else if (view.getParent() == addNewMails) {
                addNewMails.removeView(view);
            }
        } else {
            ToastUtils.showShort(this, bean.respCode + ":" + bean.msg);
        }

    }

    /**
     * Sends every row currently in addNewPhones and addNewMails, stored and new, as one list of
     * Contact objects built with sortModel.uid. Phone rows get their existing id from the row's
     * Contact tag, and email rows from sortModel.emails at the same index. A contact with no known
     * id is sent with an empty id.
     */
    private void post() {
        jsonArray = new JSONArray();
        final List<SortModel.Contact> mobiles = sortModel.mobiles;
        for (int i = 0; i < addNewPhones.getChildCount(); i++) {//遍历所有手机号的子布局
            EditText et = ((EditText) ((LinearLayout) addNewPhones.getChildAt(i)).findViewById(R.id.et_staff_info_phone));
            SortModel.Contact conp;
            Log.e(TAG, "sortModel.uid===" + sortModel.uid);
            Log.e(TAG, "et.getText().toString()" + et.getText().toString());
            Object tag = addNewPhones.getChildAt(i).getTag();
            SortModel.Contact old = tag instanceof SortModel.Contact ? (SortModel.Contact) tag : null;
            // Rows added with the plus icon have no tag, so old is null and an empty id is used.
            if (old == null || old.id == null) {//新加的手机号，没有id
                conp = new SortModel.Contact(et.getText().toString(), "", sortModel.uid, "mobile", 0);
            } else {
                //已有的手机号，带上原来的id
                conp = new SortModel.Contact(et.getText().toString(), old.id, sortModel.uid, "mobile", 0);
            }
            try {
                // Gson writes the Contact's fields as a JSON string. org.json parses it again so
                // it can be added to the JSONArray.
                jsonobject = new JSONObject(new Gson().toJson(conp).toString());//用model生成jsonobject
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            jsonArray.put(jsonobject);//加入到jsonarray中去
        }

        final List<SortModel.Contact> emails = sortModel.emails;
        for (int i = 0; i < addNewMails.getChildCount(); i++) {
            EditText et = ((EditText) ((LinearLayout) addNewMails.getChildAt(i)).findViewById(R.id.et_staff_info_mail));
            SortModel.Contact conp;
            // Example: with two stored emails and three rows, rows 0 and 1 take ids from
            // sortModel.emails, and row 2 is sent with an empty id.
            if (i >= emails.size() || emails.get(i).id == null) {
                conp = new SortModel.Contact(et.getText().toString(), "", sortModel.uid, "email", 0);
            } else {
                conp = new SortModel.Contact(et.getText().toString(), emails.get(i).id, sortModel.uid, "email", 0);
            }
            try {
                jsonobject = new JSONObject(new Gson().toJson(conp).toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            jsonArray.put(jsonobject);
        }
        //只改基本信息，扩展信息没有动过
        if (jsonArray.length() == 0) {
            handler.sendEmptyMessage(OPERATION_SUCCESS);
        } else {
            Log.e(TAG, "aaaaaaaa");
            //发请求
            try {
                RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
                JSONObject params = new JSONObject();
                Log.e(TAG, jsonArray.toString());
                // Body shape: {"list": [contact, ...]}. The reply is checked by proData.
                params.put("list", jsonArray);
                Log.e(TAG, "afsdfa" + params);
                //发送post请求
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        "http://www.orgapp.example/api/address/addAddress",
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject resp) {
                                try {
                                    // getString throws JSONException when "msg" is missing, and in
                                    // that case proData is not called.
                                    Log.e(TAG, resp.getString("msg"));
                                    proData(resp);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                System.out.println("request failed!");
                            }
                        });
                volleyRequestQueue.add(jsonObjectRequest);

            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void proData(JSONObject resp) {
        // Second stage of saving. "000000" sends OPERATION_SUCCESS, which returns newStaffInfo and
        // finishes. Any other code sends OPERATION_FAIL, and the screen stays open.
        RespCodeMsgBean respCodeMsgBean = new Gson().fromJson(resp.toString(), RespCodeMsgBean.class);
        if (respCodeMsgBean.respCode.equals("000000")) {
            Log.e(TAG, "二层这里成功了吗？");
            handler.sendEmptyMessage(OPERATION_SUCCESS);
        } else {
            handler.sendEmptyMessage(OPERATION_FAIL);
        }
    }
}
