/*
 * Plain holder for one track_data row, filled by SqliteHelper.queryAll.
 */
package com.valdarix.api.utils;

class Track {

	public int _id = 0;
	public int api_id = 0;
	public String ad_type = "";
	public String track_type = "";
	public int count = 0;
	public String day = "";

}
