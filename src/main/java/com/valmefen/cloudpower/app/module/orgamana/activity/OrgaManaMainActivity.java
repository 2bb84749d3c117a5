/*
 * Shows a company's organization as one scrolling list of department rows, each followed by its
 * staff rows, with search, pull-to-refresh and a popup for adding departments or people. Data
 * comes either from the bean cached under the "orgaManaBean" key or from two chained Volley GETs.
 * The organization request comes first, and when its respCode matches, a contacts request follows
 * whose outcome posts a message to handler. The handler either calls operateData, which rebuilds
 * mList and a new adapter, or reports failure and ends the refresh. Clicks look rows up again by
 * their displayed text in the shared departments, users and contacts lists, then start detail
 * activities with what they find.
 */
package com.valmefen.cloudpower.app.module.orgamana.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.ContactResp;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.SortModel;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.LoginActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.IPullToRefresh;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.LoadingLayout;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshBase;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshFooter;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshHeader;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.module.orgamana.adaper.OrgaManaListAdapter;
import com.valmefen.cloudpower.app.module.orgamana.utils.OrgaManaPopupWindow;
import com.valmefen.cloudpower.app.net.HttpLoader;
import com.valmefen.cloudpower.app.utils.CharacterParser;
import com.valmefen.cloudpower.app.utils.ChineseToEnglish;
import com.valmefen.cloudpower.app.utils.DensityUtils;
import com.valmefen.cloudpower.app.utils.OrgaManaPinyinComparator;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyStrReq;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OrgaManaMainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = OrgaManaMainActivity.class.getSimpleName();

    private MainActivity mainActivity = new MainActivity();
    private ImageView iVAdd;
    private View departmentView;
    private View staffView;
    private View stuffViewLine;
    private RelativeLayout mTitleLeftRl;
    private RequestQueue requestQueue;
    private String orgaDetailsUrl;
    /**
     * Message what codes for handler: REQUST_SUCCESS rebuilds the list, REQUST_FAILED shows a
     * toast and ends the refresh, and REMOVE_DIALOG only dismisses the progress dialog.
     */
    public static final int REQUST_SUCCESS = 1;
    public static final int REQUST_FAILED = -1;
    public static final int REMOVE_DIALOG = 2;
    /**
     * Created only when onCreate finds no cache, and each handler case checks it for null before
     * dismissing.
     */
    private ProgressDialog pd;
    /**
     * Static copy of MainActivity.clFrCompanyid, taken when the organization request is built.
     */
    private static String clFrCompanyid;
    private LoginActivity loginActivity;
    private TextView tvDepartment;
    private View mOrgamanaDepart;
    private View mOrgamanaStuff;
    /**
     * Flattened rows built by operateData; each bean's first constructor argument equals its index
     * here, and filterData reads this list as the unfiltered source.
     */
    private ArrayList<OrgaManaBean> mList = new ArrayList<>();
    /**
     * Static, so one list is shared by all instances and reachable without an instance;
     * operateData replaces it with the bean's depts, and the click handlers pass it on as a
     * Serializable extra.
     */
    public static List<OrgaManaBean.DeptsEntity> departments = new ArrayList<>();
    private List<OrgaManaBean.DeptsEntity.UserListEntity> usersList = new ArrayList<>();
    public List<OrgaManaBean.UsersEntity> users = new ArrayList<>();
    private ImageLoader imageLoader;
    private OrgaManaListAdapter orgaManaListAdapter;
    private String stuffIconUrl;
    private String stuffName;
    private String stuffRank;
    private String stuffPhone;
    private View staffInfo;
    private TextView tvStuffName;
    private TextView tvStuffPhone;
    private TextView tvStuffRank;
    private PullToRefreshListView mlvOrgaMana;
    private OrgaManaPopupWindow myManaPupWin;
    private ListView lvShow = null;
    private TextView mTvTitleRight;
    private String parentDepName;
    private String childDepName;
    /**
     * Contact entries set by proData; they keep their previous value (null at first) when the
     * contacts step fails, and while null, staff clicks send an empty SortModel.
     */
    private List<SortModel> contacts;
    private OrgaManaBean orgaManaBean;
    private String depName;
    private String[] mStrings = {"1", "2", "3", "4"};
    private ArrayAdapter<String> mAdapter;
    private LinkedList<String> mListItems;
    private EditText etSearch;
    private ImageView ivDeleteText;
    private Drawable mIconSearchClear;
    private final int ORMNASUCCESS = 800;
    private OrgaManaPinyinComparator OmPinyinComparator = new OrgaManaPinyinComparator();
    private CharacterParser characterParser = new CharacterParser();
    private List<String> nameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout parentView = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(
                        R.layout.activity_orga_mana, null);
        setContentView(parentView);

        initView();

        // A bean cached by an earlier processData lets the list appear without waiting; otherwise
        // a progress dialog covers the first load.
        orgaManaBean = (OrgaManaBean) SPUtils.readObject(this, "orgaManaBean");

        if (orgaManaBean != null) {
            Log.e(TAG, "有缓存-------------------------------------");
            operateData();
        } else {
            pd = ProgressDialog.show(this, null, getResources().getString(R.string.str_loading));
            initData();
        }

        // Dismisses the progress dialog after 5000 ms even if no response has arrived; on the
        // cached path pd was never assigned, so the message does nothing.
        handler.sendEmptyMessageDelayed(REMOVE_DIALOG, 5000);
        setListener();
    }

    /**
     * Turns the bean's departments into list rows. Each department adds a type 0 row with its own
     * and its parent's name, then one type 1 row per member with photo URL, name, position and
     * phone. Two departments with 2 and 1 members give rows 0 (dept), 1 and 2 (staff), 3 (dept)
     * and 4 (staff). The bean's whole users list is passed to every staff row.
     */
    private void operateData() {
        departments = orgaManaBean.depts;
        users = orgaManaBean.users;
        // Starts at -1 so the first increment gives index 0, which keeps mList.get(count) pointing
        // at the row just added.
        int count = -1;
        // Cleared first so a reload replaces the rows instead of appending to them.
        mList.clear();
        if (departments != null) {
            for (int i = 0; i < departments.size(); i++) {
                count++;
                String childDepName = departments.get(i).depName;
                String parentDepName = departments.get(i).pname;
                depName = parentDepName + childDepName;

                Log.e(TAG, "parentDepName=====" + parentDepName + "   childDepName=====" + childDepName + "    count===="
                        + count);

                mList.add(new OrgaManaBean(count, 0, childDepName, parentDepName, null, null, null, null, null));
                Log.e(TAG, "mList.get(" + count + ").depName======" + mList.get(count).mTvParentDepName
                        + mList.get(count).mTvChildDepName);
                for (int j = 0; j < departments.get(i).userList.size(); j++) {
                    count++;
                    // The photo value is appended to a fixed server prefix to form the icon URL.
                    stuffIconUrl = "http://www.orgportal.example/" + departments.get(i).userList.get(j).photo;
                    stuffName = departments.get(i).userList.get(j).realname;
                    stuffRank = departments.get(i).userList.get(j).position;
                    stuffPhone = departments.get(i).userList.get(j).phone;

                    mList.add(new OrgaManaBean(count, 1, null, null, stuffIconUrl, stuffName, stuffRank, stuffPhone,
                            users));

                    Log.e(TAG, "count----------------->" + count);
                    Log.e(TAG, "mList.get(" + (count - 1) + ").depName======" + mList.get(count - 1).mTvParentDepName
                            + mList.get(count - 1).mTvChildDepName);
                    Log.e(TAG, "mList.get(" + count + ").depName======" + mList.get(count).mTvParentDepName
                            + mList.get(count).mTvChildDepName);
                }
            }
        } else {
            // With no departments in the bean nothing is added and a failure toast is shown; the
            // adapter below is still built, over an empty list.
            Log.e(TAG, "orgaManaBean.respCode=====" + orgaManaBean.respCode);
            ToastUtils.showShort(OrgaManaMainActivity.this, "请求数据失败");
        }
        // A new adapter is built on every call rather than the old one being updated, so later
        // updateListView calls from filterData target the latest one.
        orgaManaListAdapter = new OrgaManaListAdapter(OrgaManaMainActivity.this, mList);
        mlvOrgaMana.setAdapter(orgaManaListAdapter);
        orgaManaListAdapter.notifyDataSetChanged();

        // Ends the pull-to-refresh state one second after the rows are set, which closes a
        // pull-down reload started from onRefresh.
        mlvOrgaMana.postDelayed(new Runnable() {

            @Override
            public void run() {
                mlvOrgaMana.onRefreshComplete();
            }
        }, 1000);
    }

    private void initView() {
        ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
        etSearch = (EditText) this.findViewById(R.id.etSearch);
        mIconSearchClear = getResources().getDrawable(R.drawable.search_clear);

        mTitleLeftRl = (RelativeLayout) findViewById(R.id.title_left_rl);

        TextView mTVLDes = (TextView) findViewById(R.id.title_left_rl_tv);
        mTVLDes.setText(R.string.first_page);

        mTvTitleRight = (TextView) findViewById(R.id.title_right_tv);
        mTvTitleRight.setVisibility(View.GONE);

        iVAdd = (ImageView) findViewById(R.id.title_right_add);
        iVAdd.setVisibility(View.VISIBLE);

        mlvOrgaMana = (PullToRefreshListView) findViewById(R.id.lv_orga_mana);

        // Pull-down shows a PullToRefreshHeader and pull-up a PullToRefreshFooter in the
        // EMPTY_NO_MORE style.
        mlvOrgaMana.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter,
                    PullToRefreshBase.Orientation orientation) {
                return headerOrFooter ? new PullToRefreshHeader(context)
                        : new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
            }
        });

        // BOTH allows pulling from either end. Pull-down reloads from the server through initData,
        // while pull-up only redraws the current rows and ends the refresh after three seconds,
        // since no further pages are fetched.
        mlvOrgaMana.setMode(IPullToRefresh.Mode.BOTH);
        mlvOrgaMana.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                if (headerOrFooter) {
                    initData();
                } else {
                    // The adapter exists only after operateData has run once.
                    if (orgaManaListAdapter != null) {
                        orgaManaListAdapter.notifyDataSetChanged();

                        mlvOrgaMana.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mlvOrgaMana.onRefreshComplete();
                            }
                        }, 3000);
                    }

                }
            }
        });
        mListItems = new LinkedList<String>();
        mListItems.addAll(Arrays.asList(mStrings));
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mListItems);
        Log.e(TAG, "销售部-北京分中心-------------->" + ChineseToEnglish.getPinYinHeadChar("销售部-北京分中心"));

    }

    /**
     * Starts a worker thread whose only job is to add the request to Volley's queue; the network
     * work and the callbacks then follow the queue's own threading.
     */
    public void initData() {
        new Thread() {
            public void run() {
                requestDataByUrl();
            }

            ;
        }.start();
    }

    /**
     * Builds the organization GET for the company id held by MainActivity, with beginNum and
     * pageSize both 0 in the query. Its body goes to processData, while a network error sends
     * REQUST_FAILED to handler.
     */
    public void requestDataByUrl() {

        requestQueue = VolleyUtil.getRequestQueue(OrgaManaMainActivity.this);

        clFrCompanyid = MainActivity.clFrCompanyid;

        orgaDetailsUrl = "http://www.orgportal.example/api/org/getAll" + "?" + "cid=" + clFrCompanyid
                + "&beginNum=0&pageSize=0";

        // 创建StringRequest请求
        StringRequest stringRequest = new StringRequest(Request.Method.GET, orgaDetailsUrl,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) { // 请求成功的回调
                Log.e(TAG, "response+++++++++++++++" + response.toString());
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { // 请求失败的回调
                Log.e(TAG, "组织管理网络连接异常！！！");
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        }) {

            // 设置请求头
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built for each send of this request: it asks for JSON and labels the body as
                // UTF-8 JSON.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        // 将StringRequest对象添加入RequestQueue里面
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the organization JSON into orgaManaBean. When respCode matches, the contacts request
     * starts and the bean is cached for the next onCreate; the list itself is rebuilt only later,
     * when the contacts step posts REQUST_SUCCESS. Any other respCode sends REQUST_FAILED. Any
     * exception does the same, including malformed JSON or an empty response that parses to null.
     */
    public void processData(String response) {
        try {
            Gson gson = new Gson();
            orgaManaBean = gson.fromJson(response, OrgaManaBean.class);

			/* json数据验证 */

            if (orgaManaBean.respCode.equals("000000")) {
                Log.e(TAG, "orgaManaBean.respCode=====" + orgaManaBean.respCode);

                // 获取联系人
                getRespData();

                // 缓存组织数据
                SPUtils.remove(this, "orgaManaBean");
                // Saved while the contacts request is still in flight, so the cache holds only the
                // organization bean.
                SPUtils.saveObject(this, "orgaManaBean", orgaManaBean);
            } else {
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(REQUST_FAILED);
        }
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        iVAdd.setOnClickListener(this);
        mlvOrgaMana.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                OrgaManaBean.UsersEntity userInfo = new OrgaManaBean.UsersEntity();
                OrgaManaBean.DeptsEntity depInfo = new OrgaManaBean.DeptsEntity();
                SortModel sortModel = new SortModel();

                // The view's position is shifted down by one before the adapter is asked, so
                // adapter row 0 is reached at position 1.
                int itemType = orgaManaListAdapter.getItemViewType(position - 1);
                switch (itemType) {
                    case 0:
                        TextView depNameView = (TextView) view.findViewById(R.id.tv_orgamana_department);
                        String showName = depNameView.getText().toString(); // 用以匹配departments-->depName

                        // The department is found by the text after the last "-": for "A-B-C" that
                        // is "C". Text without "-" gives lastIndexOf -1, so substring starts at 0
                        // and the whole string is used.
                        int n = showName.lastIndexOf("-");

                        String depName = showName.substring(n + 1, showName.length());

                        // When several departments share that name the last one wins; when none
                        // matches, depInfo stays the empty entity created above.
                        if (departments != null) {
                            for (int i = 0; i < departments.size(); i++) {
                                if (departments.get(i).depName.equals(depName)) {
                                    depInfo = departments.get(i);
                                }
                            }
                        }
                        Intent intent1 = new Intent(OrgaManaMainActivity.this, DepartInfoActivity.class);
                        intent1.putExtra("departments", (Serializable) departments);
                        intent1.putExtra("depInfo", depInfo);
                        startActivity(intent1);
                        break;

                    case 1:
                        TextView stuffNameView = (TextView) view.findViewById(R.id.tv_orgamana_stuffname);
                        String stuffName = stuffNameView.getText().toString(); // 用以获取对应的员工信息

                        // Staff are matched by display name against users and then contacts, with
                        // the last equal name winning in each. A name found in neither leaves the
                        // empty UsersEntity and SortModel created above.
                        if (users != null) {
                            for (int i = 0; i < users.size(); i++) {
                                if (users.get(i).realname.equals(stuffName)) {
                                    userInfo = users.get(i);
                                }
                            }
                            if (contacts != null) { // 从联系人中取出该员工对应的信息
                                for (int j = 0; j < contacts.size(); j++) {
                                    if (contacts.get(j).getName().equals(stuffName)) {
                                        sortModel = contacts.get(j);
                                    }
                                }
                            }
                        }
                        Intent intent2 = new Intent(OrgaManaMainActivity.this, StuffInfoActivity.class);
                        intent2.putExtra("departments", (Serializable) departments);
                        intent2.putExtra("userInfo", userInfo);
                        intent2.putExtra("sortModel", sortModel);
                        startActivity(intent2);
                        break;
                }
            }
        });
        ivDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });
        // Every edit re-filters the list, and the clear icon is shown only while the field has
        // text.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                } else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                }
            }
        });

        etSearch.setOnTouchListener(txtSearch_OnTouch);
    }

    /**
     * On a finger lift within 38 pixels of the field's right edge, with text present, it clears
     * the text and consumes the touch.
     */
    private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    int curX = (int) event.getX();
                    if (curX > (v.getWidth() - 38) && !TextUtils.isEmpty(etSearch.getText())) {
                        etSearch.setText("");
                        // The input type is set to TYPE_NULL while the event is passed on to the
                        // field, then restored, so the forwarded touch is handled while the field
                        // has no input type.
                        int cacheInputType = etSearch.getInputType();
                        etSearch.setInputType(InputType.TYPE_NULL);
                        etSearch.onTouchEvent(event);
                        etSearch.setInputType(cacheInputType);
                        return true;
                    }
                // An ACTION_UP outside that zone falls through here and, like every other action,
                // returns false so the field handles the touch normally.
                default:

            }
            return false;
        }
    };

    /**
     * Builds the rows to show for filterStr. Empty text shows mList itself; otherwise department
     * rows match on parent plus child name and staff rows on their name. A row matches by
     * case-insensitive substring or when its getSelling form starts with the filter. For example
     * "ab" keeps the title "XabY" because "XABY" contains "AB". Matching rows keep their mList
     * order, and a department row is not kept just because its staff match.
     */
    private void filterData(String filterStr) {
        ArrayList<OrgaManaBean> filterDateList = new ArrayList<OrgaManaBean>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mList;
        } else {
            filterDateList.clear();
            for (OrgaManaBean orgaManaBean : mList) {
                String mTitle = orgaManaBean.mTvParentDepName + orgaManaBean.mTvChildDepName;
                Log.e(TAG, "mTitle----------------->" + mTitle);
                String mName = orgaManaBean.mTvStuffName;
                Log.e(TAG, "mName----------------->" + mName);

                String s = mTitle + mName;

                // 员工条目没有部门名，不参与部门名匹配
                if (orgaManaBean.mTvChildDepName != null) {
                    if (mTitle.toUpperCase().indexOf(
                            filterStr.toString().toUpperCase()) != -1
                            || characterParser.getSelling(mTitle)
                            .toUpperCase()
                            .startsWith(filterStr.toString().toUpperCase())) {
                        filterDateList.add(orgaManaBean);
                    }
                }
                if (mName != null) {
                    if (mName.toUpperCase().indexOf(
                            filterStr.toString().toUpperCase()) != -1
                            || characterParser.getSelling(mName)
                            .toUpperCase()
                            .startsWith(filterStr.toString().toUpperCase())) {
                        filterDateList.add(orgaManaBean);
                    }
                }
            }
        }
        // Before the first operateData there is no adapter, so typing has no visible effect.
        if (orgaManaListAdapter != null) {
            orgaManaListAdapter.updateListView(filterDateList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;
            case R.id.title_right_add:
                // The popup is built once, with 160 dp converted to pixels for both size
                // arguments, and reused on later taps; losing focus on its content dismisses it.
                if (myManaPupWin == null) {
                    MyOnClickLintener paramOnClickListener = new MyOnClickLintener();
                    myManaPupWin = new OrgaManaPopupWindow(this, paramOnClickListener, DensityUtils.dp2px(this, 160),
                            DensityUtils.dp2px(this, 160));

                    myManaPupWin.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (!hasFocus) {
                                myManaPupWin.dismiss();
                            }
                        }
                    });
                }
                // Made focusable before showing so it can take focus, then anchored below the add
                // icon at zero offset.
                myManaPupWin.setFocusable(true);
                myManaPupWin.showAsDropDown(iVAdd, 0, 0);
                myManaPupWin.update();
                break;
        }
    }

    /**
     * Handles the two popup entries: each starts the matching add screen for departments or people
     * with the shared departments list, then closes the popup.
     */
    class MyOnClickLintener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_orgamana_pup_item1: // 添加部门
                    Intent intent1 = new Intent(OrgaManaMainActivity.this, AddDepartActivity.class);
                    intent1.putExtra("departments", (Serializable) departments);
                    startActivity(intent1);
                    myManaPupWin.dismiss();
                    break;

                case R.id.ll_orgamana_pup_item2: // 添加人员
                    Intent intent2 = new Intent(OrgaManaMainActivity.this, AddPersonActivity.class);
                    intent2.putExtra("departments", (Serializable) departments);
                    startActivity(intent2);
                    myManaPupWin.dismiss();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sleeps one second off the main thread, then calls addFirst with "-3", "-4" and "-5" in turn,
     * so mListItems begins "-5", "-4", "-3" before the original four items, and ends the
     * pull-to-refresh state.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return mStrings;
        }

        @Override
        protected void onPostExecute(String[] result) {
            mListItems.addFirst("-3");
            mListItems.addFirst("-4");
            mListItems.addFirst("-5");

            mlvOrgaMana.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread running the field initializers,
     * the activity's main thread, so all messages, delayed or posted from callbacks, are handled
     * where views may be changed.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REMOVE_DIALOG:
                    Log.e(TAG, "REMOVE_DIALOG   pd=====" + String.valueOf(pd));
                    if (pd != null) {
                        Log.e(TAG, "REMOVE_DIALOG   pd.isShowing()=====" + pd.isShowing());
                        pd.dismiss();
                    }
                    break;

                // Posted by the contacts step on success, on a network error and on a parse
                // exception, so the organization rows are shown even without contacts.
                case REQUST_SUCCESS:
                    if (pd != null) {
                        pd.dismiss();
                    }
                    if (orgaManaBean != null) {
                        operateData();
                    }
                    break;

                case REQUST_FAILED:
                    Log.e(TAG, "orgaManaBean.respCode=====" + (orgaManaBean != null ? orgaManaBean.respCode : null));
                    ToastUtils.showShort(OrgaManaMainActivity.this, "请求数据失败");
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // Also ends a pull-down refresh so a failed reload does not leave the header
                    // active; the existing rows stay as they were.
                    mlvOrgaMana.onRefreshComplete();
                    break;

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "life  onResume()------------------>");
        // Fetches again on every resume, including right after onCreate, so returning from the add
        // or detail screens reloads the list.
        initData();
    }

    ;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "life  onDestroy()------------------>");
        // Drops the cached bean that processData saved.
        SPUtils.remove(this, "orgaManaBean");
        HttpLoader.cancelRequest(this);
    }

    ;

    /**
     * 点击空白位置 隐藏软键盘
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, a focused EditText hides the soft keyboard when the touch lands
        // outside it; the event is then dispatched normally either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Reached only when no view in the window consumed the non-down event.
        return onTouchEvent(ev);
    }

    /**
     * Returns true only for an EditText whose window bounds exclude the touch. With the field at
     * left 20, top 100, 300 wide and 40 high, a touch at (50, 120) is inside and gives false,
     * while (50, 200) gives true. Points exactly on an edge count as outside because the tests are
     * strict, and a null or non-EditText view gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取公司的联系人列表
     */
    public void getRespData() {
        // Requests the contacts for the same company id as the organization request; only proData
        // or the error listener below decide which message reaches handler.
        String url = "http://www.orgportal.example/api/address/getAddresses?cid=" + MainActivity.clFrCompanyid;
        Log.e(TAG, "URL=" + url);

        // 创建VolleyRequestQueue对象
        RequestQueue requestQueue = VolleyUtil.getRequestQueue(this);// 创建一条网络请求队列
        // 创建VolleyRequest对象
        StringRequest stringRequest = new VolleyStrReq(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "2走了么");
                proData(response);
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(OrgaManaMainActivity.this, "请求联系人网络连接异常！！！");
                // A network failure here still posts REQUST_SUCCESS, so the list is built from the
                // organization data with contacts left as they were.
                handler.sendEmptyMessage(REQUST_SUCCESS);
            }
        });
        requestQueue.add(stringRequest);//将请求加入请求队列
    }

    /**
     * Parses the contacts JSON. A matching respCode stores the addresses and posts REQUST_SUCCESS,
     * a different code posts REQUST_FAILED so the list is not rebuilt, and a parse exception posts
     * REQUST_SUCCESS like a network error. Putting the constant first in the equals test sends a
     * missing respCode down the REQUST_FAILED branch rather than throwing.
     */
    private void proData(String response) {
        try {
            Gson gson = new Gson();
            ContactResp addressUser = gson.fromJson(response, ContactResp.class);

            if ("000000".equals(addressUser.respCode)) {

                contacts = addressUser.addresses;

                handler.sendEmptyMessage(REQUST_SUCCESS);
            } else {
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(REQUST_SUCCESS);
        }
    }
}
