/*
 * Stores and retrieves mail rows in the four mailbox tables, scoping every query to the account
 * held in MainActivity.emailAddress. add always writes flag 1, getAll, getDetail and get return
 * only flag-1 rows, and update can change the flag. Each method opens its own connection from the
 * helper and closes it before returning.
 */
package com.valmefen.cloudpower.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valmefen.cloudpower.app.bean.MailBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MailDao {
	private DBHelper dbHelper;
	
	public MailDao(Context context){
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * 由cursor的当前记录生成一封邮件
	 * @param cursor
	 * @return
	 */
	public MailBean getMail(Cursor cursor){
		// The cursor must already sit on a mail-table row; values are read by column position,
		// skipping index 9 (belong), so that column never reaches the bean.
		MailBean mail = new MailBean();
		mail.id = cursor.getInt(0);
		mail.mail_from = cursor.getString(1);
		mail.mail_time = cursor.getString(2);
		mail.mail_subject = cursor.getString(3);
		mail.mail_content = cursor.getString(4);
		mail.mail_file_address = cursor.getString(5);
		mail.uid = cursor.getString(6);
		mail.isread = cursor.getInt(7);
		mail.isfujian = cursor.getInt(8);
		mail.flag = cursor.getInt(10);
		mail.to=cursor.getString(11);
		mail.cc=cursor.getString(12);
		mail.bcc=cursor.getString(13);
		mail.plainContent=cursor.getString(14);
		
		return mail;
	}
	
	/**
	 * 添加
	 * @param table
	 * @param mail
	 */
	public void add(String table,MailBean mail) {
		// The bean's id is not written, because SQLite assigns _id. belong is taken from
		// MainActivity.emailAddress at call time, and flag is forced to 1 so the new row appears
		// in the flag-filtered reads.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mail_from",mail.mail_from);
		values.put("mail_time",mail.mail_time);
		values.put("mail_subject",mail.mail_subject);
		values.put("mail_content",mail.mail_content);
		values.put("mail_file_address",mail.mail_file_address);
		values.put("uid",mail.uid);
		values.put("isread",mail.isread);
		values.put("isfujian",mail.isfujian);
		values.put("belong",MainActivity.emailAddress);
		values.put("flag",1);
		values.put("mail_to",mail.to);
		values.put("cc",mail.cc);
		values.put("bcc",mail.bcc);
		values.put("plain_content",mail.plainContent);
		db.insert(table, null, values);
		db.close();
	}

	/**
	 * 获取所有 
	 * @param table
	 * @param pageNum 页码，不大于0时不分页
	 * @param pageSize 每页条数
	 * @return
	 */
	public List<MailBean> getAll(String table,int pageNum,int pageSize) {
		List<MailBean> mails = new ArrayList<MailBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer selectSql=new StringBuffer();
		// The table name is concatenated into the SQL, so it must be one of the four created
		// tables; mail_time is varchar, so the order is by text, not by date.
		selectSql.append("select * from ").append(table).append(" where flag = 1 and belong = ? order by mail_time desc ");
		if(pageNum>0){ //分页对象
			// Page numbers start at 1: pageNum 3 with pageSize 20 gives limit 20 offset 40, which
			// is rows 41 to 60.
			selectSql.append("limit ").append(pageSize).append(" offset ").append((pageNum-1)*pageSize) ;
		}
		
		Cursor cursor = db.rawQuery(selectSql.toString(), new String[]{String.valueOf(MainActivity.emailAddress)});
		while(cursor.moveToNext()){
			mails.add(getMail(cursor));
		}
		cursor.close();
		db.close();
			
		return mails;
	}

	public MailBean getDetail(String table, int id) {
		List<MailBean> datas = new ArrayList<MailBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer selectSql=new StringBuffer();
		selectSql.append("select * from ").append(table).append(" where flag = 1 and _id="+id+" and belong = ?");
		Cursor cursor = db.rawQuery(selectSql.toString(), new String[]{String.valueOf(MainActivity.emailAddress)});
		while(cursor.moveToNext()){
			datas.add(getMail(cursor));
		}
		cursor.close();
		db.close();
		// When no row matches, a fresh MailBean is returned instead of null, so callers receive
		// default fields rather than a missing value.
		return datas.size()>0?datas.get(0):new MailBean();
	}
	/**
	 * Reads only inbox, without the flag filter, and ends each uid with a space: uids a and b give
	 * "a b ", and no rows give an empty string.
	 */
	public String getUids() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectSql="select uid from inbox where belong = ?";
		Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(MainActivity.emailAddress)});
		String returnString="";
		while(cursor.moveToNext()){
			returnString+=cursor.getString(0)+" ";
		}
		cursor.close();
		db.close();
		return returnString;
	}

	/**
	 * Looks up by the mail's uid rather than _id, with the same empty-bean fallback as getDetail.
	 */
	public MailBean get(String table,String id) {
		List<MailBean> datas = new ArrayList<MailBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer selectSql=new StringBuffer();
		selectSql.append("select * from ").append(table).append(" where flag = 1 and  uid=? and belong = ?");
		Cursor cursor = db.rawQuery(selectSql.toString(), new String[]{String.valueOf(id), String.valueOf(MainActivity.emailAddress)});
		while(cursor.moveToNext()){
			datas.add(getMail(cursor));
		}
		cursor.close();
		db.close();
		return datas.size()>0?datas.get(0):new MailBean();
	}

	public void update(String table,MailBean mail) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values=new ContentValues();
		values.put("mail_from",mail.mail_from);
		values.put("mail_time",mail.mail_time);
		values.put("mail_subject",mail.mail_subject);
		values.put("mail_content",mail.mail_content);
		values.put("mail_file_address",mail.mail_file_address);
		values.put("isread",mail.isread);
		// The flag is taken from the bean, so any value but 1 hides the row from getAll, getDetail
		// and get without deleting it.
		values.put("flag",mail.flag);
		values.put("mail_to",mail.to);
		values.put("cc",mail.cc);
		values.put("bcc",mail.bcc);
		values.put("isfujian",mail.isfujian);
		values.put("plain_content",mail.plainContent);
		// Matches on _id alone, without the belong filter; uid and belong are left unchanged.
		db.update(table, values, "_id=?" , new String[]{mail.id+""});
		db.close();
	}

	public void deleteById(String table, int id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Removes the row outright, unlike a flag change in update.
		db.delete(table, "_id="+id, null);
		db.close();
	}
}
