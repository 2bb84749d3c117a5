/*
 * Sex picker listing the two entries of statusArray in a ListView. Tapping an entry returns its
 * text as selectedSex with result code 3 and closes the screen. AddPersonActivity accepts it under
 * request code 3 and maps "男" to "1". The back button closes without a result.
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

/**
 * 添加性别
 */
public class AddSexActivity extends BaseActivity implements View.OnClickListener {
    private View mTitleLeftRl;
    
    private ListView mSexLv;
    
    private ImageView mPosListRightAdd;
    /**
     * List positions index this array directly, so position 0 returns "男" and position 1 returns
     * "女"; reordering it changes what each row returns.
     */
    private String[] statusArray = { "男","女"};
    private MSexListAdapter mSexListAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_mana);
        initView();
        setListener();
    }
    
    private void initView() {
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        
        TextView textView= (TextView) findViewById(R.id.tv_center_title);
        textView.setText("选择性别");
        
        //右部分布局
        findViewById(R.id.title_right_tv).setVisibility(View.GONE);
        
        //添加按钮隐藏
        mPosListRightAdd = (ImageView) findViewById(R.id.title_right_add);
        mPosListRightAdd.setVisibility(View.GONE);
        
        mSexLv = (ListView) findViewById(R.id.lv_departmana);
        mSexListAdapter = new MSexListAdapter();
        mSexLv.setAdapter(mSexListAdapter);
    }
    
    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mSexLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("selectedSex", statusArray[position]);
                // Result code 3 is the value AddPersonActivity pairs with request code 3; a
                // different code would make it drop the reply.
                setResult(3, intent);
                finish();
            }
        });
    }

    /**
     * Serves statusArray to the list, one row per entry. getItemId returns 0 for every row,
     * because the click handler uses the position, not the id.
     */
    class MSexListAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return statusArray.length;
        }
        
        @Override
        public Object getItem(int position) {
            return statusArray[position];
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row view is inflated only when the list offers none to recycle. The holder is
            // stored as its tag so that a recycled row skips the view lookups.
            if (convertView == null) {
                //把布局字节文件转化为View对象
                viewHolder = new ViewHolder();
                convertView = View.inflate(AddSexActivity.this, R.layout.item_departmana_lv, null);
                viewHolder.sexName = (TextView) convertView.findViewById(R.id.tv_departmana_departname);
                
                //将ViewHolder绑定到View上
                convertView.setTag(viewHolder);
                
                // Hides the divider under the last row, checked only when a row is first inflated.
                // With two entries, getCount() - 1 is 1, so the row at position 1 loses its line.
                if (position == getCount() - 1) {
                    convertView.findViewById(R.id.item_departmana_line).setVisibility(View.GONE);
                }
            } else {
                //取出ViewHolder对象
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The text is set on every call, for new and recycled rows alike.
            viewHolder.sexName.setText(statusArray[position]);
            
            return convertView;
        }
    }

    static class ViewHolder{
        TextView sexName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;
        }
    }
}
