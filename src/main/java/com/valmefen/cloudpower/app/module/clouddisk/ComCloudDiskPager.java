/*
 * Shows a remote folder tree as a list page. Volley requests fetch a folder's listing as JSON, and
 * processData turns it into OssObjModel rows, caches them by folder prefix and hands them to
 * CloudDiskAdapter. parentKeyList is the navigation stack, with the root prefix at index 0 and the
 * folder on screen last: opening a folder pushes a prefix and requests it, while going back pops
 * it and redraws from the cache without a request. Deletes and folder creation send their change
 * and then request the current folder again. Downloads run on background threads that write into
 * an app folder on external storage and report progress through a Handler that redraws the list.
 */
package com.valmefen.cloudpower.app.module.clouddisk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.CloudDiskBean;
import com.valmefen.cloudpower.app.bean.CloudDiskBean.OssObjModel;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.orgamana.utils.OrgaManaPopupWindow;
import com.valmefen.cloudpower.app.module.personset.activity.SingleTouchImageViewActivity;
import com.valmefen.cloudpower.app.utils.CharacterParser;
import com.valmefen.cloudpower.app.utils.DensityUtils;
import com.valmefen.cloudpower.app.utils.EncodeUrl;
import com.valmefen.cloudpower.app.utils.GetFileSize;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.SwipeLinearLayout;
import com.valmefen.cloudpower.app.view.SwipeLinearLayout.OnSwipeListener;
import com.lingcloudpower.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

/**
 * Extends BasePager: initView builds the views, initData loads the root listing and wires the
 * listeners, and clicks on the title bar, search clear icon and batch bar come back through
 * onClick. Its fields are shared between the UI thread and the download threads it starts.
 */
public class ComCloudDiskPager extends BasePager implements OnClickListener, OnTouchListener {

    private static final String TAG = ComCloudDiskPager.class.getSimpleName(); // 这里的TAG就是CLASS_NAME
    /**
     * Folder prefix on screen when upload is chosen from the add menu. It is public static, so it
     * outlives this pager instance.
     */
    public static String nowFile;
    /**
     * Set to parentKeyList itself, not a copy, just before the upload screen starts, so it holds
     * the whole navigation path with the current folder last.
     */
    public static ArrayList<String> nowList;
    private NumberFormat nf;
    private CharacterParser characterParser = new CharacterParser();
    private View view;
    private ImageView title_right_add;
    private TextView title_return_tv;
    private LinearLayout ll_back;
    private ListView lv_clouddisk;
    private EditText et_search;
    private ImageView iv_sou_del;
    private TextView select_more;
    private LinearLayout ll_search;
    private LinearLayout ll_down_delete;
    private TextView tv_down_more;
    private TextView tv_delete_more;
    private String itemKey;
    private String itemName;
    /**
     * Folder depth: openChildFile raises it and the back button lowers it, so the root is 0. It is
     * the key under which downMap files the download positions of the folder on screen.
     */
    private int page;
    private CloudDiskAdapter adapter;
    private CloudDiskBean cloudDiskBean;
    /**
     * Rows currently bound to the list. processData, filterData, the back handler and
     * CloudDiskAdapter.getView all reassign it, so it follows whichever list was shown last.
     */
    private List<OssObjModel> objList;
    private String url;
    /**
     * When true, the next successful response from getData is taken as the result of a change and
     * triggers a fresh listing of the current folder, instead of being cached as a listing.
     */
    private boolean iscreate;
    private RequestQueue requestQueue;
    private int progress;
    private List<Integer> deletePosition;
    private boolean isMore;  //多选模式
    private boolean isDelete; //删除操作
    private RespCodeMsgBean respCodeMsgBean;
    public String leadname;
    private List<OssObjModel> dataList;
    private String childUrl;
    /**
     * Navigation stack of folder prefixes: index 0 is oneName and the last entry is the folder on
     * screen. Listing refreshes, cache lookups, deletes, uploads and new-folder requests read the
     * last entry, so the stack must never be empty.
     */
    public ArrayList<String> parentKeyList;
    private TextView title_center_tv;
    private boolean isclick;
    private OrgaManaPopupWindow myManaPupWin;

    private EditText et_new_file;
    private String fileName;
    private RelativeLayout emptyFolder;

    private List<Integer> down;
    /**
     * Cache of listings keyed by folder prefix, filled by processData. The back button and the
     * search filter read from it instead of asking the server, and the batch actions read checked
     * flags from the cached rows.
     */
    private Map<String, List<OssObjModel>> map;
    /**
     * Row position whose downProgress slot the running download writes its percentage to. It is
     * set just before each downLoadFile call.
     */
    private int downposition;
    /**
     * Root prefix: MainActivity.clFrCompanyid followed by "/", read once when the pager is built.
     * For example, an id of 42 gives the root prefix "42/".
     */
    private String oneName = MainActivity.clFrCompanyid + "/";
    /**
     * Last reported percentage per row position, written by downLoadFile and read by getView. It
     * has 100 slots and is indexed by position alone, not by folder.
     */
    private int[] downProgress = new int[100];
    /**
     * Maps a folder depth (page) to the row positions whose download was started at that depth.
     * getView reads the entry for the current page to decide which rows show a progress label.
     */
    private Map<Integer, List<Integer>> downMap = new HashMap<>();
    /**
     * Swipe layout of each row view inflated by getView. onDirectionJudged walks this list to
     * close the other rows' delete menus.
     */
    List<SwipeLinearLayout> swipeLinearLayouts = new ArrayList<>();

