/*
 * Lists the entries directly inside a folder named after the app package on external storage. The
 * user can tap a row to open the file, or swipe it to delete the file after a confirmation.
 * initData loads the folder and wires the back controls, relying on the views that initView has
 * already looked up. getLocalFile fills fileList, and showView binds a new adapter over it or
 * shows the empty-folder message. After a delete, fileList is rebuilt and rebound so that row
 * positions match the data again.
 */
package com.valmefen.cloudpower.app.module.clouddisk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.utils.AndroidFileUtil;
import com.valmefen.cloudpower.app.utils.GetFileSize;
import com.valmefen.cloudpower.app.view.SwipeLinearLayout;
import com.lingcloudpower.app.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 云盘本地文件页面
 *
 */
public class LocalFilePager extends BasePager implements View.OnClickListener {
    private TextView title_return_tv, title_center_tv,select_more;
    private View view;
    private ImageView title_left_rl_back;
    private ListView lv_clouddisk;
    private LocalFileAdapter localFileAdapter;
    /**
     * Receives each row's swipe layout once, when the row is first inflated, so onDirectionJudged
     * can reach every row view that exists.
     */
    List<SwipeLinearLayout> swipeLinearLayouts = new ArrayList<>();
    /**
     * Null when the folder cannot be listed, for example when it does not exist; empty when it has
     * no entries.
     */
    private List<File> fileList;  // 应用目录下的文件
    private RelativeLayout emptyFolder;
    private TextView emptyFolderText;
    private LinearLayout ll_search;
    private ImageView iv_sou_del;

