/*
 * Holds one timestamped numeric sample parsed from JSON and answers which local day, week, month
 * or year it falls in. Each period has a start method at local midnight and an end method one
 * period later, and the isInThis methods test a time against that half-open range. getPeriodValues
 * uses them to pick the samples sharing a period with a chosen sample, then pads the result with
 * list neighbours toward four values.
 */
package com.brinono.models;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueInTime {

	float mValue;
	Calendar mCalendar;
	long mTime;

	public static final int DAY = 0;
	public static final int WEEK = 1;
	public static final int MONTH = 2;
	public static final int YEAR = 3;

	long timeDay;
	long timeWeek;
	long timeMonth;
	long timeYear;

	/**
	 * timestamp is read as whole seconds and stored in milliseconds, e.g. "1500" becomes
	 * 1,500,000; an empty value string becomes 0, while non-numeric text throws
	 * NumberFormatException.
	 */
	public ValueInTime(JSONObject json) throws JSONException, ParseException {
		String strTime = json.getString("timestamp");		
		String strValue = json.getString("value");				
		mTime = Long.parseLong(strTime) * 1000;		


		Date d = new Date(mTime);

		mCalendar = Calendar.getInstance();
		mCalendar.setTime(d);

		if(strValue.length() > 0)
			mValue = Float.parseFloat(strValue);
		else
			mValue = 0;

		timeDay = setTimeDay();
	}

	/**
	 * Builds a day-month-year string from the calendar and parses it back, which drops the time of
	 * day and yields local midnight of that date.
	 */
	private long setTimeDay() throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		// Calendar months are zero-based, the "MM" pattern is one-based
		Date d = sdf.parse(mCalendar.get(Calendar.DATE) + "-" + (mCalendar.get(Calendar.MONTH) + 1) + "-" + mCalendar.get(Calendar.YEAR));

		return d.getTime();
	}

	public float getValue() {
		return mValue;
	}

	public Calendar getCalendar(){
		return mCalendar;
	}

	/**
	 * These formats use the default time zone and locale, so the same sample can print differently
	 * on other devices.
	 */
	public String getDateTime() throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");

		return sdf.format(getCalendar().getTime());
	}

	public String getDateWithYear() throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

		return sdf.format(getCalendar().getTime());
	}

	public String getDate() throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");

		return sdf.format(getCalendar().getTime());
	}

	public long getDayTime() throws ParseException{

		Calendar cal = Calendar.getInstance(); 
		cal.setTime(mCalendar.getTime());

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}

	/**
	 * Adding one DATE rather than 24 hours keeps the end at the next local midnight even across a
	 * daylight-saving change.
	 */
	public long getEndDayTime() throws ParseException{

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getDayTime());
		cal.add(Calendar.DATE, 1);

		return cal.getTimeInMillis();
	}

	/**
	 * The week starts on Sunday of the same calendar week, at local midnight as getDayTime.
	 */
	public long getWeekTime() throws ParseException{

		Calendar cal = Calendar.getInstance();
		cal.setTime(mCalendar.getTime());

		// The Sunday chosen depends on the default locale's first day of week, since DAY_OF_WEEK
		// is resolved within that calendar week.
		cal.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}

	public long getEndWeekTime() throws ParseException{

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getWeekTime());
		// One WEEK_OF_MONTH step moves seven days ahead and crosses month ends as needed.
		cal.add(Calendar.WEEK_OF_MONTH, 1);

		return cal.getTimeInMillis();
	}

	/**
	 * The first of mCalendar's month at local midnight.
	 */
	public long getMonthTime() throws ParseException{

		// The calendar starts at the current time, so every field down to milliseconds is
		// overwritten below.
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, 1);

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}

	public long getEndMonthTime() throws ParseException{

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getMonthTime());
		// Adding a MONTH from the first lands on the next month's first, e.g. 1 Jan to 1 Feb.
		cal.add(Calendar.MONTH, 1);

		return cal.getTimeInMillis();
	}

	public long getYearTime() throws ParseException{

		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}

	public long getEndYearTime() throws ParseException{

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getYearTime());
		cal.add(Calendar.YEAR, 1);

		return cal.getTimeInMillis();
	}

	/**
	 * The start is inside and the end is not, so a time exactly at midnight is in its own day.
	 */
	public boolean isInThisDay(long time) throws ParseException{
		return getDayTime() <= time && getEndDayTime() > time;
	}

	public boolean isInThisWeek(long time) throws ParseException{
		Log.i("getWeekTime()", "" + getWeekTime());
		Log.i("time", "" +time);
		Log.i("getEndWeekTime()", "" + getEndWeekTime());
		return getWeekTime() <= time && getEndWeekTime() > time;
	}

	public boolean isInThisMonth(long time) throws ParseException{
		Log.i("getMonthTime()", "" + getMonthTime());
		Log.i("time", "" +time);
		Log.i("getEndMonthTime()", "" + getEndMonthTime());
		return getMonthTime() <= time && getEndMonthTime() > time;
	}

	public boolean isInThisYear(long time) throws ParseException{
		Log.i("getYearTime()", "" + getYearTime());
		Log.i("time", "" +time);
		Log.i("getEndYearTime()", "" + getEndYearTime());
		return getYearTime() <= time && getEndYearTime() > time;
	}

	public long getTime(){
		return mTime;
	}

	/**
	 * Converts back to the timestamp seconds; the int cast holds until seconds pass
	 * Integer.MAX_VALUE.
	 */
	public int getIndex(){
		return (int) (mTime / 1000);
	}

	/**
	 * Finds the sample at time (the last one if none matches) and keeps the samples in its period,
	 * then pads by list position: each round prepends the one before the block and, if still under
	 * four, appends the one after, for at most four rounds. With ten samples and a period holding
	 * only index 5, rounds add 4, 6 and 3, giving indices 3 to 6. An empty list throws on
	 * values.get(-1).
	 */
	public static ArrayList<ValueInTime> getPeriodValues(ArrayList<ValueInTime> values, long time, int period) throws ParseException{

		int index = getIndexByTime(values, time);
		ArrayList<ValueInTime> newValues = getValuesByPeriod(values, values.get(index), period);

		// These are the list positions of the period's first and last samples, the edges that
		// padding grows from; with duplicate timestamps each resolves to the first match.
		int firstIndex = getIndexByTime(values, newValues.get(0).getTime());
		int lastIndex = getIndexByTime(values, newValues.get(newValues.size()-1).getTime());

		// pad the period with neighbouring values until at least four are shown
		for (int i = 0; newValues.size() < 4; i++) {
			if(i == 4)
				break;

			if(firstIndex > i){
				newValues.add(0, values.get(firstIndex-i-1));
			}

			if(newValues.size() >= 4){
				break;
			}

			if(lastIndex < values.size()-i-1){
				newValues.add(values.get(lastIndex+i+1));
			}
		}   

		return newValues;
	}

	/**
	 * Returns the first exact millisecond match; a missing time falls back to the last index, or
	 * -1 for an empty list.
	 */
	public static int getIndexByTime(ArrayList<ValueInTime> values, long time){
		for (int i = 0; i < values.size(); i++) {
			if(values.get(i).getTime() == time){
				return i;
			}
		}

		return values.size()-1;
	}

	/**
	 * Keeps input order. A period other than DAY, WEEK, MONTH or YEAR gives an empty list.
	 */
	private static ArrayList<ValueInTime> getValuesByPeriod(ArrayList<ValueInTime> values, ValueInTime value, int period) throws ParseException{
		Log.i("values.size()", "" + values.size());
		ArrayList<ValueInTime> newValues = new ArrayList<ValueInTime>();

		for (int i = 0; i < values.size(); i++) {
			if(period == DAY && value.isInThisDay(values.get(i).getTime())){
				newValues.add(values.get(i));
			}
			else if(period == WEEK && value.isInThisWeek(values.get(i).getTime())){
				newValues.add(values.get(i));
			}
			else if(period == MONTH && value.isInThisMonth(values.get(i).getTime())){
				newValues.add(values.get(i));
			}
			else if(period == YEAR && value.isInThisYear(values.get(i).getTime())){
				newValues.add(values.get(i));
			}
		}

		return newValues;
	}
}
