/*
 * Caches analytics events in the two SQLite tables and reads them back for upload. General events
 * are stored as raw strings and read back in batches whose data is a bracketed, comma-separated
 * list of those strings; they are deleted by id afterwards. Start events are stored by name and
 * tag, capped at 1000 rows, and looked up newest first. Every method except compress is static
 * synchronized, so those calls serialise on the class lock.
 */
package com.mob.analysdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.mob.analysdk.request.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

public class EventStore {
	
	/**
	 * 删除被丢弃的数据
	 * @return 删除行数
	 */
	public static synchronized int deleteStartEvent(Context ctx, String _id){
		DatabaseManager manager = DatabaseManager.getInstance(ctx);
		// Binding the id as an argument avoids quoting it; the result is 0 when no row matched.
		return manager.delete("start_table_event", "_id= ?", new String[] {_id});
	}


	/**
	 * 添加事件数据，传入什么，存什么
	 * @return 返回的是行号
	 */
	public static synchronized long insertEvent(Context context,String data,long time) {
		long rowId=-1L;
		// Null, empty or whitespace-only data is not stored, and the method then returns -1.
		if (data!=null && data.trim().length()!=0) {
			DatabaseManager manager=DatabaseManager.getInstance(context);
			ContentValues cv=new ContentValues();
			// insert_time comes from the caller rather than the clock, so callers decide the time
			// base.
			cv.put("insert_time", time);
			cv.put("event_data", data);
			rowId=manager.insert("table_event", cv);
		}

		return rowId;
	}

	/**
	 * 添加开始事件
	 *
	 * @param eventTag 事件标签
	 * @return 插入结果；事件名为空时返回-1，缓存达到1000条时先丢弃最旧的记录
	 */
	public static synchronized long insertStartEvent(Context context, String eventName, String eventTag, String data, long time){
		if(TextUtils.isEmpty(eventName)){
			return -1;
		}
		DatabaseManager manager = DatabaseManager.getInstance(context);
		//1000条
		int maxRows = 1000;
		int count = manager.count("start_table_event");
		// Example: with 1005 rows the limit is 1005-1000+1 = 6, so the six lowest ids go and 999
		// remain. The insert below then brings the table back to 1000.
		if(count >= maxRows){
			//取出最旧的 count-999 条记录逐条删除，只保留999条
			String[] cols = {"_id","event_name"};
			Cursor q = manager.query("start_table_event", cols, null, null, "_id ASC", String.valueOf(count - maxRows + 1));
			while(q.moveToNext()){
				String _id = String.valueOf(q.getInt(0));
				// Calling the synchronized deleteStartEvent here does not deadlock, because Java
				// class locks are reentrant.
				int deleteRow = deleteStartEvent(context,_id);
				if(deleteRow != 0){
					String eventname = q.getString(1);
					Logger.getInstance().d("discarded "+eventname+" start event data, it may be necessary to check whether behaviorStart is valid ");
				}
			}
			q.close();
		}
		ContentValues values = new ContentValues();
		values.put("insert_time", time);
		values.put("event_name", eventName);
		// An empty tag or empty data is left out, so that column stays NULL in the row.
		if(!TextUtils.isEmpty(eventTag)){
			values.put("event_tag", eventTag);
		}
		if(!TextUtils.isEmpty(data)){
			values.put("event_data", data);
		}
		//在缓存表中把数据保存

		return manager.insert("start_table_event", values);
	}