    public ComCloudDiskPager(Context context) {
        super(context);
        // Starts at the root folder. itemKey is replaced with a row's key when that row is tapped.
        itemKey = oneName;
    }

    @Override
    public View initView() {
        // Inflates the page and keeps its views in fields. Only the add icon and the search bar
        // have their visibility forced here.
        view = View.inflate(context, R.layout.comclouddisk_module, null);
        ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
        title_right_add = (ImageView) view.findViewById(R.id.title_right_add_memo);
        title_right_add.setVisibility(View.VISIBLE);
        title_return_tv = (TextView) view.findViewById(R.id.title_return_tv);
        title_return_tv.setText(context.getResources().getString(R.string.first_page));
        title_center_tv = (TextView) view.findViewById(R.id.title_center_tv);
        iv_sou_del = (ImageView) view.findViewById(R.id.iv_sou_del);
        select_more = (TextView) view.findViewById(R.id.select_more);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        ll_search.setVisibility(View.VISIBLE);
        lv_clouddisk = (ListView) view.findViewById(R.id.lv_clouddisk);
        et_search = (EditText) view.findViewById(R.id.et_search);

        ll_down_delete = (LinearLayout) view.findViewById(R.id.ll_down_delete);
        tv_down_more = (TextView) view.findViewById(R.id.tv_down_more);
        tv_delete_more = (TextView) view.findViewById(R.id.tv_delete_more);
        emptyFolder = (RelativeLayout) view.findViewById(R.id.rl_emptyfolder_default);
        return view;
    }


    @Override
    public void initData() {
        super.initData();
        // This is a local url, separate from the url field. replaceAll swaps both underscores, so
        // marker and prefix both become the root prefix, e.g. marker=42/ and prefix=42/ for the
        // root "42/".
        String url = "http://www.service.example/api/oss/files?delimiter=/&marker=_&prefix=_".replaceAll("_", oneName);
        title_center_tv.setText("云网盘");
        // The download list, cache and stack are created before the first request, because
        // processData writes into map under the last entry of parentKeyList.
        this.down = new ArrayList<>();
        map = new HashMap<>();
        parentKeyList = new ArrayList<>();
        parentKeyList.add(oneName);
        getData(url, Request.Method.GET);
        setListener();
    }


    /**
     * Sends one Volley string request through the queue from VolleyUtil. Every successful
     * response, whether a listing or a delete result, goes to processData; a network error only
     * shows a toast.
     */
    private void getData(String url, int requestMethod) {

        this.requestQueue = VolleyUtil.getRequestQueue(context);
        // Spaces in folder names would break the URL, so each one is encoded as %20. For example,
        // prefix "42/my docs/" becomes "42/my%20docs/".
        url = url.replaceAll(" ", "%20");
        StringRequest stringRequest = new StringRequest(requestMethod, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(context, "网络连接异常");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };

        requestQueue.add(stringRequest);

    }

