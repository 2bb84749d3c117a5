/*
 * Shows the seven weekdays as a checkbox list and returns the chosen ones to the caller as one
 * comma-separated string. The adapter keeps a map from position to checked state, which the
 * item-click listener updates along with a running count of checked rows. Done reads that map and
 * count to build the string, sets result code 0 and finishes. The title-bar back button asks for
 * confirmation and closes without a result.
 */
package com.valmefen.cloudpower.app.module.sign.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.LogUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 工作日(设置考勤的日期)
 */
public class WorkDayActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WorkDayActivity.class.getSimpleName();
    private TextView mTitleRightTv;
    private View mTitleLeftRl;
    private TextView mTitleCenter;
    private ListView mLvWorkDay;
    private WorkDayAdapter workDayAdapter;
    /**
     * List order sets the position index used by the adapter map and by Done's lookup. The labels
     * must match the ones SignSettingEditActivity.getData decodes.
     */
    private ArrayList<String> weekList;
    /**
     * Counts the checked rows; it goes up or down by one on each toggle. Done uses it to tell
     * which selected day comes last, so that no trailing comma is added.
     */
    private int checkNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_day);
        initData();
        initView();
        setListener();
    }

    private void initData() {
        weekList = new ArrayList<>();
        weekList.add("周一");
        weekList.add("周二");
        weekList.add("周三");
        weekList.add("周四");
        weekList.add("周五");
        weekList.add("周六");
        weekList.add("周日");

    }

    private void initView() {
        mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.setText("完成");
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenter.setText("工作时间");
        mLvWorkDay = (ListView) findViewById(R.id.lv_work_day);
        workDayAdapter = new WorkDayAdapter(weekList, this);
        mLvWorkDay.setAdapter(workDayAdapter);
    }


    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
        mLvWorkDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder comes from the tag set in getView. The checkbox is toggled first and
                // its new state is then stored, keeping the map and the visible box in step.
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.cb.toggle();
                workDayAdapter.getIsSelected().put(position, holder.cb.isChecked());

                if (holder.cb.isChecked()) {
                    checkNum++;
                } else {
                    checkNum--;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                ToastUtils.showShort(WorkDayActivity.this, "返回");
                showIsBackDialog();
                break;
            case R.id.title_right_tv:
                dataChanged();
                ToastUtils.showShort(WorkDayActivity.this, "完成");
                //返回选择结果
                HashMap<Integer, Boolean> isSelected = workDayAdapter.getIsSelected();

                LogUtils.e(TAG, "isSelected-------->" + isSelected);

                Set<Map.Entry<Integer, Boolean>> entries = isSelected.entrySet();

                LogUtils.e(TAG, "entries-------->" + entries);
                // count is the 1-based number of the selected entry being appended.
                int count = 1;
                String workDay = "";
                for (Map.Entry<Integer, Boolean> entry : isSelected.entrySet()) {
                    System.out.println(String.valueOf(entry.getKey()) + "--->" + entry.getValue());

                        if (entry.getValue()) {
                            // Example: with 周一 and 周三 checked, checkNum is 2. The first true entry
                            // adds "周一," because count 1 differs from 2, and the second adds "周三",
                            // giving "周一,周三". Order follows the map's iteration order.
                            if (count == checkNum) {
                                workDay += weekList.get(entry.getKey());
                            } else {
                                workDay += weekList.get(entry.getKey()) + ",";
                            }
                            count++;
                        }
                    }
                Intent intent = new Intent();
                intent.putExtra("selectedWorkDay", workDay);
                // Result code 0 matches the check in SignSettingEditActivity.onActivityResult,
                // which writes the string into its workday view.
                setResult(0, intent);
                finish();
                break;
        }
    }


    /**
     * 适配器
     */
    public class WorkDayAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> list;
        private LayoutInflater inflater = null;
        /**
         * Keys are list positions 0 to 6, and values are the checked state shown in each row.
         */
        private HashMap<Integer, Boolean> isSelected;

        public WorkDayAdapter(ArrayList<String> list, Context context) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);

            isSelected = new HashMap<Integer, Boolean>();
            // 初始化数据
            initDate();

        }

        // 初始化isSelected的数据
        private void initDate() {
            for (int i = 0; i < list.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_work_day, null);
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_item_work_day);
                viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_item_work_day);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv.setText(list.get(position));
            // Restoring the state from the map keeps recycled rows from showing the checkbox state
            // of a different day.
            viewHolder.cb.setChecked(getIsSelected().get(position));
            return convertView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            // Assigns the new map through the activity's workDayAdapter field.
            workDayAdapter.isSelected = isSelected;
        }

    }

    /**
     * 将ViewHolder作为静态试
     */
    static class ViewHolder {
        TextView tv;
        CheckBox cb;
    }

    //弹出是否确定放弃更改
    private void showIsBackDialog() {
        // Confirming finishes without setResult, so the caller receives no data and keeps its
        // current workday text.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("是否放弃选择？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 通知ListView数据更新了
     */
    private void dataChanged() {
        // Called by Done before the selection map is read.
        workDayAdapter.notifyDataSetChanged();
    }
}
