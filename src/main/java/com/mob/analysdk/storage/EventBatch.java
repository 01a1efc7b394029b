/*
 * Plain holder: ids picks the rows deleted after upload, and data is what is sent.
 */
package com.mob.analysdk.storage;

import java.util.ArrayList;

/**
 * One upload batch from table_event: the row ids and the events as JSON-array text.
 */
public class EventBatch {
	public ArrayList<String> ids = new ArrayList<String>();
	public String data;
}
