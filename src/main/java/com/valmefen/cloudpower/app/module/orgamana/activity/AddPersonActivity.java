/*
 * Collects a new staff member's details and posts them to the server. Text fields are read
 * directly, while department, position, sex, degree and star level come back from picker screens
 * through onActivityResult, each matched by a request code equal to its result code (0 to 4).
 * Pressing 完成 builds addedStaffInfo and rejects the form if a required entry is empty; otherwise
 * it starts a thread that queues a Volley POST. The reply is parsed with Gson and reported through
 * handler, which shows a toast and closes the screen only on success. A touch outside a focused
 * EditText hides the soft keyboard.
 */
package com.valmefen.cloudpower.app.module.orgamana.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加人员
 */
public class AddPersonActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = AddPersonActivity.class.getSimpleName();
    
    private View mTitleRlLeft;//返回
    private TextView mTitleRightTv;//完成
    
    private ImageView mTitleRlBack;
    private TextView mTitleLeftRlTv;
    private TextView mTitleCenter;//添加人员
    
    private EditText mInputName;//输入名字
    private EditText mInputPhone;//输入手机号
    private TextView mSwitchDepart;//选择所在部门
    private TextView mSwitchPosition;//持有职务
    private TextView mSwitchSex;//性别
    private EditText mInputMail;//输入邮箱
    private TextView mSwitchEduBac;//学历、学位
    private EditText mInputCollege;//院校学历
    private EditText mInputWorkNum;//工号
    /**
     * Sent as sex1. It stays "0" until the sex picker returns, and only "男" maps to "1", so this
     * value is never empty and never fails the required-field check.
     */
    private String newStaffSex = "0";//性别，默认为0
    private String newStaffEduBac;//学历
    
    private RelativeLayout mRlDepart;//选择部门点击事件
    private RelativeLayout mRlPosition;//持有职务点击事件
    private RelativeLayout mRlSex;//性别点击事件
    private RelativeLayout mRlDegree;//学历、学位点击事件
    private RelativeLayout mSwitchStars;//明星职员级别设置点击栏
    
    
    private List<OrgaManaBean.DeptsEntity> departments;
    
    /**
     * Holds the extra pstLevel returned by the star picker. It stays null if that picker never
     * returns, and pstLevel is then null in the map.
     */
    String selectedStar;//所选中的明星等级
    
    private RespCodeMsgBean respCodeMsgBean;
    private MainActivity mainActivity;
    
    //新添加成员
    private Map<String, String> addedStaffInfo;
    
    private String newStaffName;//成员姓名
    private String newStaffPhone;//成员手机号
    private String newStaffDepart;//所在部门名称
    private String newStaffPosition;//持有职务
    private String newStaffMail;//电子邮箱
    private String newStaffCollege;//毕业院校
    private String newStaffWorkNum;//工号
    
    private RequestQueue requestQueue;
    
    /**
     * Message codes for handler. processData and the Volley error listener send them, and handler
     * turns them into the success or failure toast.
     */
    private static final int SEND_REQUEST_SUCCESS = 0;
    private static final int SEND_REQUEST_FAIL = 1;
    
    //明星职员等级5个图标
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    
    /**
     * Bound to the thread that constructs the activity, so results sent from any thread are
     * handled there. Only a success closes the screen; a failure leaves the form filled in for
     * another try.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_REQUEST_SUCCESS:
                    ToastUtils.showShort(AddPersonActivity.this, "添加人员成功!");
                    //添加人员成功后，关闭当前activity
                    finish();
                    break;
                case SEND_REQUEST_FAIL:
                    ToastUtils.showShort(AddPersonActivity.this, "添加人员失败!");
                    break;
            }
        }
    };
    
    //获得焦点时隐藏提示文字，失去焦点时恢复
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText textView = (EditText) v;
            if (hasFocus) {
                String hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
            } else {
                String hint = textView.getTag().toString();
                textView.setHint(hint);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_person);
        // This list is kept only to be forwarded to DepartManaActivity when the department row is
        // tapped. It is null if the caller passed no such extra.
        departments = (List<OrgaManaBean.DeptsEntity>) getIntent().getSerializableExtra("departments");
        initView();
        setListener();
    }
    
    //初始化控件
    private void initView() {
        mTitleRlLeft = findViewById(R.id.title_left_rl);
        
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenter.setText("添加人员");
        
        //右部分布局
        mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        mTitleRightTv.setText("完成");
        
        mInputName = (EditText) findViewById(R.id.et_add_person_intput_name);
        mInputPhone = (EditText) findViewById(R.id.et_add_person_input_phone);
        // Phone input type gives a dial-pad keyboard but does not check the number.
        mInputPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        
        mSwitchDepart = (TextView) findViewById(R.id.tv_add_person_switch_depart);
        mSwitchPosition = (TextView) findViewById(R.id.tv_add_person_switch_position);
        mSwitchSex = (TextView) findViewById(R.id.tv_add_person_switch_sex);
        mInputMail = (EditText) findViewById(R.id.et_add_person_input_mail);
        mSwitchEduBac = (TextView) findViewById(R.id.tv_add_person_switch_EduBac);
        
        mInputCollege = (EditText) findViewById(R.id.et_add_person_input_college);
        mInputWorkNum = (EditText) findViewById(R.id.et_staff_info_workid);
        
        mRlDepart = (RelativeLayout) findViewById(R.id.rl_addperson_depart);
        mRlPosition = (RelativeLayout) findViewById(R.id.rl_addperson_position);
        mRlSex = (RelativeLayout) findViewById(R.id.rl_addperson_sex);
        mRlDegree = (RelativeLayout) findViewById(R.id.rl_addperson_stu);
        
        // The star-level row is shown by onActivityResult only after a position other than 普通员工
        // has been picked.
        mSwitchStars = (RelativeLayout) findViewById(R.id.rl_addporson_posistar);
        //默认为隐藏状态
        mSwitchStars.setVisibility(View.GONE);
        //5个标志
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
        
    }
    
    //初始化点击事件
    private void setListener() {
        // Both the labels and their enclosing rows get this listener, but onClick reacts only to
        // the row ids and the title bar ids. A tap handled by a label itself therefore falls to
        // the default case and does nothing.
        mTitleRlLeft.setOnClickListener(this);
        mSwitchDepart.setOnClickListener(this);
        mSwitchPosition.setOnClickListener(this);
        mSwitchEduBac.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
        
        mRlDepart.setOnClickListener(this);
        mRlPosition.setOnClickListener(this);
        mRlSex.setOnClickListener(this);
        mRlDegree.setOnClickListener(this);
        mSwitchStars.setOnClickListener(this);
    }
    
    /**
     * Dispatches on the clicked view id. Each picker is started with its own request code
     * (department 0, position 1, degree 2, sex 3, star 4), and onActivityResult pairs that with
     * the same result code to tell the replies apart. A picker that closes without setting a
     * result leaves data null, so the shown choice stays as it was.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            
            case R.id.title_left_rl:
                finish();
                break;
            case R.id.title_right_tv:
                setAddedStaffInfo();
                // Real name, phone, department, position, email, sex and degree are required; work
                // number, college and star level may be empty. Department here is
                // selectedDepartId, so a department counts as chosen only after the picker has
                // returned an ID.
                if (addedStaffInfo.get("realname").equals("") ||
                        addedStaffInfo.get("phone").equals("") ||
                        addedStaffInfo.get("department").equals("") ||
                        addedStaffInfo.get("position").equals("") ||
                        addedStaffInfo.get("email").equals("") ||
                        addedStaffInfo.get("sex1").equals("") ||
                        addedStaffInfo.get("degree").equals("")) {
                    ToastUtils.showShort(this, "有必填信息未填！");
                } else {
                    //发送请求，添加人员信息
                    addPerson(addedStaffInfo);
                }
                break;
            case R.id.rl_addperson_depart://选择部门
                intent = new Intent(AddPersonActivity.this, DepartManaActivity.class);
                //将部门信息发送到部门列表Activity
                intent.putExtra("departments", (Serializable) departments);
                // The list is passed as is to the department picker, which replies under request
                // code 0.
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_addperson_position://选择持有职务
                startActivityForResult(new Intent(AddPersonActivity.this, AddPositionActivity.class), 1);
                break;
            case R.id.rl_addporson_posistar:
                // Reached only while the star row is clickable. Choosing 总经理 removes this
                // listener, so for that position the star picker cannot be opened.
                startActivityForResult(new Intent(AddPersonActivity.this, ManagerStarsActivity.class), 4);
                break;
            case R.id.rl_addperson_sex:
                startActivityForResult(new Intent(AddPersonActivity.this, AddSexActivity.class), 3);
                break;
            case R.id.rl_addperson_stu:
                startActivityForResult(new Intent(AddPersonActivity.this, AddEduBacActivity.class), 2);
                break;
            
            
            default:
                break;
        }
    }
    
    /**
     * 通过关闭当前Activity返回的Intent，获得所传参数
     * 职务作为关键参数
     * 所以，当（职务不为空）&& 通过不同标识切换不同显示页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //关闭选择部门Activity
        if (data != null) {
            //判断哪个activity返回的信息
            if (requestCode == 0 && resultCode == 0) {
                //获取部门名称
                String selectedDepart = data.getStringExtra("selectedDepart");
                //获取部门ID
                selectedDepartId = data.getStringExtra("selectedDepartId");
                //如果数据不为空
                if (selectedDepart != null) {
                    //将所持有部门设置为当前已被选中的值
                    mSwitchDepart.setText(selectedDepart);
                }
            }
            //关闭职务选择Activity
            else if (requestCode == 1 && resultCode == 1) {
                // Position reply. The chosen position decides the star row: 普通员工 hides it, 总经理
                // shows all five stars and makes the row unclickable, and any other position shows
                // one star and lets the row open the star picker.
                String selectedPosition = data.getStringExtra("selectedPosition");
                if (selectedPosition != null) {
                    mSwitchPosition.setText(selectedPosition);
                    //如果是普通员工
                    if ("普通员工".equals(selectedPosition)) {
                        mSwitchStars.setVisibility(View.GONE);
                    }
                    //如果是总经理
                    else if ("总经理".equals(selectedPosition)) {
                        // All five stars are shown without setting selectedStar, so the level sent
                        // is whatever the star picker last returned, or null.
                        mSwitchStars.setVisibility(View.VISIBLE);
                        mSwitchStars.setOnClickListener(null);
                        star1.setVisibility(View.VISIBLE);
                        star2.setVisibility(View.VISIBLE);
                        star3.setVisibility(View.VISIBLE);
                        star4.setVisibility(View.VISIBLE);
                        star5.setVisibility(View.VISIBLE);
                    } else {
                        // Registering the listener again restores the row's click after an earlier
                        // 总经理 choice removed it. One star is shown as the starting display.
                        mSwitchStars.setVisibility(View.VISIBLE);
                        mSwitchStars.setOnClickListener(this);
                        star1.setVisibility(View.VISIBLE);
                        star2.setVisibility(View.GONE);
                        star3.setVisibility(View.GONE);
                        star4.setVisibility(View.GONE);
                        star5.setVisibility(View.GONE);
                    }
                }
            }
            //关闭学历选择Activity
            else if (requestCode == 2 && resultCode == 2) {
                // Only the label changes; setAddedStaffInfo later reads the degree back from this
                // label's text.
                String selectedEduBac = data.getStringExtra("selectedEduBac");
                if (selectedEduBac != null) {
                    mSwitchEduBac.setText(selectedEduBac);
                }
            }
            //关闭性别选择Activity
            else if (requestCode == 3 && resultCode == 3) {
                String selectedsex = data.getStringExtra("selectedSex");
                if (selectedsex != null) {
                    mSwitchSex.setText(selectedsex);
                    // Example: "男" gives "1", while "女" or any other text gives "0".
                    newStaffSex = "男".equals(selectedsex) ? "1" : "0";
                }
            }
            //关闭明星职员等级选择Activity
            else if (requestCode == 4 && resultCode == 4) {
                //获取所选中的明星职员等级
                selectedStar = data.getStringExtra("pstLevel");
                //根据所选等级，点亮、隐藏具体图标
                switch (selectedStar) {
                    // Each level n shows star1 to starn and hides the rest. For example, "3" shows
                    // star1, star2 and star3 and hides star4 and star5. A value outside "1" to "5"
                    // leaves the stars as they were.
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
    
    //显示弹出窗口
    private void showDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("是否放弃编辑？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("取消", null).show();
    }
    
    //在新线程中发送添加人员请求
    private void addPerson(final Map<String, String> addedStaffInfo) {
        //创建新的线程
        new Thread() {
            // This thread only builds the request and hands it to the Volley queue. The network
            // call itself is carried out by the queue, not by this thread.
            @Override
            public void run() {
                //发送post请求，
                try {
                    requestDataByUrl(addedStaffInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "发送添加成员请求失败");
                }
            }
        }.start();
    }
    
    /**
     * Empty until the department picker returns an ID. It is sent as department in place of the
     * name shown on screen.
     */
    private String selectedDepartId = "";//所选中部门ID
    
    //获取需要添加人员的所有信息
    private void setAddedStaffInfo() {
        // A new map is built on every 完成 press, so the check and the request see the current
        // screen values. Department is sent as its ID, while position and degree are taken from
        // their label text.
        addedStaffInfo = new HashMap<>();
        newStaffName = mInputName.getText().toString();
        newStaffWorkNum = mInputWorkNum.getText().toString();
        newStaffPhone = mInputPhone.getText().toString();
        newStaffDepart = mSwitchDepart.getText().toString();//所在部门名称
        newStaffPosition = mSwitchPosition.getText().toString();
        newStaffMail = mInputMail.getText().toString();
        newStaffEduBac = mSwitchEduBac.getText().toString();
        newStaffCollege = mInputCollege.getText().toString();
        
        addedStaffInfo.put("realname", newStaffName);
        addedStaffInfo.put("phone", newStaffPhone);
        //添加人员，传递部门ID
        addedStaffInfo.put("department", selectedDepartId);
        addedStaffInfo.put("position", newStaffPosition);
        addedStaffInfo.put("email", newStaffMail);
        addedStaffInfo.put("sex1", newStaffSex);
        addedStaffInfo.put("degree", newStaffEduBac);
        addedStaffInfo.put("pstLevel", selectedStar);
        addedStaffInfo.put("graduateschool", newStaffCollege);
        addedStaffInfo.put("worknum", newStaffWorkNum);
        Log.e(TAG, "addedStaffInfo=======================" + addedStaffInfo);
    }
    
    /**
     * Builds a JSON body from the map, adds MainActivity.clFrCompanyid as cid, and posts it. The
     * method returns as soon as the request is queued. An exception while building the body ends
     * it without queuing anything and without sending a message to handler.
     */
    public void requestDataByUrl(final Map<String, String> addedStaffInfo) {
        
        try {
            //设置请求URL地址和相关传递参数
            //使用volley方式，发送请求，与网络连接台
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            
            JSONObject params = new JSONObject();
            // cid is read from MainActivity's static field at the moment of sending.
            params.put("cid", MainActivity.clFrCompanyid);
            params.put("realname", addedStaffInfo.get("realname"));
            params.put("worknum", addedStaffInfo.get("worknum"));
            params.put("phone", addedStaffInfo.get("phone"));
            params.put("department", addedStaffInfo.get("department"));
            params.put("position", addedStaffInfo.get("position"));
            params.put("email", addedStaffInfo.get("email"));
            params.put("sex1", addedStaffInfo.get("sex1"));
            params.put("degree", addedStaffInfo.get("degree"));
            // org.json drops a key whose value is null, so pstLevel is left out of the body when
            // no star level was picked.
            params.put("pstLevel", addedStaffInfo.get("pstLevel"));
            params.put("graduateschool", addedStaffInfo.get("graduateschool"));
            params.put("birthplace", addedStaffInfo.get("birthplace"));
            
            
            String addStaffUrl = "https://www.staffhub.example/api/org/addUser";
            Log.e(TAG, "addStaffUrl---------->" + addStaffUrl + " params---->" + params.toString());
            JsonObjectRequest jsonObjectRequest =
                    new JsonObjectRequest(Request.Method.POST, addStaffUrl, params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    //response 就是服务器返回的JSON 数据，在processData中使用gson方式对JSON数据进行解析
                                    try {
                                        // The server's msg is shown first. If the reply has no
                                        // msg, getString throws, processData is skipped and
                                        // handler gets no message, so the form simply stays open.
                                        ToastUtils.showShort(AddPersonActivity.this, response.getString("msg"));
                                        processData(response);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP error is logged and reported to the user. The form
                            // stays open with its input intact.
                            Log.e(TAG, "VolleyError:" + error.toString());
                            handler.sendEmptyMessage(SEND_REQUEST_FAIL);
                        }
                    });
            
            //将网络请求放入请求队列，发送请求
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        
        }
    }
    
    
    /**
     * 对服务器返回的数据进行解析
     */
    private void processData(JSONObject response) {
        Gson gson = new Gson();
        respCodeMsgBean = gson.fromJson(response.toString(), RespCodeMsgBean.class);
        // The whole reply is parsed into RespCodeMsgBean, but only respCode is read. Only "000000"
        // counts as success; any other code sends SEND_REQUEST_FAIL.
        if (respCodeMsgBean.respCode.equals("000000")) {
            handler.sendEmptyMessage(SEND_REQUEST_SUCCESS);
        } else {
            handler.sendEmptyMessage(SEND_REQUEST_FAIL);
        }
    }
    
    //点击输入框之外的区域，隐藏输入法键盘,焦点释放
    /**
     * 重写该方法，达到的效果:按下区域不是输入框，则隐藏键盘，输入框失去焦点</br>
     * 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上 如果焦点在EditView上，且点击的是输入框之外的区域，则隐藏键盘，并且
     * EditView失去焦点</br>
     * 如果用户执行EditView.clearFocus()，则不需要隐藏键盘</br>
     * 如果焦点在EditView上，且点击的是输入框本身的区域，忽略，不做任何处理</br>
     * 
     * @return 分发事件，完成整个事件分发，中间不能终断（return true）根据实际情况来，我们理解的用户在当前页的一次操作` 用户不一定要去修改,所以这个需要理解是否可以减少不必要的隐藏输入法
     *         的操作。
     */
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, hides the keyboard if the focused view is an EditText and the touch lies
        // outside it, then dispatches normally. Other actions go to the window and fall back to
        // onTouchEvent, like the default Activity path.
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            // v is null when nothing has focus. isShouldHideInput then returns false, so v is
            // dereferenced only when non-null.
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // The press is still dispatched after the keyboard is hidden, so the tapped view
            // handles it as usual.
            ret = super.dispatchTouchEvent(ev);
        } else {
            // 必不可少，否则所有的组件都不会有TouchEvent了
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                // Reached when no view in the window consumed the event.
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }
    
    /**
     * 是否应该隐藏输入法
     *
     * @param v 视图对象
     * @param event 事件
     * @return 标志：true、隐藏；false、不隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // 判断得到的焦点控件是否包含EditText
        if (v != null && (v instanceof EditText)) {
            
            // getLocationInWindow fills this pair with the view's left and top in window
            // coordinates, the same frame as the event's getX and getY at activity level.
            int[] leftTop = { 0, 0 };
            // 得到输入框在屏幕中上下左右的位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict. Example: an EditText at left 40 and top 300, 600 wide and 100
            // high, spans x 40 to 640 and y 300 to 400. A touch at (100, 350) returns false and
            // keeps the keyboard, while (100, 420), or a touch exactly on x 40, returns true.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击位置如果是EditText的区域，忽略它，不收起键盘。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
    
}
