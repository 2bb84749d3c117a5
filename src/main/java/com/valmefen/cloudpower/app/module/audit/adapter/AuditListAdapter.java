/*
 * Adapts a list of approval applications to ListView rows, each showing an icon picked by the
 * entry's type, a title, a status label and a short date. getView inflates the row layout once,
 * stores its four child views in a ViewHolder tag, and reuses them when the list recycles the row,
 * so recycled rows only rebind data.
 */
package com.valmefen.cloudpower.app.module.audit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.cloudpower.app.baseclass.MyApplication;
import com.valmefen.cloudpower.app.bean.AuditApplysBean;
import com.lingcloudpower.app.R;

import java.util.ArrayList;

/**
 * 审批列表的适配器
 */
public class AuditListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference and not copied, so changes to the caller's list show after
     * notifyDataSetChanged.
     */
    private ArrayList<AuditApplysBean.ApplysEntity> mList;

    public AuditListAdapter(ArrayList<AuditApplysBean.ApplysEntity> mList) {
        this.mList = mList;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(MyApplication.getContextObject()).inflate(R.layout.item_audit_mine_daiban_done, null);
            holder.mIcon = (ImageView) view.findViewById(R.id.iv_audit_mine_icon);
            holder.mTv1 = (TextView) view.findViewById(R.id.tv_item_audit_mine_title);
            holder.mTv2 = (TextView) view.findViewById(R.id.tv_item_audit_mine_state);
            holder.mTvTime = (TextView) view.findViewById(R.id.tv_audit_detail_item_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null entry leaves the row's views as they were inflated or last bound.
        if (mList.get(i) != null) {
            // Type codes 1, 2, 690, 691 and 3 each select their own process icon; any other code
            // falls back to the default head icon.
            if (mList.get(i).type == 1) {
                holder.mIcon.setImageResource(R.drawable.audit_process_qingjia);
            } else if (mList.get(i).type == 2) {
                holder.mIcon.setImageResource(R.drawable.audit_process_evection);
            } else if(mList.get(i).type == 690) {
                holder.mIcon.setImageResource(R.drawable.audit_process_overtime);
            } else if(mList.get(i).type == 691) {
                holder.mIcon.setImageResource(R.drawable.audit_process_goods);
            } else if(mList.get(i).type == 3) {
                holder.mIcon.setImageResource(R.drawable.audit_process_baoxiao);
            } else {
                holder.mIcon.setImageResource(R.drawable.default_headicon1);
            }
            holder.mTv1.setText(mList.get(i).username + "的" + mList.get(i).typeName);
            // Only status codes 11 to 15 set a label; any other code leaves the label text
            // unchanged.
            if (mList.get(i).status == 11) {
                holder.mTv2.setText("待审批");
            } else if (mList.get(i).status == 12) {
                holder.mTv2.setText("审批未完成(初审过)");
            } else if (mList.get(i).status == 13) {
                holder.mTv2.setText("审批完成(初审不过)");
            } else if (mList.get(i).status == 14) {
                holder.mTv2.setText("审批完成(终审过)");
            } else if (mList.get(i).status == 15) {
                holder.mTv2.setText("审批完成(终审不过)");
            }
            // Keeps characters at indexes 5 to 9, so a string shaped like yyyy-MM-dd HH:mm yields
            // MM-dd; a string shorter than ten characters throws StringIndexOutOfBoundsException.
            holder.mTvTime.setText(mList.get(i).applyDate.substring(5, 10));
        }
        return view;
    }
    static class ViewHolder{
        ImageView mIcon;
        TextView mTv1;
        TextView mTv2;
        TextView mTvTime;
    }
}
