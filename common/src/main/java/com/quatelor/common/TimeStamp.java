/*
 * Holds a time as whole seconds plus nanoseconds and converts it to one millisecond or nanosecond
 * count; the instance methods pass the stored fields to static converters that also accept raw
 * values.
 */
package com.quatelor.common;

public class TimeStamp
{
	public TimeStamp(long timestamp_sec, int timestamp_nsec)
	{
		_timestamp_sec = timestamp_sec;
		_timestamp_nsec = timestamp_nsec;
	}
	
	public TimeStamp(int[] timestamp)
	{
		_timestamp_sec = timestamp[0];
		// A negative seconds value is lowered by 2 before it is stored; toMillis(int[]) applies
		// the same shift, so both int-array paths agree.
		if (timestamp[0] < 0)
		{
			_timestamp_sec += -2;
		}
		
		_timestamp_nsec = timestamp[1];
	}
	
	public long toMillis()
	{
		return toMillis(_timestamp_sec, _timestamp_nsec);
	}
	
	public long toNanos()
	{
		return toNanos(_timestamp_sec, _timestamp_nsec);
	}
	
	public static long toMillis(long timestamp_sec, int timestamp_nsec)
	{
		// Integer division drops the sub-millisecond part; e.g. 2 s and 500,999,999 ns give 2,000
		// + 500 = 2,500.
		return timestamp_nsec/1000000 + timestamp_sec * 1000L;
	}
	
	public static long toMillis(int[] timestampAsIntArray)
	{
		long timestamp_sec = timestampAsIntArray[0];
		if(timestamp_sec < 0)
		{
			timestamp_sec += -2;
		}
		return toMillis(timestamp_sec, timestampAsIntArray[1]);
	}
	
	public static long toNanos(long timestamp_sec, int timestamp_nsec)
	{
		// For example, 3 s and 7 ns give 3,000,000,007.
		return timestamp_nsec + timestamp_sec * 1000000000L;
	}
	
	private long _timestamp_sec = 0;
	private int  _timestamp_nsec = 0;
}
