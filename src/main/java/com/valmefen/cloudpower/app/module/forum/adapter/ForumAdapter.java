/*
 * Binds a list of Topics to item_forum rows. Each row shows the title, content, author, formatted
 * time, reply count and praise count, and sets the dianzan and shoucang icons from the topic's
 * flags. The author photo and attachment images load from the server base address through
 * BitmapUtils. The number of attachments decides which view shows them: iv_show for one, gv_image2
 * for two to four, gv_image3 for five or more. getView stores image URLs or Files lists in view
 * tags, and the click handlers read them back to open ViewPagerExampleActivity with the full URL
 * list and the tapped index. ImgAdapter supplies the cells for both grids.
 */
package com.valmefen.cloudpower.app.module.forum.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.FormBean.Files;
import com.valmefen.cloudpower.app.bean.FormBean.Topics;
import com.valmefen.cloudpower.app.module.audit.activity.ViewPagerExampleActivity;
import com.valmefen.cloudpower.app.module.forum.FormMainActivity;
import com.valmefen.cloudpower.app.utils.DateFormatUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ForumAdapter extends BaseAdapter implements View.OnClickListener {


    Context context;
    List<Topics> list;
    /**
     * Shared across getView calls and reassigned on every call, so outside getView it refers to
     * the holder of whichever row was bound last.
     */
    ViewHolder holder = null;

    /**
     * Caches a row's child views so a recycled row skips findViewById. dianzanDefault and
     * shoucangDefault keep the layout's own icons so an unflagged row can be reset after the
     * recycled row showed a flagged image.
     */
    class ViewHolder {
        public TextView tv_item_title;

        public TextView tv_item_con;

        public TextView tv_auther;

        public TextView tv_item_time;

        public TextView tv_item_pinglun;

        public TextView tv_item_dianzan;

        public GridView gv_image3;
        public GridView gv_image2;
        public ImageView iv_show;
        public RelativeLayout ll_img;
        public CircleImageView iv_pinglun_touxiang;
        public ImageView iv_form_label;
        public ImageView mIvPinglun;
        public ImageView mIvDianzan;
        public ImageView mIvShoucang;
        public Drawable dianzanDefault;
        public Drawable shoucangDefault;
    }

    /**
     * Caches the one image view of a grid cell built by ImgAdapter.
     */
    class ViewHolder1 {
        public ImageView iv_detial_img;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show after
     * notifyDataSetChanged.
     */
    public ForumAdapter(Context context, List<Topics> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * @param position
     * @return
     * @see android.widget.Adapter#getItem(int)
     */

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * @param position
     * @return
     * @see android.widget.Adapter#getItemId(int)
     */

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart and callers must go by position.
        return 0;
    }

    /**
     * Get a View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from an XML
     * layout file. When the View is inflated, the parent View (GridView,
     * ListView...) will apply layout parameters defined in the layout file and
     * you will not need to call
     * {@link LayoutInflater#inflate(int, ViewGroup, boolean)} with the
     * attachToRoot parameter set to True.
     *
     * @param position    The position of the item within the adapter's data set
     *                    of the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should
     *                    check that this view is non-null and of an appropriate type
     *                    before using. If it is not possible to convert this view to
     *                    display the correct data, this method can create a new view.
     *                    Heterogeneous lists can specify their number of view types, so
     *                    that this View is always of the right type (see
     *                    {@link #getViewTypeCount()} and {@link #getItemViewType(int)}).
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row to reuse. The row is inflated and its
        // views are looked up once. Otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            // Inflating with a null parent is what the class-level InflateParams suppression
            // covers.
            convertView = View.inflate(context, R.layout.item_forum, null);
            holder = new ViewHolder();

            holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
            holder.tv_item_con = (TextView) convertView.findViewById(R.id.tv_item_con);
            holder.tv_auther = (TextView) convertView.findViewById(R.id.tv_auther);
            holder.tv_item_time = (TextView) convertView.findViewById(R.id.tv_item_time);
            holder.tv_item_pinglun = (TextView) convertView.findViewById(R.id.tv_item_pinglun);
            holder.tv_item_dianzan = (TextView) convertView.findViewById(R.id.tv_item_dianzan);
            holder.gv_image3 = (GridView) convertView.findViewById(R.id.gv_image3);
            holder.gv_image2 = (GridView) convertView.findViewById(R.id.gv_image2);
            holder.iv_show = (ImageView) convertView.findViewById(R.id.iv_show);
            holder.ll_img = (RelativeLayout) convertView.findViewById(R.id.ll_img);
            holder.iv_form_label = (ImageView) convertView.findViewById(R.id.iv_form_label);
            holder.iv_pinglun_touxiang = (CircleImageView) convertView.findViewById(R.id.iv_pinglun_touxiang);
            holder.mIvPinglun = (ImageView) convertView.findViewById(R.id.iv_item_pinglun);
            holder.mIvDianzan = (ImageView) convertView.findViewById(R.id.iv_item_dianzan);
            holder.mIvShoucang = (ImageView) convertView.findViewById(R.id.iv_item_shoucang);
            // The default drawables are captured only on a freshly inflated view, before any
            // binding changes them. Capturing them on a recycled row could store the flagged image
            // as the default.
            holder.dianzanDefault = holder.mIvDianzan.getDrawable();
            holder.shoucangDefault = holder.mIvShoucang.getDrawable();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Topics topic = list.get(position);
        holder.tv_item_title.setText(topic.title);
        holder.tv_item_con.setText(topic.content);
        holder.tv_auther.setText(topic.author);
        holder.tv_item_time.setText(DateFormatUtil.getDate(topic.createTime));
        holder.tv_item_pinglun.setText(topic.replyCount + "");
        holder.tv_item_dianzan.setText(topic.praise + "");
        // A praiseFlag of 1 shows yidianzan, and any other value restores the captured default.
        // Both branches are needed because a recycled row keeps whatever image it showed last. The
        // same holds for collectFlag below.
        if (topic.praiseFlag == 1) {
            holder.mIvDianzan.setImageResource(R.drawable.yidianzan);
        } else {
            holder.mIvDianzan.setImageDrawable(holder.dianzanDefault);
        }
        if (topic.collectFlag == 1) {
            holder.mIvShoucang.setImageResource(R.drawable.yishoucang);
        } else {
            holder.mIvShoucang.setImageDrawable(holder.shoucangDefault);
        }

        // The avatar URL is the server base address joined with topic.photo.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.display(holder.iv_pinglun_touxiang, "http://www.forum-server.example/" + topic.photo);
        Log.e("TAG", " StringUrl.baseUrl + topic.photo=" + "http://www.forum-server.example/" + topic.photo);
        // With no files, the whole image area is hidden. topic.files must not be null, since
        // size() is called on it directly.
        if (topic.files.size() == 0) {
            holder.ll_img.setVisibility(View.GONE);
        } else {
            holder.ll_img.setVisibility(View.VISIBLE);
            BitmapUtils bitmaps = new BitmapUtils(context);
            // Example: one file shows iv_show and stores the full URL in its tag for onClick to
            // read. Three files go to gv_image2, and five go to gv_image3. Every branch hides the
            // other two views because a recycled row may have shown them.
            if (topic.files.size() == 1) {
                bitmaps.display(holder.iv_show, "http://www.forum-server.example/" + topic.files.get(0).url);
                holder.iv_show.setTag("http://www.forum-server.example/" + topic.files.get(0).url);
                holder.gv_image2.setVisibility(View.GONE);
                holder.gv_image3.setVisibility(View.GONE);
                holder.iv_show.setVisibility(View.VISIBLE);
            } else if (topic.files.size() == 2 || topic.files.size() == 4 || topic
                    .files.size() == 3) {
                // The grid's tag holds the Files list so the item click listener can rebuild the
                // URLs from the list the grid currently shows.
                holder.gv_image2.setAdapter(new ImgAdapter(topic.files));
                holder.gv_image2.setTag(topic.files);
                holder.gv_image3.setVisibility(View.GONE);
                holder.iv_show.setVisibility(View.GONE);
                holder.gv_image2.setVisibility(View.VISIBLE);
            } else {
                holder.gv_image3.setAdapter(new ImgAdapter(topic.files));
                holder.gv_image3.setTag(topic.files);
                holder.gv_image2.setVisibility(View.GONE);
                holder.iv_show.setVisibility(View.GONE);
                holder.gv_image3.setVisibility(View.VISIBLE);
            }
        }

        // Only four module values set a label drawable. A null or other value leaves iv_form_label
        // as it was.
        if (topic.module != null) {

            switch (topic.module) {

                case "建议":
                    holder.iv_form_label.setImageResource(R.drawable.suggest);
                    break;
                case "讨论":
                    holder.iv_form_label.setImageResource(R.drawable.discuss);
                    break;
                case "疑问":
                    holder.iv_form_label.setImageResource(R.drawable.doubt);
                    break;
                case "分享":
                    holder.iv_form_label.setImageResource(R.drawable.share);
                    break;
            }

        }
        // The adapter itself handles taps on iv_show, reading the URL from the tag set above.
        holder.iv_show.setOnClickListener(this);

        // The listener reads the files from the grid's tag, not from the captured topic. A
        // recycled grid therefore opens the list of the topic it was bound to last.
        holder.gv_image2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            List<String> list;

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every Files url becomes a full URL, and the tapped cell position becomes
                // currentPos. For example, tapping the third of four cells sends four URLs with
                // currentPos 2.
                List<Files> ls = (List<Files>) parent.getTag();
                list = new ArrayList<String>();
                for (int i = 0; i < ls.size(); i++) {
                    list.add("http://www.forum-server.example/" + ls.get(i).url);
                }
                Intent intent = new Intent(context, ViewPagerExampleActivity.class);
                intent.putExtra("imgUrlsList", (Serializable) list);
                intent.putExtra("currentPos", position);
                context.startActivity(intent);
            }
        });
        // Same flow as the gv_image2 listener, for grids of five or more images.
        holder.gv_image3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            List<String> list;

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Files> ls = (List<Files>) parent.getTag();
                list = new ArrayList<String>();
                for (int i = 0; i < ls.size(); i++) {
                    list.add("http://www.forum-server.example/" + ls.get(i).url);
                }
                Bundle bundle = new Bundle();
                Intent intent = new Intent(context, ViewPagerExampleActivity.class);
                intent.putExtra("imgUrlsList", (Serializable) list);
                intent.putExtra("currentPos", position);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag on iv_show is the full URL string stored in getView. It is wrapped in a
        // one-element list opened at index 0.
        String ImgUrl = (String) v.getTag();
        List<String> list = new ArrayList<String>();
        list.add(ImgUrl);
        switch (v.getId()) {
            case R.id.iv_show:
                Intent intent = new Intent(context, ViewPagerExampleActivity.class);
                intent.putExtra("imgUrlsList", (Serializable) list);
                intent.putExtra("currentPos", 0);
                Log.e("TAG", "StringUrl.baseUrl+list.get(position).photo=" + ImgUrl);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Gives one grid cell per Files entry, showing the image at the base address joined with its
     * url. The given list replaces the empty list set by the field initializer.
     */
    class ImgAdapter extends BaseAdapter {

        private List<Files> list = new ArrayList<Files>();

        public ImgAdapter(List<Files> list) {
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
            return 0;
        }

        @SuppressLint("ViewHolder")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 holder;
            // Inflates a cell only when there is no recycled view, and otherwise reuses the holder
            // from the tag.
            if (convertView == null) {
                holder = new ViewHolder1();
                convertView = View.inflate(context, R.layout.item_forum_imag, null);
                holder.iv_detial_img = (ImageView) convertView.findViewById(R.id.iv_detial_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            bitmapUtils.display(holder.iv_detial_img, "http://www.forum-server.example/" + list.get(position).url);
            return convertView;
        }
    }
}
