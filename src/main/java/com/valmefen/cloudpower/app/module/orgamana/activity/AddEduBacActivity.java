/*
 * Shows a fixed list of six education levels in a ListView. It reuses the department-list layout
 * and hides the title bar's right-side text and add icon. Tapping a row returns that level's text
 * under "selectedEduBac" with result code 2 and closes the screen. The adapter and the click
 * handler index the same array, so a row's position maps straight to the string that is returned.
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

import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.lingcloudpower.app.R;

public class AddEduBacActivity extends BaseActivity implements View.OnClickListener {

    private View mTitleLeftRl;
    private ImageView mEduBacListBack;
    private ListView mEduBacLv;
    private TextView mEduBacLeftTv;
    private ImageView mEduBacListRightAdd;
    private MEduBacListAdapter mEduBacListAdapter;
    /**
     * The array order sets both the row order and the value returned for each position.
     */
    private String[] eduBacArray={"初中","高中","专科","本科","硕士","博士"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the department-management layout, which is why the list is looked up by the id
        // lv_departmana.
        setContentView(R.layout.activity_depart_mana);

        initView();
        setListener();
    }

    private void initView() {
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        TextView mCenterTitle = (TextView) findViewById(R.id.tv_center_title);
        mCenterTitle.setText("学历列表");
        TextView mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        mTitleRightTv.setVisibility(View.GONE);
        mEduBacListRightAdd = (ImageView) findViewById(R.id.title_right_add);
        mEduBacListRightAdd.setVisibility(View.GONE);
        mEduBacLv = (ListView) findViewById(R.id.lv_departmana);
        mEduBacListAdapter = new MEduBacListAdapter();
        mEduBacLv.setAdapter(mEduBacListAdapter);
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mEduBacLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("selectedEduBac", eduBacArray[position]);
                // The caller must test for result code 2, not RESULT_OK, to receive the chosen
                // level.
                setResult(2,intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_rl:
                //返回
                finish();
                break;
        }
    }

    /**
     * Caches the row's TextView in the view's tag, so recycled rows skip findViewById for the
     * name.
     */
    static class ViewHolder{
        TextView eduBacName;
    }
    class MEduBacListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return eduBacArray.length;
        }

        @Override
        public Object getItem(int position) {
            return eduBacArray[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            if (convertView==null){
                holder=new ViewHolder();
                convertView=View.inflate(AddEduBacActivity.this,R.layout.item_departmana_lv,
                        null);
                holder.eduBacName = (TextView) convertView.findViewById(R.id.tv_departmana_departname);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            //最后一个item隐藏分割线
            if(position==getCount()-1){
                convertView.findViewById(R.id.item_departmana_line).setVisibility(View.GONE);
            }else{
                convertView.findViewById(R.id.item_departmana_line).setVisibility(View.VISIBLE);
            }
            holder.eduBacName.setText(eduBacArray[position]);
            return convertView;
        }
    }
}
