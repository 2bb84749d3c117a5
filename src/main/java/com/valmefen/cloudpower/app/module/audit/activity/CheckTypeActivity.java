/*
 * Shows a fixed list of five leave types and returns the tapped one to its caller. The list reuses
 * the department management layout with the header's right-side controls hidden. A row tap puts
 * the type text in the selectedType extra, sets result code 1 and finishes, while the back area
 * finishes without a result.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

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

public class CheckTypeActivity extends BaseActivity implements View.OnClickListener {
	private View mTitleLeftRl;
	private TextView mPosLeftTv;
	private ImageView mPosListBack;
	private ListView mPositionLv;
	private MPositionListAdapter mPositionListAdapter;
	private ImageView mPosListRightAdd;
	/**
	 * Row position indexes this array directly, both for display and for the returned extra, so
	 * reordering it changes which text each row returns.
	 */
	private String[] statusArray = new String[]{"病假", "事假", "年假", "月假", "例假"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depart_mana);
		initView();
		setListener();
	}

	private void initView() {
		mTitleLeftRl = (View) findViewById(R.id.title_left_rl);
		TextView title = (TextView) findViewById(R.id.tv_center_title);
		title.setText("类型列表");
		View rightTV = findViewById(R.id.title_right_tv);
		rightTV.setVisibility(View.GONE);
		mPosListRightAdd = (ImageView) findViewById(R.id.title_right_add);
		mPosListRightAdd.setVisibility(View.GONE);
		mPositionLv = (ListView) findViewById(R.id.lv_departmana);
		mPositionListAdapter = new MPositionListAdapter();
		mPositionLv.setAdapter(mPositionListAdapter);
	}

	private void setListener() {
		mTitleLeftRl.setOnClickListener(this);
		mPositionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("selectedType", statusArray[position]);
				// The result code is 1, not RESULT_OK; AuditProQingjiaActivity's onActivityResult
				// reads selectedType only when the request code and result code are both 1.
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_rl:
				finish();
				break;
			default:
				break;
		}
	}

	class MPositionListAdapter extends BaseAdapter {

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
			// Ids are not used: every row reports 0, and clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is recycled, and the holder caches its
			// text view for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CheckTypeActivity.this, R.layout.item_departmana_lv, null);
				holder.positionName = (TextView) convertView.findViewById(R.id.tv_departmana_departname);
				convertView.setTag(holder);
				// The divider line is hidden on the last row when that row's view is inflated.
				if (position == getCount() - 1) {
					convertView.findViewById(R.id.item_departmana_line).setVisibility(View.GONE);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.positionName.setText(statusArray[position]);
			return convertView;
		}
	}

	/**
	 * Holds the row's text view so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView positionName;
	}
}
