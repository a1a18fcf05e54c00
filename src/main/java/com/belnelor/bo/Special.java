/*
 * Holds a special's id, title, start and end dates and up to four image file names, turning
 * placeholder values into Java null.
 */
package com.belnelor.bo;

public class Special {
	public String id,title,startDate,endDate,fileName,zone_1_fileName,zone_2_fileName,zone_3_fileName;
	
	public Special(String _id, String _title, String _startDate, String _endDate, String _fileName,String _zone_1_fileName,String _zone_2_fileName,String _zone_3_fileName)
	{
		id=_id;
		title=_title;
		startDate=_startDate;
		endDate=_endDate;
		// Only the literal text "null" maps to null for the main file name; this argument must not
		// itself be null, and an empty string is kept as is.
		if(_fileName.equals("null"))
		{
			fileName = null;
		}
		else
		{
			fileName = _fileName;
		}
		
		// Each zone name maps null, "null" and "" all to null.
		if(_zone_1_fileName == null || _zone_1_fileName.equals("null") || _zone_1_fileName.equals(""))
		{
			zone_1_fileName = null;
		}
		else
		{
			zone_1_fileName = _zone_1_fileName;
		}
		
		if(_zone_2_fileName == null || _zone_2_fileName.equals("null") || _zone_2_fileName.equals(""))
		{
			zone_2_fileName = null;
		}
		else
		{
			zone_2_fileName = _zone_2_fileName;
		}
		
		if(_zone_3_fileName == null || _zone_3_fileName.equals("null") || _zone_3_fileName.equals(""))
		{
			zone_3_fileName = null;
		}
		else
		{
			zone_3_fileName = _zone_3_fileName;
		}
	}
}
