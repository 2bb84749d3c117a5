/*
 * Lists the departments received in the "departments" extra and returns the one the user taps.
 * Each row shows pname and depName joined with '-'. A tap sets result 0 with the department's name
 * under "selectedDepart" and its depId under both "selectedDepartId" and "pid", then finishes.
 * DepartInfoEditActivity sends a filtered list here and reads "selectedDepart" and "pid" back. The
 * back button finishes without setting a result.
 */
package com.valmefen.cloudpower.app.module.orgamana.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.orgamana.utils.DepartManaPupupWindow;
import com.lingcloudpower.app.R;

import java.util.List;

/**
 * 副标：部门列表
 */
public class DepartManaActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mDepManaBack;
    private TextView mDepManaRlTv;
    private ListView mDepManaLv;
    private ImageView mDepManaRightAdd;

    private MDepManaListAdapter mDepManaListAdapter;
    private DepartManaPupupWindow mDMPupupWindow;
    private View mTitleLeftRl;
    private List<OrgaManaBean.DeptsEntity> departments;
    private OrgaManaMainActivity orgaManaMainActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_mana);
        // The list must be present before initView, since the adapter's getCount reads it as soon
        // as it is attached.
        departments = (List<OrgaManaBean.DeptsEntity>) getIntent().getSerializableExtra("departments");//获取部门列表数据

        initView();

        setListener();
    }

    private void initView() {
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        ((TextView) findViewById(R.id.tv_center_title)).setText("部门列表");
        findViewById(R.id.title_right_tv).setVisibility(View.GONE);
        mDepManaLv = (ListView) findViewById(R.id.lv_departmana);
        mDepManaListAdapter = new MDepManaListAdapter();// 实例化部门列表数据适配器
        mDepManaLv.setAdapter(mDepManaListAdapter);
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mDepManaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row position indexes departments directly, because the adapter maps each
                // position one-to-one onto the list.
                intent.putExtra("selectedDepartId", departments.get(position).depId);
                intent.putExtra("selectedDepart", departments.get(position).depName);
                // pid is the tapped department's own id, since that department becomes the parent
                // of the one being edited.
                intent.putExtra("pid", departments.get(position).depId);
                // Result code 0 matches what DepartInfoEditActivity checks; that screen tells this
                // answer apart from a cancel by the non-null intent.
                setResult(0, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:// 返回
                this.finish();
                break;
        }
    }


    class MDepManaListAdapter extends BaseAdapter {// 部门列表数据适配器

        @Override
        public int getCount() {
            return departments.size();
        }

        @Override
        public Object getItem(int position) {
            return departments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click listener relies on position instead of id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is stored as the row's tag, so a recycled row reuses its name view
            // instead of looking it up again.
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DepartManaActivity.this, R.layout.item_departmana_lv, null);
                holder.departName = (TextView) convertView.findViewById(R.id.tv_departmana_departname);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The divider is hidden on the row for the last position and shown on every other row.
            if (position == getCount()-1){
                // Both branches are needed, because a recycled row may come from the last position
                // with its divider still hidden.
                convertView.findViewById(R.id.item_departmana_line).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.item_departmana_line).setVisibility(View.VISIBLE);
            }
            // Java string concatenation yields, for example, "HQ-Sales" from pname "HQ" and name
            // "Sales", and "null-Sales" when pname is null.
            holder.departName.setText(departments.get(position).pname + '-' + departments.get(position).depName);
            return convertView;
        }
    }

    /*
     * 复用convertView
     */
    static class ViewHolder {
        /**
         * Holds the single text view that is looked up once per inflated row.
         */
        TextView departName;
    }
}
