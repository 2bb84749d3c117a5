/*
 * Creates the local mail database with four tables of identical columns for inbox, sent, drafts
 * and deleted mail, which MailDao reads and writes by table name.
 */
package com.valmefen.cloudpower.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{

	public DBHelper(Context context) {
		// Opens or creates the file mailbox.db at schema version 1, using the default cursor
		// factory.
		super(context,"mailbox.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is relied on: MailDao.getMail reads columns by position, so inserting or
		// reordering a column here shifts every index it uses.
		db.execSQL("create table inbox(_id integer primary key autoincrement,mail_from varchar,mail_time varchar,mail_subject varchar,mail_content varchar,mail_file_address varchar,uid varchar,isread integer,isfujian integer,belong varchar,flag integer,mail_to varchar,cc varchar,bcc varchar,plain_content varchar)");
		// The same column list is repeated for every table, so a schema change must be made in all
		// four.
		db.execSQL("create table sendedbox(_id integer primary key autoincrement,mail_from varchar,mail_time varchar,mail_subject varchar,mail_content varchar,mail_file_address varchar,uid varchar,isread integer,isfujian integer,belong varchar,flag integer,mail_to varchar,cc varchar,bcc varchar,plain_content varchar)");
		db.execSQL("create table draftsbox(_id integer primary key autoincrement,mail_from varchar,mail_time varchar,mail_subject varchar,mail_content varchar,mail_file_address varchar,uid varchar,isread integer,isfujian integer,belong varchar,flag integer,mail_to varchar,cc varchar,bcc varchar,plain_content varchar)");
		db.execSQL("create table deletedbox(_id integer primary key autoincrement,mail_from varchar,mail_time varchar,mail_subject varchar,mail_content varchar,mail_file_address varchar,uid varchar,isread integer,isfujian integer,belong varchar,flag integer,mail_to varchar,cc varchar,bcc varchar,plain_content varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