	/**
	 * 根据id删除事件，批量删除
	 * @param ids 事件主键id
	 * @return 删除条数
	 */
	public static synchronized long deleteEvents(Context context, ArrayList<String> ids) {
		long deleteCount=0;
		if (ids!=null) {
			//拼接需要删除的行
			StringBuilder builder=new StringBuilder();
			for (int i=0;i<ids.size();i++) {
				// Each id is wrapped in single quotes, with any inner quote doubled, so it forms a
				// valid SQL string literal.
				builder.append("'").append(ids.get(i).replace("'", "''")).append("'").append(",");
			}
			//去掉最后一个逗号
			String temp=builder.toString();
			// Drops the trailing comma: ids 3 and 7 give '3','7' inside the IN clause.
			String selection=temp.substring(0, temp.length()-1);

			DatabaseManager manager=DatabaseManager.getInstance(context);
			int deleted=manager.delete("table_event", "_id in ( "+selection+" )", null);
			Logger.getInstance().i("delete COUNT == %s",deleted);
			deleteCount=deleted;
		}

		return deleteCount;
	}
	/**
	 * gzip压缩后Base64编码
	 * @return Base64编码的压缩结果
	 * @throws IOException
	 */
	public static String compress(String originalString) throws IOException {

		//输入流，就一个字符串数据
		ByteArrayInputStream inputStream = new ByteArrayInputStream(
				originalString.getBytes());


		final int BUFFER = 1024;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		GZIPOutputStream gzip=new GZIPOutputStream(out);
	    byte[] buf=new byte[BUFFER];
	    int ret = 0;  
		while((ret=inputStream.read(buf,0,BUFFER))!=-1){  
			gzip.write(buf, 0, ret);  
	    } 
	    gzip.flush();  
	    // The gzip stream must be closed before out is read, because close writes the trailer that
	    // completes the compressed data.
	    gzip.close();
	    //out中是已经经过gzip压缩的字节
	    byte[] compressOut=out.toByteArray();

	    out.flush();
	    out.close();
	    inputStream.close();


		// NO_WRAP keeps the Base64 output on a single line with no line breaks.
		return Base64.encodeToString(compressOut, Base64.NO_WRAP);
	}
	/**
	 * 获取多条事件包
	 * @param maxCount 每个事件包的最大事件数
	 * @return 多个事件包
	 */
	public static synchronized ArrayList<EventBatch> getBatches(Context context, int maxCount) {
		int recordCounts=DatabaseManager.getInstance(context).count("table_event");
		// An empty table returns an empty list without running the batch query.
		if (recordCounts>0) {
			return buildBatches(context, null, null, maxCount);
		}
		return new ArrayList<EventBatch>();
	}
	private static synchronized ArrayList<EventBatch> buildBatches(Context context,
			String selection, String[] selectionArgs, int maxCount) {
		// result容器
		ArrayList<EventBatch> batches = new ArrayList<EventBatch>();
		EventBatch batch = new EventBatch();
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		// 查询出来的结果集
		
		String[] columns = { "_id", "insert_time", "event_data" };
		Cursor cursor = DatabaseManager.getInstance(context).query("table_event", columns, selection, selectionArgs, null);
		while (cursor != null && cursor.moveToNext()) {
			// 将id装入结果集
			batch.ids.add(cursor.getString(0));
			// 拼接结果字符串
			if (batch.ids.size() == maxCount) {
				// Example with maxCount 2 and rows a, b, c: a appends "a,". b fills the batch and
				// closes it as "[a,b]". c starts a new batch holding "[c,".
				builder.append(cursor.getString(2));
				builder.append("]");
				// 将已经填充满的EventBatch对象放入到batches容器中
				batch.data=builder.toString();
				batches.add(batch);
				// 每个包容量达到上限，就重置本地的容器，防止污染
				batch = new EventBatch();
				builder = new StringBuilder();
				builder.append("[");
			} else {
				// 未达到maxCount，那么在data后拼接
				builder.append(cursor.getString(2)).append(",");
			}
		}
		// 将最后一次不完整包，加入result
		cursor.close();
		// The last character of a partial batch is the comma from the else branch. It is cut and
		// replaced by the closing bracket, so "[c," becomes "[c]".
		if (batch.ids.size() != 0) {
			batch.data = builder.toString().substring(0,
					builder.length() - 1)
					+ "]";
			batches.add(batch);
		}

		return batches;
	}
	/**
	 * 获取指定事件名和事件tag的最新的开始事件元数据
	 * @param eventName 事件名
	 * @param eventTag 事件标签
	 * @return 数据库中存在匹配的开始事件时返回一个新的map，为null时说明没有匹配的事件。
	 */
	public static synchronized HashMap<String, Object> getLatestStartEvent(Context ctx, String eventName, String eventTag){
		DatabaseManager manager = DatabaseManager.getInstance(ctx);
		String[] cols = {"_id","insert_time","event_data","event_name", "1"};
		String selection;
		String[] args;
		// Without a tag, any row with the name matches whatever its tag; with a tag, both name and
		// tag must match.
		if(TextUtils.isEmpty(eventTag)){
			selection = "event_name = ?";
			args = new String[]{eventName};
		}else{
			selection = "event_name = ? and event_tag = ?";
			args = new String[]{eventName,eventTag};
		}
		Cursor cursor = manager.query("start_table_event", cols, selection, args, "insert_time DESC");
		HashMap<String, Object> data = null;
		//取插入时间最新的一条开始事件
		if(cursor.moveToNext()){
			data = new HashMap<String, Object>();
			data.put("_id", cursor.getInt(0));
			data.put("insert_time", cursor.getLong(1));
			data.put("event_data", cursor.getString(2));
			data.put("event_name", cursor.getString(3));
		}
		cursor.close();
		// A null result means no start event matched.
		return data;
	}


	/**
	 * Drops every cached start event and logs how many rows were removed.
	 */
	public static synchronized void discardAllStartEvents(Context ctx){
		DatabaseManager manager = DatabaseManager.getInstance(ctx);
		int count = manager.clearStartEvents();
		Logger.getInstance().d("discarded "+count+" row start event data, it may be necessary to check whether behaviorStart is valid ");

	}
}
