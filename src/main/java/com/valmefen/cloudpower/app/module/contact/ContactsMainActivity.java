/*
 * Loads the company's address book on create, sorts it by the pinyin of each name and lists the
 * entries that match the search box. contacts holds the full sorted list, and shown holds the
 * filtered view that the adapter and click handler index into. filter rebuilds shown from
 * contacts, and it is the only thing that fills shown. A successful load also publishes a static
 * email-to-photo map for other screens.
 */
package com.valmefen.cloudpower.app.module.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.ContactResp;
import com.valmefen.cloudpower.app.bean.SortModel;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.CharacterParser;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyStrReq;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公司通讯录：按姓名拼音排序，可按姓名或拼音搜索，点一个人看详情
 */
public class ContactsMainActivity extends BaseActivity {

    /**
     * 邮箱地址到头像路径，邮件列表用它显示发件人头像
     */
    public static Map<String, String> map;

    private final CharacterParser characterParser = new CharacterParser();
    /**
     * Full list from the last successful load, kept sorted, and replaced only inside the response
     * listener.
     */
    private final List<SortModel> contacts = new ArrayList<SortModel>();
    /**
     * Subset of contacts matching the current search text, in the same order; list positions index
     * this list, not contacts.
     */
    private final List<SortModel> shown = new ArrayList<SortModel>();
    private ContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_main);
        ((TextView) findViewById(R.id.title_return_tv)).setText(R.string.first_page);
        ((TextView) findViewById(R.id.title_center_tv)).setText("通讯录");
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.lv_contacts);
        adapter = new ContactAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ContactsMainActivity.this, ContactInfoActivity.class);
                Bundle bundle = new Bundle();
                // Uses shown because the list displays the filtered subset. Row 3 on screen is
                // shown.get(3) even when that person is tenth in contacts.
                bundle.putSerializable("CONTACT", shown.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ((EditText) findViewById(R.id.et_contact_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, against whatever contacts have loaded so far.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        getContacts();
    }

    private void getContacts() {
        // Uses the company id that MainActivity stored at login.
        String url = "http://www.cloud-office.example/api/address/getAddresses?cid=" + MainActivity.clFrCompanyid;
        VolleyUtil.getRequestQueue(this).add(new VolleyStrReq(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ContactResp resp = new Gson().fromJson(response, ContactResp.class);
                // On a non-success code the previous list and map are left as they were.
                if (!"000000".equals(resp.respCode)) {
                    ToastUtils.showShort(ContactsMainActivity.this, resp.msg);
                    return;
                }
                contacts.clear();
                contacts.addAll(resp.addresses);
                // Names are compared by their pinyin spelling from getSelling rather than by
                // character code.
                Collections.sort(contacts, new Comparator<SortModel>() {
                    @Override
                    public int compare(SortModel a, SortModel b) {
                        return characterParser.getSelling(a.getName()).compareTo(characterParser.getSelling(b.getName()));
                    }
                });
                // A fresh map replaces the old one. Contacts without email are skipped, and for a
                // duplicate email the later contact in sorted order wins.
                Map<String, String> photos = new HashMap<String, String>();
                for (SortModel contact : contacts) {
                    if (contact.email != null) {
                        photos.put(contact.email, contact.photo);
                    }
                }
                map = photos;
                // Reapplies any text typed while the request was in flight, so the new list
                // matches the search box.
                filter(((EditText) findViewById(R.id.et_contact_search)).getText().toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(ContactsMainActivity.this, "网络连接异常");
            }
        }));
    }

    /**
     * 只显示姓名含有该文字或拼音以它开头的人
     */
    private void filter(String text) {
        // Lowercasing the key lets Latin letters in names match either case. An empty key matches
        // every name, since every string contains and starts with the empty string.
        String key = text.toLowerCase();
        shown.clear();
        for (SortModel contact : contacts) {
            String name = contact.getName();
            // A name matches if it contains the key or its pinyin spelling begins with it; a key
            // found only in the middle of the pinyin matches nothing.
            if (name.toLowerCase().contains(key) || characterParser.getSelling(name).startsWith(key)) {
                shown.add(contact);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows arrive with old content, so every field below is set again on each
            // call.
            if (convertView == null) {
                convertView = View.inflate(ContactsMainActivity.this, R.layout.item_contact, null);
            }
            SortModel contact = shown.get(position);
            ((TextView) convertView.findViewById(R.id.tv_contact_item_name)).setText(contact.getName());
            ((TextView) convertView.findViewById(R.id.tv_contact_item_dept)).setText(contact.deptName);
            // Removes every occurrence of _s from the photo path before loading it, so a path like
            // a_s.jpg loads a.jpg.
            new BitmapUtils(ContactsMainActivity.this).display(convertView.findViewById(R.id.iv_contact_item_photo),
                    "http://www.cloud-office.example/" + contact.photo.replaceAll("_s", ""));
            return convertView;
        }
    }
}
