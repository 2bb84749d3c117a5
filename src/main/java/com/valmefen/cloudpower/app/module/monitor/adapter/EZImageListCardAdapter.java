/*
 * Binds a list of monitor records to card rows, showing name, department, time and a picture
 * fetched by URL through the shared universal image loader. getView reuses rows through ViewHolder
 * tags and stores each row's position on its clickable views. mOnClickListener reads that position
 * back and forwards the click to the OnClickListener set by the caller. The adapter works directly
 * on the list given to the constructor, so item changes through either reference affect both.
 */
package com.valmefen.cloudpower.app.module.monitor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.cloudpower.app.bean.MonitorInfoBean;
import com.valmefen.cloudpower.app.module.monitor.activity.HowToOpenActivity;
import com.lingcloudpower.app.R;
import com.videogo.universalimageloader.core.DisplayImageOptions;
import com.videogo.universalimageloader.core.ImageLoader;
import com.videogo.universalimageloader.core.assist.FailReason;
import com.videogo.universalimageloader.core.assist.ImageScaleType;
import com.videogo.universalimageloader.core.listener.ImageLoadingListener;
import com.videogo.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class EZImageListCardAdapter extends BaseAdapter {

    private static final String TAG = "EZImageListCardAdapter";
    private Context mContext = null;
    private List<MonitorInfoBean.OssObjModel> mIconInfoList = null;
    private ExecutorService mExecutorService = null;
    public Map<String, MonitorInfoBean.OssObjModel> mExecuteItemMap = null;
    private OnClickListener mListener;

    private com.videogo.universalimageloader.core.ImageLoader mImageLoader;

    /**
     * Only an ImageView target with a non-null bitmap gets the picture and is made visible. A
     * failure is only logged, so the placeholder set in getView stays.
     */
    private final ImageLoadingListener mImgLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            LogUtil.errorLog(TAG, "onLoadingFailed: "+failReason.toString());

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        if (view != null && view instanceof ImageView && loadedImage != null){
            ImageView imgView = (ImageView)view;
            imgView.setImageBitmap(loadedImage);
            imgView.setVisibility(View.VISIBLE);
        }

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    };

    /**
     * The empty ArrayList is replaced at once by the caller's list, so the adapter keeps that same
     * list object rather than a copy.
     */
    public EZImageListCardAdapter(Context context, List<MonitorInfoBean.OssObjModel> result) {
        mContext = context;
        mIconInfoList = new ArrayList<MonitorInfoBean.OssObjModel>();
        mImageLoader = com.videogo.universalimageloader.core.ImageLoader.getInstance();
        mExecuteItemMap = new HashMap<String, MonitorInfoBean.OssObjModel>();
        mIconInfoList = result;
    }

    /**
     * The loader comes from getInstance, so this clears the memory cache shared with every other
     * user of the loader; disk cache is left as is.
     */
    public void clearImageCache() {
        mImageLoader.clearMemoryCache();
    }
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
    /**
     * The cast throws ClassCastException for anything that is not an OssObjModel, and a null list
     * from the constructor fails here too.
     */
    public void addItem(Object item) {
        mIconInfoList.add((MonitorInfoBean.OssObjModel) item);
    }

    /**
     * Matches by identity (==), so an equal but distinct object is not removed; callers must pass
     * the instance held in the list.
     */
    public void removeItem(Object item) {
        for (int i = 0; i < mIconInfoList.size(); ++i) {

            if (item == mIconInfoList.get(i)) {
                mIconInfoList.remove(i);
            }
        }
    }

    public void clearItem() {
        mIconInfoList.clear();
    }

    @Override
    public int getCount() {
        return mIconInfoList.size();
    }

    /**
     * Out-of-range positions give null instead of throwing, e.g. with 3 items both 3 and -1 return
     * null.
     */
    @Override
    public MonitorInfoBean.OssObjModel getItem(int position) {
        MonitorInfoBean.OssObjModel item = null;
        if (position >= 0 && getCount() > position) {
            item = mIconInfoList.get(position);
        }

        return item;
    }

    /**
     * The id is just the position, so ids shift whenever items are added or removed before a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        MonitorInfoBean.OssObjModel item = (MonitorInfoBean.OssObjModel)getItem(position);
        Log.e(TAG, "mIconInfoList.get(0)------------------------------->"+mIconInfoList.get(0));
        Log.e(TAG, "item" + position +"------------------------------->"+item);
        // A fresh row is inflated only when no recycled view is offered; otherwise the holder
        // stored in the tag avoids repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cameralist_small_item_card_two, null);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_stuff_name);
             viewHolder.mDep = (TextView) convertView.findViewById(R.id.tv_stuff_dep);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_stuff_time);
            viewHolder.mImage = (ImageView) convertView.findViewById(R.id.item_icon_area_iv);
            viewHolder.mDetail = (ImageView) convertView.findViewById(R.id.camera_detail_btn);
            viewHolder.mOpenMonitor = (TextView) convertView.findViewById(R.id.tv_howtoopen);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position tags must be reset on every bind, because a recycled row still carries the
        // position of the item it showed before, and the click handler reads these tags.
        viewHolder.mImage.setTag(position);
        viewHolder.mDetail.setTag(position);
        viewHolder.mImage.setOnClickListener(mOnClickListener);
        viewHolder.mDetail.setOnClickListener(mOnClickListener);
        viewHolder.mOpenMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, HowToOpenActivity.class));
            }
        });

        // The placeholder is set before loading, so a recycled row does not keep the previous
        // item's picture while the new one loads or when the URL is empty.
        viewHolder.mImage.setImageResource(R.drawable.my_cover);
        Log.e(TAG, "item instanceof OssObjModel  iconInfo的CL_USEUSERNAME为------------------------------->"+item.CL_USEUSERNAME);
        if (item != null) {

            viewHolder.mName.setText(item.CL_USEUSERNAME);
            viewHolder.mDep.setText(item.DEP_NAME);
            viewHolder.mTime.setText(item.dateTime);

            String url = item.url;
            Log.e(TAG, "item.url--------------------------------------->"+url);

            if (!TextUtils.isEmpty(url)) {
                // Default decoding options with ImageScaleType.NONE decode the image at full size
                // without subsampling; memory and disk caching let rows scrolled back into view
                // reuse the bitmap.
                BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        .decodingOptions(decodingOptions)
                        .imageScaleType(ImageScaleType.NONE)
                        .build();
                mImageLoader.displayImage(url, viewHolder.mImage,options,mImgLoadingListener);
            }
        }

        return convertView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Until setOnClickListener is called, taps on the picture and detail button do
            // nothing.
            if (mListener == null){
                return;
            }

            // The tag is the Integer set in getView; a view without that tag would fail to unbox
            // here.
            int position = (Integer)view.getTag();
            // Only the picture and the detail button are routed; any other view id falls through
            // silently.
            switch (view.getId()) {
                case R.id.item_icon_area_iv://直接点开直播
                    mListener.onPlayClick(EZImageListCardAdapter.this, view, position);
                    break;
                case R.id.camera_detail_btn://设备详情或配置页面
                    mListener.onDetailClick(EZImageListCardAdapter.this, view, position);
                    break;


            }
        }
    };

    /**
     * Receives the adapter, the clicked view and the row position, which matches the index used by
     * getItem.
     */
    public interface OnClickListener {
        public void onPlayClick(BaseAdapter adapter, View view, int position);

        public void onDetailClick(BaseAdapter adapter, View view, int position);

    }

    /**
     * Shuts the executor down only if it is not already shut down, then drops the reference, so
     * calling this again is harmless.
     */
    public void shutDownExecutorService() {
        if (mExecutorService != null) {
            if (!mExecutorService.isShutdown()) {
                mExecutorService.shutdown();
            }
            mExecutorService = null;
        }
    }

    /**
     * Holds a row's child views in the row tag so rebinding skips view lookups.
     */
    public static class ViewHolder {

        public ImageView mImage;
        public ImageView mStuffIcon;//头像
        public ImageView mDetail;
        public TextView mName;
        public TextView mDep;//部门
        public TextView mTime;//时间
        public TextView mOpenMonitor;//如何打开直播
    }


}