    public LocalFilePager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.comclouddisk_module, null);
        title_return_tv = (TextView) view.findViewById(R.id.title_return_tv);
        title_return_tv.setVisibility(View.VISIBLE);
        title_return_tv.setText(context.getResources().getString(
                R.string.first_page));
        title_center_tv = (TextView) view.findViewById(R.id.title_center_tv);
        title_center_tv.setText("本地文件");
        iv_sou_del = (ImageView) view.findViewById(R.id.iv_sou_del);
        iv_sou_del.setVisibility(View.GONE);
        select_more = (TextView) view.findViewById(R.id.select_more);
        select_more.setVisibility(View.GONE);
        ll_search= (LinearLayout) view.findViewById(R.id.ll_search);
        ll_search.setVisibility(View.GONE);
        lv_clouddisk = (ListView) view.findViewById(R.id.lv_clouddisk);
        title_left_rl_back = (ImageView) view
                .findViewById(R.id.title_left_rl_back);
        emptyFolder = (RelativeLayout)view.findViewById(R.id.rl_emptyfolder_default);
        emptyFolderText= (TextView) view.findViewById(R.id.emptyfolder_text);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        getLocalFile();
        title_left_rl_back.setOnClickListener(this);
        title_return_tv.setOnClickListener(this);

    }
    /**
     * A null list shows the message without touching the list's adapter; an empty list shows the
     * message and still binds an empty adapter.
     */
    private void showView() {
        if (fileList != null) {
            if (fileList.size() == 0) {
                emptyFolder.setVisibility(View.VISIBLE);
                emptyFolderText.setText("没有本地文件");
            }else {
                emptyFolder.setVisibility(View.GONE);
            }
            localFileAdapter = new LocalFileAdapter(fileList);
            lv_clouddisk.setAdapter(localFileAdapter);
        } else {
            emptyFolder.setVisibility(View.VISIBLE);
            emptyFolderText.setText("没有本地文件");
        }
    }
    private void getLocalFile(){
        File sdcardDir =Environment.getExternalStorageDirectory();
        String pName = context.getApplicationContext().getPackageName();
        // 目录不存在时listFiles()返回null
        File[] localFiles = new File(sdcardDir+File.separator+ pName+ File.separator).listFiles();
        // Arrays.asList returns a fixed-size list, which is why the delete handler builds a new
        // list instead of removing from this one.
        fileList = localFiles == null ? null : Arrays.asList(localFiles);
        showView();
    }



    /**
     * Both back controls finish the host, so context must be a CloudDiskMainActivity or the cast
     * throws ClassCastException.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl_back:
                ((CloudDiskMainActivity) context).finish();
                break;
            case R.id.title_return_tv:
                ((CloudDiskMainActivity) context).finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only ever built over a non-null list: showView checks for null, and the delete handler
     * always passes a new list.
     */
    class LocalFileAdapter extends BaseAdapter implements SwipeLinearLayout.OnSwipeListener {
        private List<File> files;

        public LocalFileAdapter(List<File> files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_clouddisk,
                        null);
                holder = new ViewHolder(convertView);
                swipeLinearLayouts.add(holder.swipeLinearLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row may still be scrolled open from an earlier swipe, so it is reset
            // before reuse.
            holder.swipeLinearLayout.scrollTo(0, 0);
            final ViewHolder finalHolder = holder;
            holder.item_menu.setTag(position);
            holder.item_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除单个文件
                    new AlertDialog.Builder(context).setTitle("提示")
                            .setMessage("确认要删除该文件吗？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row at position is deleted from disk and, once the
                                    // delete succeeds, dropped from the list. The list and adapter are then rebuilt so the
                                    // indexes match again.
                                    List<File> files = new ArrayList<>();
                                    // Copies every entry except the chosen one, which is kept only
                                    // if the delete fails. With [a, b, c] and position 1, a
                                    // successful delete leaves [a, c]. If delete returns false, as
                                    // File.delete does for a non-empty folder, the list stays [a,
                                    // b, c].
                                    int len = fileList.size();
                                    for (int i = 0; i < len; i++) {
                                        File file = fileList.get(i);
                                        if (i == position) {
                                            if (!file.delete()) {
                                                files.add(file);
                                            }
                                        } else {
                                            files.add(file);
                                        }
                                    }
                                    // The adapter is rebuilt immediately, so positions captured by
                                    // rows bound later refer to this new list.
                                    fileList = files;
                                    localFileAdapter = new LocalFileAdapter(fileList);
                                    lv_clouddisk.setAdapter(localFileAdapter);
                                    // Updates the empty-folder state; deleting the only file
                                    // leaves size 0 and shows the message.
                                    showView();
                                }
                            }).setNegativeButton("取消", null).show();
                    // Closes this row's swipe menu as the dialog opens, using the same call that
                    // closes other rows in onDirectionJudged.
                    finalHolder.swipeLinearLayout.scrollAuto(1);
                }
            });
            // A final copy is needed for the anonymous listener; it indexes fileList, which is the
            // list this adapter was built over.
            final int pos=position;
            holder.item_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(AndroidFileUtil.openFile(fileList.get(pos).getPath()));
                }
            });
            holder.tv_name.setText(files.get(position).getName());
            holder.tv_down_size.setText(GetFileSize.getFileSize(files.get(position).length()));
            Date date =new Date(files.get(position).lastModified());
            // Characters 5..7 of the formatted time are the month and 8..10 the day, so
            // "2024-03-07 10:15:00" becomes "时间：03月07日". The view is hidden on the next line.
            SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time =sdf.format(date);
            holder.tv_time.setText("时间："+time.substring(5,7)+"月"+time.substring(8,10)+"日");
            holder.tv_time.setVisibility(View.GONE);
            String key= files.get(position).getName();
            String path= files.get(position).getPath();
            // Takes the text after the last dot. For a name with no dot, lastIndexOf returns -1,
            // so the whole name is used: "README" stays "README" and falls to the default icon.
            // The match is case-sensitive, so "PDF" also gets the default.
            String suffix = key.substring(key.lastIndexOf(".")+1);
            // Folders get the folder icon whatever their name ends with.
            if (files.get(position).isDirectory()) {
                holder.iv_label.setImageResource(R.drawable.folder);
            } else {
                switch (suffix) {
                    case "xls":
                    case "xlsx":
                        holder.iv_label.setImageResource(R.drawable.xls);
                        break;
                    case "pptx":
                    case "ppt":
                        holder.iv_label.setImageResource(R.drawable.ppt);
                        break;
                    case "docx":
                    case "doc":
                        holder.iv_label.setImageResource(R.drawable.word);
                        break;
                    case "pdf":
                        holder.iv_label.setImageResource(R.drawable.pdf);
                        break;
                    case "exe":
                        holder.iv_label.setImageResource(R.drawable.exe);
                        break;
                    case "xml":
                        holder.iv_label.setImageResource(R.drawable.xml);
                        break;
                    case "txt":
                        holder.iv_label.setImageResource(R.drawable.txt);
                        break;
                    case "psd":
                        holder.iv_label.setImageResource(R.drawable.psd);
                        break;
                    case "jpeg":
                    case "bmp":
                    case "gif":
                    case "jpg":
                    case "png":
                        // Image files show their own picture as the icon, loaded from the file
                        // path.
                        new BitmapUtils(context).display(holder.iv_label,path);
                        break;
                    default:
                        holder.iv_label.setImageResource(R.drawable.no_picture);
                        break;
                }
            }

            return convertView;
        }

        @Override
        public void onDirectionJudged(SwipeLinearLayout thisSll, boolean isHorizontal) {
            if (!isHorizontal) {
                for (SwipeLinearLayout sll : swipeLinearLayouts) {
                    if (sll != null) {
                        sll.scrollAuto(1);
                    }
                }
            } else {
                for (SwipeLinearLayout sll : swipeLinearLayouts) {
                    if (sll != null && !sll.equals(thisSll)) {
                        sll.scrollAuto(1);
                    }
                }
            }
        }

        class ViewHolder {
            SwipeLinearLayout swipeLinearLayout;
            ImageView iv_label;
            TextView tv_name, tv_time, tv_down_size;
            TextView item_menu;
            RelativeLayout rl_down;
            LinearLayout item_content;
            /**
             * Local rows never download, so the download area is hidden, and each row reports its
             * swipes to the enclosing adapter.
             */
            private ViewHolder(View v) {
                swipeLinearLayout = (SwipeLinearLayout) v.findViewById(R.id.sll_disklocal);
                iv_label = (ImageView) v.findViewById(R.id.iv_file_label);
                tv_name = (TextView) v.findViewById(R.id.tv_file_name);
                tv_down_size = (TextView) v.findViewById(R.id.tv_file_size);
                tv_time = (TextView) v.findViewById(R.id.tv_upLoad_time);
                rl_down= (RelativeLayout) v.findViewById(R.id.rl_down);
                rl_down.setVisibility(View.GONE);
                item_menu = (TextView) v.findViewById(R.id.item_delete);
                item_content= (LinearLayout) v.findViewById(R.id.item_content_cloud);
                swipeLinearLayout.setOnSwipeListener(LocalFileAdapter.this);

            }
        }
    }
}