    /**
     * Parses every response as CloudDiskBean. Only respCode "000000" counts as success; any other
     * code is logged. Parse errors and null fields end in the catch, which only prints a stack
     * trace.
     */
    private void processData(String response) {

        try {
            Gson gson = new Gson();
            cloudDiskBean = gson.fromJson(response, CloudDiskBean.class);
            if (cloudDiskBean.respCode.equals("000000")) {

                // A success after a delete or a change is not a listing. The flags are cleared and
                // the current folder (the last prefix) is requested again, and that response comes
                // back here with both flags false.
                if (isDelete || iscreate) {
                    if (isDelete) {
                        // The same response is parsed again as RespCodeMsgBean to check the delete
                        // result.
                        respCodeMsgBean = new Gson().fromJson(response.toString(), RespCodeMsgBean.class);
                        if (respCodeMsgBean.respCode.equals("000000")) {
                            url = "http://www.service.example/api/oss/files?delimiter=/&marker=_&prefix=_"
                                    .replaceAll("_", EncodeUrl.enCode(parentKeyList.get(parentKeyList.size() - 1)));
                            getData(url, Request.Method.GET);
                        } else {
                            ToastUtils.showShort(context, "删除失败");
                        }
                        isDelete = false;
                    }
                    isDelete = false;
                    iscreate = false;
                    url = "http://www.service.example/api/oss/files?delimiter=/&marker=_&prefix=_"
                            .replaceAll("_", EncodeUrl.enCode(parentKeyList.get(parentKeyList.size() - 1)));
                    getData(url, Request.Method.GET);
                } else {
                    // A plain listing: its rows become objList and the cache entry for the folder
                    // on screen.
                    objList = cloudDiskBean.ossObj;
                    // A listing is cached under the folder on screen, the last prefix in
                    // parentKeyList.
                    map.put(parentKeyList.get(parentKeyList.size() - 1), objList);
                    isclick = false;
                }
                // show() builds a fresh adapter from objList, and the multi-select button is then
                // hidden when that adapter has no rows.
                show();
                if (adapter != null) {

                    if (adapter.getCount() == 0) {
                        select_more.setVisibility(View.GONE);
                    } else {
                        select_more.setVisibility(View.VISIBLE);

                    }
                }
            } else {
                Log.e(TAG, cloudDiskBean.respCode + "------->" + cloudDiskBean.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds objList to the list through a new CloudDiskAdapter, and shows the empty-folder view
     * when objList is null or has no rows. With null, no adapter is set, so the previous one stays
     * on the list.
     */
    private void show() {
        if (objList != null) {
            adapter = new CloudDiskAdapter(objList);
            lv_clouddisk.setAdapter(adapter);
            if (objList.size() == 0) {
                emptyFolder.setVisibility(View.VISIBLE);
            } else {
                emptyFolder.setVisibility(View.GONE);
            }
        } else {
            emptyFolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes the six clickable views to onClick and sets up the search box: a tap on its right
     * edge clears it, and each text change filters the current folder again.
     */
    private void setListener() {
        select_more.setOnClickListener(this);
        iv_sou_del.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        title_right_add.setOnClickListener(this);
        tv_down_more.setOnClickListener(this);
        tv_delete_more.setOnClickListener(this);
        et_search.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        // x is in pixels relative to the EditText. On a 600-pixel-wide box, a
                        // release past 562 counts as a tap on the clear icon.
                        int code = (int) event.getX();
                        //在这里做删除动作就可以了。如果无删除图标，就不用管了
                        //图标在右侧，这里直接用固定值判断点击位置
                        if (code > v.getWidth() - 38) {
                            if (!TextUtils.isEmpty(et_search.getText())) {
                                et_search.setText("");
                                int inputtype = et_search.getInputType();  //保存初始化的InputType状态
                                et_search.setInputType(InputType.TYPE_NULL);   //设置光标可显示不可编辑
                                et_search.onTouchEvent(event);    //激活触摸监听，显示光标
                                et_search.setInputType((inputtype));  //恢复初始化状态

                                // Returning true consumes the release, so this listener's manual
                                // onTouchEvent call is the only handling it gets.
                                return true;
                            }
                        }

                        break;
                }
                // Returning false lets the EditText handle every other touch normally.
                return false;

            }
        });

        //设置EditText的变化监听
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据输入的值来过滤数据并更新listView
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                //当EditText中所有的文字都被清空后，将右则的清除键隐藏
                if (s.length() == 0) {
                    iv_sou_del.setVisibility(View.GONE);
                    // afterTextChanged filters again on an empty query, after onTextChanged
                    // already did, so the full cached listing is restored.
                    filterData(s.toString());

                } else {
                    //否则，将隐藏的清除键显示出来
                    iv_sou_del.setVisibility(View.VISIBLE);

                }
            }

        });

    }

    /**
     * An empty query restores the listing cached for the folder on screen. A non-empty query keeps
     * the names of that listing that contain it (case-insensitive) or whose
     * characterParser.getSelling form starts with it. Rows with a null name are dropped. adapter
     * must already exist.
     */
    private void filterData(String filterStr) {
        ArrayList<OssObjModel> filterDateList = new ArrayList<>();
        List<OssObjModel> listing = map.get(parentKeyList.get(parentKeyList.size() - 1));
        if (TextUtils.isEmpty(filterStr)) {
            // objList points at the cached list, so on an empty query the adapter and the cache
            // share one list object.
            objList = listing;
            filterDateList = (ArrayList<OssObjModel>) objList;
        } else {
            filterDateList.clear();
            // Rows come from the cache, not from the adapter, so each query starts from the full
            // listing rather than narrowing the previous result.
            for (OssObjModel ossObj : listing) {
                String name = ossObj.name;

                if (name != null) {
                    // For example, with the query "rep", "Report.pdf" matches through the
                    // case-insensitive contains test. The getSelling prefix test is only tried
                    // when the name itself does not contain the query.
                    if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser
                            .getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
                        filterDateList.add(ossObj);
                    }
                }
            }

        }
        adapter.updateListView(filterDateList);
    }

    @Override
    public void onClick(View v) {
        // Handles the title bar, the search clear icon and the batch bar. Batch actions read
        // checked rows from the cached listing of the current folder, not from the adapter, so
        // rows hidden by a search still count if they were checked.
        switch (v.getId()) {
            case R.id.iv_sou_del:
                //清空输入框内容
                et_search.setText("");

                break;

            case R.id.select_more:  //多选
                // The button's text doubles as the mode flag: "多选" means multi-select is off and
                // "完成" means it is on.
                if (select_more.getText().equals("多选")) {
                    select_more.setText("完成");
                    ll_down_delete.setVisibility(View.VISIBLE);
                    isMore = true;
                    if (adapter != null) {
                        // Setting the same adapter again makes the ListView rebuild its rows, so
                        // getView redraws them with or without checkboxes for the new isMore.
                        lv_clouddisk.setAdapter(adapter);
                    }
                } else {
                    select_more.setText("多选");
                    ll_down_delete.setVisibility(View.GONE);
                    isMore = false;
                    if (adapter != null) {
                        lv_clouddisk.setAdapter(adapter);
                    }

                }
                break;

            case R.id.tv_down_more:  //多选下载

                // Multi-select is left first, so rows redraw with their download icons before the
                // downloads start.
                iscreate = true;
                isMore = false;
                select_more.setText("多选");
                ll_down_delete.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // Walks positions in the cached listing. A checked row's index is used as its
                // position in down and downProgress.
                final List<OssObjModel> downList = map.get(parentKeyList.get(parentKeyList.size() - 1));
                for (int i = 0; i < downList.size(); i++) {
                    if (downList.get(i).isChecked) {
                        final String downUrl = downList.get(i).objurl;
                        final String downname = downList.get(i).name;
                        final int finalI = i;
                        // A name without a dot is taken as a folder and skipped with a toast. For
                        // example, "reports" is skipped while "reports.zip" is downloaded.
                        if (!downList.get(finalI).name.contains(".")) {
                            ToastUtils.showShort(context, "文件夹不能下载");
                            continue;
                        }
                        String fileNames = "";
                        File sdcardDir = Environment.getExternalStorageDirectory();
                        String pName = context.getApplicationContext().getPackageName();  //获取App包名
                        // Joins the names of the files already in the app folder on external
                        // storage, and a row whose name occurs in that joined string is skipped.
                        // listFiles returns null when the folder does not exist, and then nothing
                        // is skipped.
                        File[] fileList = new File(sdcardDir + File.separator + pName + File.separator).listFiles();
                        if (fileList != null) {
                            for (File file : fileList) {
                                fileNames = fileNames + file.getName();
                            }
                        }
                        if (!fileNames.contains(downname)) {
                            // Starts one thread per checked file. Locking on the class makes these
                            // threads run one after another, so downposition and progress belong
                            // to a single download at a time.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (ComCloudDiskPager.class) {
                                        progress = 0;
                                        downposition = finalI;
                                        if (down != null) {
                                            down.add(downposition);
                                        }
                                        if (downMap != null) {
                                            // Removing and then putting replaces the entry for the
                                            // current depth with the down list, which now includes
                                            // this position.
                                            downMap.remove(page);
                                            downMap.put(page, down);
                                        }
                                        downLoadFile(downUrl, downname);
                                    }

                                }
                            }).start();
                        }
                    }
                }
                break;


            case R.id.tv_delete_more:  //多选删除


                // Nothing is sent until the user confirms. Cancelling leaves the checks and
                // multi-select as they were.
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确认要删除该文件吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePosition = new ArrayList<>();
                        isMore = false;
                        isDelete = true;
                        select_more.setText("多选");
                        ll_down_delete.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        List<OssObjModel> nowPageList = map.get(parentKeyList.get(parentKeyList.size() - 1)); //当前页面
                        // keys ends with a comma. For example, two checked rows "42/a.txt" and
                        // "42/b.pdf" give "42/a.txt,42/b.pdf,".
                        String keys = "";
                        for (int i = 0; i < nowPageList.size(); i++) {
                            if (nowPageList.get(i).isChecked) {
                                deletePosition.add(i);
                                keys += nowPageList.get(i).key + ",";
                            }
                        }
                        final String keyList = keys;
                        // The request is queued from a new thread. isDelete, set above, makes
                        // processData answer the result by reloading the current folder.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String deleteMoreUrl = "http://www.service.example/api/oss/deleteMore?keys=" + keyList;
                                getData(deleteMoreUrl, Request.Method.DELETE);
                            }
                        }).start();

                    }
                }).setNegativeButton("取消", null).show();


                break;


            case R.id.ll_back:

                // Back never asks the server: it pops parentKeyList and redraws from the listing
                // cached for the new top.
                title_return_tv.setText(R.string.str_back);
                emptyFolder.setVisibility(View.GONE);
                // At the root, context is cast to CloudDiskMainActivity and finished instead of
                // popping, so the stack keeps its root entry and the pager must live in that
                // activity.
                if (parentKeyList.size() == 1) {
                    ((CloudDiskMainActivity) context).finish();
                } else if (parentKeyList.size() > 2) {
                    page--;
                    // Example: the stack ["42/", "42/a/", "42/a/b/"] pops to "42/a/", which
                    // becomes leadname, and cut turns it into the title "a".
                    leadname = parentKeyList.get(parentKeyList.size() - 2);
                    dataList = map.get(parentKeyList.get(parentKeyList.size() - 2));
                    parentKeyList.remove(parentKeyList.size() - 1);
                    title_center_tv.setText(cut(leadname));
                } else if (parentKeyList.size() == 2) {
                    // One level below the root, the title and the return label go back to their
                    // root texts.
                    page--;
                    title_return_tv.setText(R.string.first_page);
                    leadname = "云网盘";
                    dataList = map.get(parentKeyList.get(0));
                    parentKeyList.remove(parentKeyList.size() - 1);
                    title_center_tv.setText(leadname);
                }
                // objList follows the restored listing. If no listing is cached, the old adapter
                // stays and only the button visibility below is recomputed.
                objList = dataList;
                if (dataList != null) {
                    adapter = new CloudDiskAdapter(dataList);
                    lv_clouddisk.setAdapter(adapter);
                }
                if (adapter != null) {
                    if (adapter.getCount() == 0) {
                        select_more.setVisibility(View.GONE);
                    } else {
                        select_more.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.title_right_add_memo:
                // The popup is built once and reused, and its two items route to
                // MyOnClickLintener.
                if (myManaPupWin == null) {
                    View.inflate(context, R.layout.pupwin_mana, null);
                    MyOnClickLintener paramOnClickListener = new MyOnClickLintener();
                    myManaPupWin = new OrgaManaPopupWindow((CloudDiskMainActivity) context, paramOnClickListener,
                            DensityUtils.dp2px(context, 160), DensityUtils.dp2px(context, 160));
                    myManaPupWin.tv_pop_1.setText("上传文件");
                    myManaPupWin.tv_pop_2.setText("新建文件夹");
                    // Losing focus dismisses the popup; setFocusable(true) below lets it take
                    // focus when shown.
                    myManaPupWin.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                myManaPupWin.dismiss();
                            }
                        }
                    });
                }
                myManaPupWin.setFocusable(true);
                // 显示PopupWindow
                myManaPupWin.showAsDropDown(title_right_add, 0, 0);
                myManaPupWin.update();

                break;
            default:
                break;
        }


    }

    /**
     * Handles the two items of the add popup. Both act on the folder on screen, the last entry of
     * parentKeyList.
     */
    class MyOnClickLintener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                case R.id.ll_orgamana_pup_item1:
                    ((CloudDiskMainActivity) context).finish();

                    // finish() only schedules the activity to close, so the lines below still run.
                    // nowFile names the current folder before the upload screen starts.
                    nowFile = parentKeyList.get(parentKeyList.size() - 1);

                    upLoadFile();   //上传文件
                    myManaPupWin.dismiss();
                    break;
                case R.id.ll_orgamana_pup_item2:
                    addFile();  //新建文件夹
                    myManaPupWin.dismiss();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Returns the last path segment of a folder key that ends in "/": the reversed text between
     * the first and second slash. Example: "42/docs/reports/" reverses to "/stroper/scod/24",
     * where the slashes are at 0 and 8, so substring(1, 8) is "stroper", reversed back to
     * "reports". The key needs a second slash, or indexOf returns -1 and substring throws.
     */
    private String cut(String leadname) {
        String s = reverse(leadname);
        int index = s.indexOf("/");
        Log.e(TAG, "S=" + reverse(s.substring(index + 1, s.indexOf("/", index + 1))));
        return reverse(s.substring(index + 1, s.indexOf("/", index + 1)));
    }

    /**
     * Reverses the string by appending characters from the end, e.g. "ab/" gives "/ba". An empty
     * string gives an empty string.
     */
    private String reverse(String leadname) {

        String s = "";
        for (int i = leadname.length() - 1; i >= 0; i--) {
            s += leadname.charAt(i);
        }
        return s;

    }

    /**
     * Pushes the tapped folder's key and requests its listing. page rises to the new depth and
     * down starts empty for it. The key goes into the URL as it stands, apart from getData's space
     * encoding.
     */
    private void openChildFile(String parentKey) {
        down = new ArrayList<>();
        page++;
        this.childUrl = "http://www.service.example/api/oss/files?delimiter=/&marker=_&prefix=_"
                .replaceAll("_", parentKey);
        parentKeyList.add(parentKey);
        Log.e(TAG, "childUrl=" + childUrl);
        getData(this.childUrl, Request.Method.GET);
    }

    /**
     * Hands the navigation path to the upload screen through the static nowList before starting
     * it.
     */
    private void upLoadFile() {
        nowList = parentKeyList;
        context.startActivity(new Intent(context, ShowImageActivity.class));
    }


    /**
     * Asks for a folder name in a dialog. Confirming posts it with getPData; cancelling only
     * closes the dialog.
     */
    private void addFile() {

        View view = View.inflate(context, R.layout.dialog_layout, null);
        et_new_file = (EditText) view.findViewById(R.id.new_file);
        new AlertDialog.Builder(context).setTitle("新建文件夹")
                .setView(view).setPositiveButton("创建", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        url = "http://www.service.example/api/oss/folder";
                        getPData(url, Request.Method.POST);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();


    }

    /**
     * POSTs a JSON body with prefix set to the folder on screen and foldername set to the typed
     * name after StringFilter, e.g. "x/y?z" is sent as "xyz". A successful reply goes to procData;
     * a failed request is only printed.
     */
    private void getPData(String url, int method) {
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(context);
            JSONObject params = new JSONObject();
            params.put("prefix", parentKeyList.get(parentKeyList.size() - 1));
            params.put("foldername", StringFilter(et_new_file.getText().toString()));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject resp) {
                            Log.e(TAG, resp.toString());
                            procData(resp);
                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                }
            });
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the folder-creation reply. On respCode "000000" the current folder is listed again
     * through getData so the new folder appears; otherwise the code and message are logged.
     */
    private void procData(JSONObject resp) {
        respCodeMsgBean = new Gson().fromJson(resp.toString(), RespCodeMsgBean.class);
        if (respCodeMsgBean.respCode.equals("000000")) {
            url = "http://www.service.example/api/oss/files?delimiter=/&marker=_&prefix=_"
                    .replaceAll("_", EncodeUrl.enCode(parentKeyList.get(parentKeyList.size() - 1)));
            getData(url, Request.Method.GET);
        } else {
            Log.e(TAG, respCodeMsgBean.respCode + ":" + respCodeMsgBean.msg);
        }
    }


    /**
     * Streams downloadUrl into a file named mFileName, in a folder named after the package on
     * external storage, and creates that folder if needed. It opens a blocking HttpURLConnection,
     * so it must run off the main thread; failures end in the log.
     */
    public void downLoadFile(String downloadUrl, String mFileName) {

        File sdcardDir = Environment.getExternalStorageDirectory();  //获取SDCard目录
        String pName = context.getApplicationContext().getPackageName();  //获取App包名
        File folder = new File(sdcardDir + File.separator + pName);
        if (!folder.exists()) {
            folder.mkdir();
        }
        final File saveFilePath = new File(folder, mFileName);

        try {
            // mFileName comes from the server listing. A name that resolves outside the folder,
            // such as "../x.txt", is refused before any connection is made.
            if (!isInsideFolder(folder, saveFilePath)) {
                Log.e(TAG, "downloadFile invalid file name: " + mFileName);
                return;
            }
            URL url = new URL(downloadUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A read that stalls for 10 seconds throws and ends in the catch.
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            // Any status other than 200 writes no file and logs nothing.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int fileSize = conn.getContentLength();// 根据响应获取文件大小
                InputStream is = conn.getInputStream();

                FileOutputStream fos = new FileOutputStream(saveFilePath);
                int i;
                byte[] buffer = new byte[1024];
                int downFileSize = 0;
                int tempProgress = -1;
                // 把数据存入路径＋文件名
                while ((i = is.read(buffer)) != -1) {
                    downFileSize += i;
                    // 更新进度
                    int progress = (int) (downFileSize * 100.0 / fileSize);
                    fos.write(buffer, 0, i);
                    // In multi-select mode no message is sent and downProgress is not written, so
                    // rows are not redrawn while the user is checking them.
                    if (!isMore) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = progress;
                        downProgress[downposition] = progress;
                        // The Handler runs on the thread that built the pager, so the list is
                        // redrawn there after each chunk.
                        handler.sendMessage(message);
                    }
                    synchronized (this) {
                    }
                }


                fos.flush();
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "downloadFile catch Exception:", e);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. For example, folder
     * "/sdcard/pkg" with file name "../x" gives "/sdcard/x", which does not start with
     * "/sdcard/pkg/". The separator appended to base stops a sibling such as "/sdcard/pkg2/x" from
     * passing.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Built with the no-argument Handler constructor, so it belongs to the Looper of the thread
     * that creates the pager. Only what 0, which downLoadFile sends, is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged(); //更新进度条
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so a view using this listener still handles its own touches.
        return false;
    }

    /**
     * 定义方法 过滤特殊字符
     */
    private static String StringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？]";
        // Each character of the class is deleted wherever it appears, then the ends are trimmed,
        // e.g. "x/y?z" becomes "xyz".
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }


    /**
     * List adapter over one folder's rows. On every getView it reads the pager's isMore, downMap,
     * page and downProgress, so the pager redraws row state by changing those and calling
     * notifyDataSetChanged.
     */
    public class CloudDiskAdapter extends BaseAdapter implements OnSwipeListener {

        private List<OssObjModel> obj;

        public CloudDiskAdapter(List<OssObjModel> obj) {
            super();
            this.obj = obj;
        }

        /**
         * Swaps in a new list for the search filter and redraws without building a new adapter.
         */
        public void updateListView(List<OssObjModel> filterDateList) {
            obj = filterDateList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            // obj must not be null; show() and the back handler only build adapters from non-null
            // lists.
            return obj.size();
        }

        @Override
        public Object getItem(int position) {
            return obj.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Runs for each visible row on every redraw, so the local-folder scan below happens
            // once per row. Row state comes from isMore for the checkbox, from the local file
            // names for the finished mark, and from downMap with downProgress for a running
            // download.
            String fileNames = "";
            File sdcardDir = Environment.getExternalStorageDirectory();
            String pName = context.getApplicationContext().getPackageName();  //获取App包名
            File[] fileList = new File(sdcardDir + File.separator + pName + File.separator).listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    fileNames += file.getName();
                }
            }

            // Makes objList follow this adapter's list.
            objList = obj;
            // Rows are recycled through the ViewHolder in the view's tag. A newly inflated view
            // also has its swipe layout recorded for onDirectionJudged.
            final ViewHolder holder;
            if (view == null) {
                view = View.inflate(context, R.layout.item_clouddisk, null);
                holder = new ViewHolder(view);
                swipeLinearLayouts.add(holder.swipeLinearLayout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A recycled view may still be swiped open from its previous row, so it is scrolled
            // back to closed.
            holder.swipeLinearLayout.scrollTo(0, 0);  // 刷新list item
            final ViewHolder finalHolder = holder;

            if (!fileNames.contains(objList.get(position).name)) {
                holder.iv_status_change.setOnClickListener(ComCloudDiskPager.this); //布局内容
            }
            holder.item_menu.setTag(position);

            if (!isMore) {
                holder.item_menu.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("确认要删除该文件吗？").setPositiveButton(
                                "确认", new DialogInterface.OnClickListener() {


                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // isDelete makes processData reload the current folder
                                        // after the server answers.
                                        isDelete = true;
                                        deletePosition = new ArrayList<>();
                                        deletePosition.add(position);
                                        // The key comes from the row as shown, which may be a
                                        // search result.
                                        String deleteUrl = "http://www.service.example/api/oss/files?" + "key=" + obj.get(position).key;
                                        getData(deleteUrl, Request.Method.DELETE);  //删除数据

                                    }
                                }).setNegativeButton("取消", null).show();

                        // This runs right after the dialog is shown, not after confirming, so the
                        // row closes whichever button is pressed.
                        finalHolder.swipeLinearLayout.scrollAuto(1); //自动隐藏
                    }
                });
            }

            final int pos = position;
            final String url = objList.get(position).objurl;
            final OssObjModel ossObject = objList.get(position);
            // Text after the last dot, e.g. "plan.v2.pdf" gives "pdf". A name with no dot gives
            // the whole name, which then matches none of the icon cases below.
            final String suffix = ossObject.name.substring(ossObject.name.lastIndexOf(".") + 1);

            holder.item_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isMore) {
                        ComCloudDiskPager.this.itemKey = ossObject.key;
                        itemName = ossObject.name;
                        ComCloudDiskPager.this.isclick = true;
                        // A key ending in "/" is a folder and opens as a child listing. Any other
                        // key opens only when its suffix is jpg, png, gif or bmp, and then in the
                        // image viewer with objurl.
                        if (itemKey.substring(itemKey.length() - 1).equals("/")) {
                            title_center_tv.setText(itemName);
                            title_return_tv.setText(R.string.str_back);

                            openChildFile(itemKey);

                        } else {
                            if ("jpg".equals(suffix) || "png".equals(suffix) || "gif".equals(suffix) || "bmp"
                                    .equals(suffix)) {
                                Intent intent = new Intent(ComCloudDiskPager.this.context,
                                        SingleTouchImageViewActivity.class);
                                intent.putExtra("image", ossObject.objurl);
                                ComCloudDiskPager.this.context.startActivity(intent);
                            }
                        }
                    } else {
                        // In multi-select, a tap toggles the checkbox and copies its state into
                        // the row's isChecked, which the batch actions read from the cache.
                        finalHolder.cb_more_select
                                .setChecked(finalHolder.cb_more_select.isChecked() ? false : true);
                        CloudDiskBean.OssObjModel bean = (CloudDiskBean.OssObjModel) adapter.getItem(pos);
                        bean.isChecked = finalHolder.cb_more_select.isChecked();
                    }
                }
            });

            // In multi-select, the checkbox shows each row's stored isChecked, and the delete menu
            // and download icon are hidden.
            if (isMore) {
                holder.cb_more_select.setVisibility(View.VISIBLE);
                holder.item_menu.setVisibility(View.GONE);
                holder.iv_status_change.setVisibility(View.GONE);
                holder.cb_more_select.setChecked(obj.get(position).isChecked);
            } else {
                holder.cb_more_select.setVisibility(View.GONE);

                // Outside multi-select, a row shows the download icon, or the finished mark when
                // its name occurs in the joined names of the local folder.
                if (!fileNames.contains(objList.get(position).name)) {
                    holder.iv_status_change.setVisibility(View.VISIBLE);
                    holder.mDownloadComplete.setVisibility(View.GONE);
                } else {
                    holder.mDownloadComplete.setVisibility(View.VISIBLE);
                    holder.iv_status_change.setVisibility(View.GONE);
                }

            }

            String key = obj.get(position).key;
            String photoUrl = obj.get(position).thumb_url;
            int len = key.length();

            // Rows whose position is in this depth's down list show downProgress as a percentage,
            // or the finished mark at 100. For example, down [3] with downProgress[3] = 40 shows
            // "40%" on row 3. The field down is also replaced by this depth's list, or by a new
            // empty one.
            if (downMap.size() != 0) {
                down = downMap.get(page);
                if (down != null) {
                    for (int i = 0; i < down.size(); i++) {
                        if (position == down.get(i)) {

                            holder.iv_status_change.setVisibility(View.GONE);
                            holder.tv_pb.setVisibility(View.VISIBLE);
                            if (downProgress[position] == 100) {
                                holder.tv_pb.setVisibility(View.GONE);
                                holder.mDownloadComplete.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                holder.mDownloadComplete.setVisibility(View.GONE);
                                holder.tv_pb.setText(downProgress[position] + "%");
                                break;
                            }


                        } else if (fileNames.contains(objList.get(position).name)) {
                            holder.iv_status_change.setVisibility(View.GONE);
                            holder.tv_pb.setVisibility(View.GONE);
                            holder.mDownloadComplete.setVisibility(View.VISIBLE);
                        } else {
                            holder.tv_pb.setVisibility(View.GONE);
                            holder.mDownloadComplete.setVisibility(View.GONE);
                            holder.iv_status_change.setVisibility(View.VISIBLE);

                        }
                    }
                } else {
                    down = new ArrayList<Integer>();
                }
            }

            holder.tv_file_name.setText(obj.get(position).name);
            // size must be a decimal integer string that fits in an int; GetFileSize formats it
            // for display.
            long size = Integer.parseInt(obj.get(position).size); //文件大小
            holder.tv_file_size.setText(GetFileSize.getFileSize(size));
            String time = obj.get(position).modify_time;
            holder.tv_upLoad_time.setText(time); //上传时间

            holder.iv_status_change.setImageResource(R.drawable.download);
            // Folders get the folder icon and no download icon, and their modify time is shown in
            // the size field while the time field is hidden.
            if (key.substring(len - 1).equals("/")) {
                holder.iv_file_label.setImageResource(R.drawable.folder);
                holder.iv_status_change.setVisibility(View.GONE);
                holder.tv_upLoad_time.setVisibility(View.GONE);
                holder.tv_file_size.setText(time);
            } else {
                // Document types map to fixed icons, and image types load the thumbnail from
                // thumb_url with BitmapUtils.
                switch (suffix) {
                    case "doc":
                    case "docx":
                        holder.iv_file_label.setImageResource(R.drawable.word);
                        break;
                    case "ppt":
                    case "pptx":
                        holder.iv_file_label.setImageResource(R.drawable.ppt);
                        break;
                    case "xls":
                    case "xlsx":
                        holder.iv_file_label.setImageResource(R.drawable.xls);
                        break;
                    case "txt":
                        holder.iv_file_label.setImageResource(R.drawable.txt);
                        break;
                    case "psd":
                        holder.iv_file_label.setImageResource(R.drawable.psd);
                        break;
                    case "exe":
                        holder.iv_file_label.setImageResource(R.drawable.exe);
                        break;
                    case "xml":
                        holder.iv_file_label.setImageResource(R.drawable.xml);
                        break;
                    case "pdf":
                        holder.iv_file_label.setImageResource(R.drawable.pdf);
                        break;
                    case "png":
                    case "jpg":
                    case "gif":
                    case "bmp":
                    case "jepg":
                        new BitmapUtils(ComCloudDiskPager.this.context).display(holder.iv_file_label, photoUrl);
                        break;
                    default:
                        break;
                }

            }

            // Tapping the download icon files this position under the current depth in downMap,
            // then downloads on a new thread. downposition tells downLoadFile which downProgress
            // slot to update.
            holder.iv_status_change.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    downposition = position;
                    if (down != null) {
                        down.add(downposition);
                        Log.e(TAG, "DOWN=" + down.get(0));
                    }
                    if (downMap != null) {
                        downMap.remove(page);
                        Log.e(TAG, title_center_tv.getText().toString());
                        downMap.put(page, down);
                    }
                    final String downFileUrl = obj.get(downposition).objurl;
                    final String name = obj.get(downposition).name;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            progress = 0;   //进度初始化

                            downLoadFile(downFileUrl, name);
                        }
                    }).start();
                }
            });

            return view;
        }

        /**
         * Caches a row's views so recycled rows skip findViewById, and hooks the row's swipe
         * layout to this adapter.
         */
        class ViewHolder {
            SwipeLinearLayout swipeLinearLayout;
            CheckBox cb_more_select;
            ImageView iv_file_label;
            LinearLayout item_content;
            ImageView iv_status_change;
            ImageView mDownloadComplete;
            TextView tv_file_name;
            TextView tv_upLoader;
            TextView tv_file_size;
            TextView tv_upLoad_time;
            TextView item_menu;
            TextView tv_pb;

            private ViewHolder(View view) {
                swipeLinearLayout = (SwipeLinearLayout) view.findViewById(R.id.sll_disklocal);
                cb_more_select = (CheckBox) view.findViewById(R.id.cb_more_select);
                iv_file_label = (ImageView) view.findViewById(R.id.iv_file_label);
                item_content = (LinearLayout) view.findViewById(R.id.item_content_cloud);
                iv_status_change = (ImageView) view.findViewById(R.id.iv_status_change);
                mDownloadComplete = (ImageView) view.findViewById(R.id.iv_download_complete);
                tv_pb = (TextView) view.findViewById(R.id.tv_pb);
                tv_file_name = (TextView) view.findViewById(R.id.tv_file_name);
                tv_file_size = (TextView) view.findViewById(R.id.tv_file_size);
                tv_upLoad_time = (TextView) view.findViewById(R.id.tv_upLoad_time);
                item_menu = (TextView) view.findViewById(R.id.item_delete);
                swipeLinearLayout.setOnSwipeListener(CloudDiskAdapter.this);
            }
        }

        @Override
        public void onDirectionJudged(SwipeLinearLayout thisSll, boolean isScrollHorizontal) {
            // A row's swipe layout calls this once it knows the drag direction. scrollAuto(1) is
            // the same call the delete menu uses to close its row.
            if (!isScrollHorizontal) {// 如果是垂直滚动，就把所有条目的删除按钮收起
                for (SwipeLinearLayout sll : swipeLinearLayouts) {
                    if (sll != null) {
                        sll.scrollAuto(1);
                    }
                }
            } else {// 如果是水平运动，把除调用者外的删除按钮收起
                for (SwipeLinearLayout sll : swipeLinearLayouts) {
                    if (sll != null && !sll.equals(thisSll)) {
                        sll.scrollAuto(1);
                    }
                }
            }
        }

    }
}
