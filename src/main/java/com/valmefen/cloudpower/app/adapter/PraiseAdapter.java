/*
 * Feeds a ListView with one row per praise user. The adapter keeps a single list reference that
 * getCount, getItem and getView all read, and updateListView swaps that reference and calls
 * notifyDataSetChanged so the list asks again for counts and rows. getView inflates item_praise
 * only when no recycled row is offered and caches its six child views in a ViewHolder stored as
 * the view tag. On every call it fills those views from the user at that position and loads the
 * avatar through BitmapUtils.
 */
package com.valmefen.cloudpower.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.PraiseBean;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.util.List;

public class PraiseAdapter extends BaseAdapter {
    /**
     * The list is shared by all adapter methods and is replaced, never copied, by updateListView,
     * so it is the caller's list object that is read.
     */
    List<PraiseBean.User> list;
    Context context;

    public PraiseAdapter(Context context, List<PraiseBean.User> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Passing null here makes the next getCount throw a NullPointerException, because getCount
     * calls size() on the field directly.
     */
    public void updateListView(List<PraiseBean.User> filterDateList) {
        this.list = filterDateList;
        this.notifyDataSetChanged();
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so the layout is inflated and each
        // child looked up once; a reused row already carries its holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_praise, null);
            holder = new ViewHolder();
            holder.iv_pinglun_touxiang=(CircleImageView) convertView.findViewById(R.id.iv_pinglun_touxiang);
            holder.tv_praise_name=(TextView)convertView.findViewById(R.id.tv_praise_name);
            holder.tv_praise_gender=(TextView)convertView.findViewById(R.id.tv_praise_gender);
            holder.tv_praise_zan_count=(TextView)convertView.findViewById(R.id.tv_praise_zan_count);
            holder.tv_praise_cai_count=(TextView)convertView.findViewById(R.id.tv_praise_cai_count);
            holder.tv_praise_number=(TextView)convertView.findViewById(R.id.tv_praise_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All five texts and the image are set on every call, because a recycled row still shows
        // the previous user's values until overwritten.
        PraiseBean.User user = list.get(position);

        BitmapUtils bitmapUtils = new BitmapUtils(context);
        // Every "_s" in user.photo is removed before the path is appended to the server base, e.g.
        // "p/a_s.jpg" becomes "p/a.jpg"; replaceAll treats "_s" as a regex, but it has no special
        // characters and so matches literally.
        bitmapUtils.display(holder.iv_pinglun_touxiang,
                "http://www.appserver.example/" + user.photo.replaceAll("_s", ""));
        holder.tv_praise_name.setText(user.name);
        holder.tv_praise_gender.setText(user.gender);
        holder.tv_praise_zan_count.setText(user.praiseNum);
        holder.tv_praise_cai_count.setText(user.noNum);
        holder.tv_praise_number.setText(user.empNum);

        return convertView;
    }

    static class ViewHolder {

        public CircleImageView iv_pinglun_touxiang;
        private TextView tv_praise_name;
        private TextView tv_praise_gender;
        private TextView tv_praise_zan_count;
        private TextView tv_praise_cai_count;
        private TextView tv_praise_number;
    }

}
