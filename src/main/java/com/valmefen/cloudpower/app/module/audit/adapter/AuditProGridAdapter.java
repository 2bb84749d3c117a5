/*
 * Grid adapter for approval form types. Each item is a map whose "image" entry is a drawable
 * resource id and whose "text" entry is its label. Each row view is inflated once and then reused.
 */
package com.valmefen.cloudpower.app.module.audit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lingcloudpower.app.R;

import java.util.List;
import java.util.Map;

/**
 * 发起审批的表单格子：图标（"image"）和名称（"text"）
 */
public class AuditProGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, Object>> list;

    /**
     * The list is kept by reference, so changes made to it appear after notifyDataSetChanged.
     */
    public AuditProGridAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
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
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; the image and text are set on every call, so a
        // reused row never shows the old item. A missing "image" value fails when cast to Integer
        // and unboxed.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_audit_process, null);
        }
        ((ImageView) convertView.findViewById(R.id.iv_audit_process_item)).setImageResource((Integer) list.get(position).get("image"));
        ((TextView) convertView.findViewById(R.id.tv_audit_process_item)).setText((String) list.get(position).get("text"));
        return convertView;
    }
}
