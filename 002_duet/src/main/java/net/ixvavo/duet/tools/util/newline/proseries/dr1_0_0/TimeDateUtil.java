package net.ixvavo.duet.tools.util.newline.proseries.dr1_0_0;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.ixvavo.duet.tools.lang.newline.proseries.dr1_0_0.ObjectRef;

/**
 * Static helpers that convert between Date objects and strings in "MM/dd/yyyy" and "hh:mm:ss"
 * form. Months are zero-based (January = 0), as in Calendar. Most methods report bad input as an
 * empty string or 0 rather than throwing.
 */
public class TimeDateUtil {

    /**
     * "hh" is the 12-hour field and there is no am/pm marker, so a time string alone cannot tell
     * morning from afternoon.
     */
    public static final String TIME_FORMAT = "hh:mm:ss";
    
    public static final String DATE_FORMAT = "MM/dd/yyyy";
 
    /**
     * Combined pattern with the time first; no method here parses with it.
     */
    public static final String TIME_DATE_FORMAT = "hh:mm:ss MM/dd/yyyy";

    /** The length of the TDL date string           */
    public static final int TDL_DATE_LEN                = 20;       
    /** The length of the TDL time string           */
    public static final int TDL_TIME_LEN                = 10;

    /** The TDL constant for the first day of the week      */
    public static final int TDL_SUNDAY                  = 1; 
    /** The TDL constant for the second day of the week      */
    public static final int TDL_MONDAY                  = 2;
    /** The TDL constant for the third day of the week      */
    public static final int TDL_TUESDAY                 = 3;
    /** The TDL constant for the fourth day of the week      */
    public static final int TDL_WEDNESDAY               = 4;
    /** The TDL constant for the fifth day of the week      */
    public static final int TDL_THURSDAY                = 5;
    /** The TDL constant for the sixth day of the week      */
    public static final int TDL_FRIDAY                  = 6;
    /** The TDL constant for the seventh day of the week      */
    public static final int TDL_SATURDAY                = 7;
    /** The TDL constant for seconds in a minute */
    public static final int TDL_SECONDS_PER_MINUTE      = 60;
    /** The TDL constant for minutes in a hour */
    public static final int TDL_MINUTES_PER_HOUR        = 60;
    /** The TDL constant for hours in a day */
    public static final int TDL_HOURS_PER_DAY           = 24;
    /** The TDL constant for seconds in an hour */
    public static final int TDL_SECONDS_PER_HOUR        = TDL_SECONDS_PER_MINUTE * TDL_MINUTES_PER_HOUR;
    /** The TDL constant for minutes in a day */
    public static final int TDL_MINUTES_PER_DAY         = TDL_MINUTES_PER_HOUR * TDL_HOURS_PER_DAY;
    /** The TDL constant for seconds in a day */
    public static final int TDL_SECONDS_PER_DAY         = TDL_SECONDS_PER_HOUR * TDL_HOURS_PER_DAY;
    /** The TDL constant for months in a year */
    public static final int TDL_MONTHS_PER_YEAR         = 12;
    /** The TDL constant for days in a year */
    public static final int TDL_DAYS_PER_YEAR           = 365;
    
    /** Constant for one second (1000 milliseconds) */
    public static final int ONE_SECOND          = 1000;
    /** Constant for one minute (60 seconds) */
    public static final int ONE_MINUTE          = ONE_SECOND * TDL_SECONDS_PER_MINUTE;
    /** Constant for one hour (60 minutes) */
    public static final int ONE_HOUR            = ONE_MINUTE * TDL_MINUTES_PER_HOUR;
    /** Constant for one day (24 hours) */
    public static final long ONE_DAY            = (long)ONE_HOUR * (long)TDL_HOURS_PER_DAY;
    /** Constant for one week (7 days) */
    public static final long ONE_WEEK           = ONE_DAY * 7L;

    /** Returns the millisecond part of the current time, expressed in nanoseconds. */
    public static final long nanoTime() {
		// % and * bind left to right, so this is (millis % 1000) * 1000000, ranging 0 to
		// 999,000,000. For example, 1234 ms gives 234,000,000. It wraps every second, so it cannot
		// measure intervals longer than that.
		return (System.currentTimeMillis() % 1000 * 1000000);
	}
	
    /******************************************************************************************
     * LongDayName
     * 
     * gets the long name of the day of week from the given date
     * 
     * @param   <Date>date                              The date to find the day of the week.
     * @return  The long name of the day of the week.
     ******************************************************************************************/
    public static final String LongDayName( Date date )
    {
        String sDate = new String();
        
    	// "EEEE" gives the full day name in the default locale, e.g. "Wednesday". A new formatter
    	// per call keeps calls from sharing formatter state.
    	SimpleDateFormat formatter = new SimpleDateFormat( "EEEE" );
		sDate = formatter.format( date );
    	
        return sDate;
    }
    
    /******************************************************************************************
     * ShortDayName
     * 
     * gets the short name of the day of week from the given date
     * 
     * @param   <Date>date                              The date to find the day of the week.
     * @return  The short name of the day of the week.
     ******************************************************************************************/
    public static final String ShortDayName( Date date )
    {
        String sDate = new String();
        
    	// "E" gives the abbreviated day name in the default locale, e.g. "Wed".
    	SimpleDateFormat formatter = new SimpleDateFormat( "E" );
		sDate = formatter.format( date );
  	
        return sDate;
    }
    
    /******************************************************************************************
     * LongMonthName
     * 
     * gets the long name of the month from the given date
     * 
     * @param   <Date>date                              The date to find the month.
     * @return  The long name of the month.
     ******************************************************************************************/
    public static final String LongMonthName( Date date )
    {
        String sDate = new String();
    	
    	// "MMMM" gives the full month name in the default locale, e.g. "February".
    	SimpleDateFormat formatter = new SimpleDateFormat( "MMMM" );
		sDate = formatter.format( date );
  	
        return sDate;
    }
    
    /******************************************************************************************
     * ShortMonthName
     * 
     * gets the short name of the month from the given date
     * 
     * @param   <Date>date                              The date to find the month.
     * @return  The short name of the month.
     ******************************************************************************************/
    public static final String ShortMonthName( Date date )
    {
        String sDate = new String();
    	
    	// "MMM" gives the abbreviated month name in the default locale, e.g. "Feb".
    	SimpleDateFormat formatter = new SimpleDateFormat( "MMM" );
		sDate= formatter.format( date );
    
        return sDate;
    }
    
    
    /******************************************************************************************
     * GetFormalDateDay
     * 
     * This function returns a formal text description of the day number passed in
     * 
     * @param   <long>lDay         The day to convert to long date format. 
     * @return  The day with its ordinal suffix, or an empty string if the day is out of range.
     ******************************************************************************************/
    public static final String GetFormalDateDay( long lDay )
    {
        
        // The range is checked on the long before the int cast, so a huge value cannot truncate
        // into a valid case.
        if ( lDay <=0 || lDay > 31) return ( "" );
        
        // 11, 12 and 13 fall to the default and get "th" ("11th", "12th", "13th"), unlike 1-3 and
        // 21-23.
        switch ((int)lDay)
        {
            case 1:     return ( lDay + "st" );
            case 2:     return ( lDay + "nd" );
            case 3:     return ( lDay + "rd" );
            case 21:    return ( lDay + "st" );
            case 22:    return ( lDay + "nd" );
            case 23:    return ( lDay + "rd" );
            case 31:    return ( lDay + "st" );
            default:    return ( lDay + "th" );
        }
    }
    /******************************************************************************************
     * GetFormalDayOffset
     * 
     * This function returns a formal text description of the day offset passed in.
     * 
     * @param   <long>lInt                      The day offset number to convert.
     * @return  The offset description, or an empty string if the offset is out of range.
     ******************************************************************************************/
    public static final String GetFormalDayOffset( long lInt )
    {
        // Only 1 to 5 are accepted. 5 reads "Last", not "Fifth", which matches CalcFloatingDate
        // treating offset 5 as the last occurrence.
        if ((lInt <=0) || (lInt > 5)) 
        	return "";
        
        switch ((int)lInt)
        {
            case 1:     return ( "First" );
            case 2:     return ( "Second" );
            case 3:     return ( "Third" );
            case 4:     return ( "Fourth" );
            case 5:     return ( "Last" );
            default:    return ( "" );
        }
    }
    /******************************************************************************************
     * GetFormalDate
     * 
     * This function returns a formal date string of the specified date.
     * 
     * @param   <String>sDate                           The date to parse.
     * @param   <boolean>bUKDate                        Put the day before the month.
     * @return  The formal date, or an empty string if the date is empty or out of range.
     ******************************************************************************************/
    public static final String GetFormalDate( String sDate, boolean bUKDate ) throws ParseException
    {
    	long lMonth, lDay, lYear;
    	lMonth = lDay = lYear = 0;
    	
        // if there is no date passed in, return an empty string
        if ( sDate.length() == 0)
            return ( "" );

    	// Throws ParseException on unreadable text, so bad input leaves this method instead of
    	// returning "". The parsed date is used only for the month name; the DateTo* calls below
    	// parse the same string again.
    	Date date = TimeDateUtil.DateStringToDate( sDate );
        // Zero-based month from Calendar.MONTH, so 0 to 11 is valid and 0 is January.
        lMonth = TimeDateUtil.DateToMonth( sDate );
        lDay   = TimeDateUtil.DateToDay( sDate );
        lYear   = TimeDateUtil.DateToYear( sDate );

        // make sure the month, day and year are not out of range
        if ( lMonth < 0 || lDay <= 0 || lYear <= 0)
            return ( "" );

        // The month bound must be tested before DaysPerMonth, which would roll an out-of-range
        // month into another year.
        if ( lMonth >= TDL_MONTHS_PER_YEAR || lDay > DaysPerMonth( lMonth, lYear ))
            // an error occured because the month or day was out of range
            return ( "" );
        
        // For "02/03/2004" the UK form is "3rd February, 2004" and the US form is "February 3rd,
        // 2004".
        if ( bUKDate == true )
             return ( GetFormalDateDay( lDay ) + " " + LongMonthName( date ) + ", " + lYear );
        else
            return ( LongMonthName( date ) + " " + GetFormalDateDay( lDay ) + ", " + lYear );
    }
        
    /******************************************************************************************
     * DaysPerMonth
     * 
     * This function returns the number of days in the month based on the date passed in.
     * 
     * @param   <long>lMonth                    The month to query (January = 0).
     * @param   <long>lYear                     The year to query.
     * @return  The number of days in the month.
     ******************************************************************************************/
	public static final int DaysPerMonth( long lMonth, long lYear )
    {
    	// The month is zero-based. Day 1 keeps the calendar inside the requested month, so the
    	// maximum below belongs to it.
    	Calendar cal = new GregorianCalendar( (int)lYear, (int)lMonth, 1 );
    	
		// getActualMaximum accounts for leap years: month 1 of 2004 gives 29, of 2003 gives 28.
		return cal.getActualMaximum( Calendar.DAY_OF_MONTH );
    }
    /******************************************************************************************
     * TimeSerial
     * 
     * This function returns the time string serial of a given time.
     * 
     * @param   <long>lHour                     The hour to process.
     * @param   <long>lMin                      The minute to process.
     * @param   <long>lSec                      The Seconds to process.
     * @return  The time string, or an empty string if a value is out of range.
     ******************************************************************************************/
    public static final String TimeSerial( long lHour, long lMin, long lSec )
    {
        // Input hours are 0-23, but FormatTime prints with "hh". So hour 15 comes out as
        // "03:00:00", with no marker.
        if ( lHour > 23 || lMin > 59 || lSec > 59 )
            return ( "" );
        
        return FormatTime( (int)lHour, (int)lMin, (int)lSec );
    }

    /******************************************************************************************
     * DateSerial
     * 
     * This function returns the date string serial of a given date.
     * 
     * @param   <long>lMonth                    The month to process (January = 0).
     * @param   <long>lDay                      The day to process.
     * @param   <long>lYear                     The year to process.
     * @param   <int>nYrLen                     2 for a two digit year, otherwise four digits.
     * @param   <boolean>bUKDate                Put the day before the month.
     * @return  The date string, or an empty string if the month or day is out of range.
     ******************************************************************************************/
    public static final String DateSerial( long lMonth, long lDay, long lYear, int nYrLen, boolean bUKDate )
    {
        // if the month is out of range, clear the date serial and return
        if ( lMonth < 0 || lMonth >= TDL_MONTHS_PER_YEAR || lDay == 0)
            return  ( "" );
        
        // if the day is too large, clear the date serial and return
        if (( lDay > DaysPerMonth( lMonth, lYear )))
            return ( "" );

        String sYear = "", sDate = "";
        
        // Only 2 selects a two-digit year (2004 gives "04"). Any other value gives four digits.
        if ( nYrLen == 2 )
        	sYear = "yy";
        else
        	sYear = "yyyy";
        
        // Month 1, day 3, year 2004 gives "03/02/2004" in UK order and "02/03/2004" in US order.
        if ( bUKDate == true )
        	sDate = FormatDate ( (int)lMonth, (int)lDay, (int)lYear, "dd/MM/" + sYear );
        else
           	sDate = FormatDate ( (int)lMonth, (int)lDay, (int)lYear, "MM/dd/" + sYear );
        
        return sDate;
    }
    /******************************************************************************************
     * LocalizedDate
     * 
     * This function reformats a date string in US or UK order.
     * 
     * @param   <String>sDate                   The date to process.
     * @param   <boolean>bUKDate                Put the day before the month.
     * @return  The date string, or an empty string if the date is empty or out of range.
     ******************************************************************************************/
    public static final String LocalizedDate( String sDate, boolean bUKDate )
    {
    	long lMonth, lDay, lYear;
    	lMonth = lDay = lYear = 0;
    	
        // if there is no date passed in, return an empty string
        if ( sDate.length() == 0)
            return ( "" );
    	
        // The DateTo* helpers return 0 when parsing fails, so a failed parse shows up as day 0 or
        // year 0 and is rejected below.
        lMonth = DateToMonth( sDate );
        lDay = DateToDay ( sDate );
        lYear = DateToYear ( sDate );

        // make sure the month, day and year are not out of range
        if ( lMonth < 0 || lDay <= 0 || lYear <= 0 )
            return ( "" );

        if ( ( lMonth >= TDL_MONTHS_PER_YEAR ) || ( lDay > DaysPerMonth( lMonth, lYear ) ) )
            // an error occured because the month or day was out of range
            return ( "" );
        
        // Always a four-digit year, regardless of how the input year was written.
        return DateSerial( lMonth, lDay, lYear, 4, bUKDate );
    }
    /******************************************************************************************
     * TimeAdd
     * 
     * This function adds a specified number of seconds, minutes and hours to the time
     * string and returns the result.
     * 
     * @param   <String>sTime                   The time to add to.
     * @param   <long>lSec                      The seconds to add.
     * @param   <long>lMin                      The minutes to add.
     * @param   <long>lHour                     The hours to add.
     * @return  The new time string, or an empty string if a value is out of range.
     ******************************************************************************************/
    public static final String TimeAdd( String sTime, long lSec, long lMin, long lHour )
    {
        long lNowMin = 0, lNowHour = 0, lNowSec = 0;


        // get the seconds, minutes and hours of the time string
        lNowSec = TimeToSecond( sTime ) + lSec;
        // Each field is added on its own, with no carry. A sum past 59 seconds or minutes, or past
        // 23 hours, makes TimeSerial return "".
        lNowMin = TimeToMinute( sTime ) + lMin;
        // TimeToHour reads Calendar.HOUR (0-11), so a parsed "12" contributes 0.
        lNowHour = TimeToHour( sTime ) + lHour;

        return TimeSerial( lNowHour, lNowMin, lNowSec );
    }
 
    /******************************************************************************************
     * TimeDiff
     * 
     * This function calculates the difference between two times and returns it in the
     * variables passed in as references.
     * 
     * @param   <String>sTime1                  The first time to diff.
     * @param   <String>sTime2                  The second time to diff.
     * @param   <ObjectRef>rlSec                The second difference.
     * @param   <ObjectRef>rlMin                The minute difference.
     * @param   <ObjectRef>rlHour               The hour difference.
     * @param   <ObjectRef>rbOneLtTwo           1<2 var (TRUE).
     * @return  The difference as a time string, or an empty string if it is out of range.
     ******************************************************************************************/
    public static final String TimeDiff( String sTime1, String sTime2,
                                  ObjectRef rlSec, ObjectRef rlMin, ObjectRef rlHour,
                                  ObjectRef rbOneLtTwo ) throws ParseException
    {
    	// Both strings are parsed with "hh:mm:ss" and land on the same base day, so only the time
    	// of day differs. Unreadable text throws.
    	Date time1 = TimeStringToDate( sTime1 );
    	Date time2 = TimeStringToDate( sTime2 );
    	
    	// Set to true only when time1 is strictly earlier; equal times give false.
    	rbOneLtTwo.valueOf(time1.before( time2 ));
    	
    	// Positive when time2 is later, negative when earlier.
    	long diffMillis = time2.getTime() - time1.getTime();
    	
    	// Each figure is a total in its own unit, not a remainder. Times 90 seconds apart give 90
    	// seconds, 1 minute and 0 hours. The returned string is the size of the difference in
    	// hours, minutes and seconds.
    	long diffSecs = diffMillis / ONE_SECOND;
    	rlSec.valueOf( diffSecs );
    	long diffMins = diffMillis / ONE_MINUTE;
    	rlMin.valueOf( diffMins );
    	long diffHours = diffMillis / ONE_HOUR;
    	rlHour.valueOf( diffHours );
    	
  		return ( TimeSerial( Math.abs( diffHours ), Math.abs( diffMins ) % TDL_MINUTES_PER_HOUR, Math.abs( diffSecs ) % TDL_SECONDS_PER_MINUTE ) );  
    }

    /******************************************************************************************
     * DateDiff
     * 
     * This function calculates the difference between a two dates and returns it in the
     * variables passed in as references.
     * 
     * @param   <String>sDate1                  The first date to diff.
     * @param   <String>sDate2                  The second date to diff.
     * @param   <ObjectRef>rDay                 The day difference.
     * @param   <ObjectRef>rMonth               The month diffence.
     * @param   <ObjectRef>rYear                The year difference.
     * @return  0                Success.
     * @return  -1               The first date is invalid.
     * @return  -2               The second date is invalid.
     ******************************************************************************************/
    public static final int DateDiff( String sDate1, String sDate2,
                                    ObjectRef rDay, ObjectRef rMonth, ObjectRef rYear
                                    )
    {
        long    slNowDay1=0, slNowMonth1=0, slNowYear1=0,
                slNowDay2=0, slNowMonth2=0, slNowYear2=0,
                slDay, slMonth, slYear;

        // Becomes true when sDate1 is earlier. The values are then swapped so that "1" always
        // holds the later date and the differences are not negative.
        boolean bSwapDates = false;
   
        // get the month and year from the first date
    	slNowDay1 = DateToDay( sDate1 );
    	// Zero-based month (January = 0).
    	slNowMonth1 = DateToMonth( sDate1 );
    	slNowYear1 = DateToYear( sDate1 );
    	
    	if ( (slNowYear1 <= 0) || (slNowMonth1 < 0) || (slNowDay1 <= 0))
    		return -1;
        // get the information from the second date
          	
    	slNowDay2 = DateToDay( sDate2 );
    	slNowMonth2 = DateToMonth( sDate2 );
    	slNowYear2 = DateToYear( sDate2 );
    	
    	if ( (slNowYear2 <= 0) || (slNowMonth2 < 0) || (slNowDay2 <= 0))
    		return -2;

        // determine which date is later
        if ( slNowYear1 < slNowYear2 )
            bSwapDates = true;
        else
            if ( slNowYear1 > slNowYear2 )
                bSwapDates = false;
           else
                if ( slNowMonth1 < slNowMonth2 )
                    bSwapDates = true;
                else
                    if ( slNowMonth1 > slNowMonth2 )
                        bSwapDates = false;
                   else
                        if ( slNowDay1 < slNowDay2 )
                            bSwapDates = true;
                        else
                            bSwapDates = false;

        // if the first date is earlier than the second date
        if ( bSwapDates )
        {
            // swap the values of year1 & year2, and month1 & month2
        	
        	slNowDay1 = DateToDay( sDate2 );
        	// The swap parses both strings again rather than exchanging the variables already
        	// read.
        	slNowMonth1 = DateToMonth( sDate2 );
        	slNowYear1 = DateToYear( sDate2 );
        	
        	slNowDay2 = DateToDay( sDate1 );
        	slNowMonth2 = DateToMonth( sDate1 );
        	slNowYear2 = DateToYear( sDate1 );
        }

        // calculate the years
        slYear = slNowYear1 - slNowYear2;
        
        // calculate the months
        slMonth = slNowMonth1 - slNowMonth2;
        // Borrow a year when the later date has the smaller month. 2005-02 against 2004-11 gives
        // year 1 and month -9, which becomes year 0 and month 3.
        if ( slMonth < 0 )
        {
            slYear--;
            slMonth += TDL_MONTHS_PER_YEAR;
        }
        
        // calculate the days
        slDay = slNowDay1 - slNowDay2;
        
        // adjust the months for the difference in the year
        slMonth += ( slYear * TDL_MONTHS_PER_YEAR );
        // A negative day difference means the last month is not complete, so it does not count.
        if ( slDay < 0)
            slMonth --;
        if ( slMonth < 0 )
            slYear --;

        // adjust the days for the difference in the month
        while (( slNowYear2 < slNowYear1 ) ||
                ( slNowMonth2 < slNowMonth1 ))
        {
            // add the days in the month to the current days count
            slDay += DaysPerMonth( slNowMonth2, slNowYear2 );
            
            // increase the month and adjust the year if necessary
            slNowMonth2++;
            if ( slNowMonth2 > TDL_MONTHS_PER_YEAR )
            {
                slNowMonth2 = 1;
                slNowYear2++;
            }
        }
        
        // Results are written only on success. The -1 and -2 returns leave the references
        // untouched.
        rDay.valueOf( slDay );
        rMonth.valueOf( slMonth );
        rYear.valueOf( slYear );
        
        return 0;
    }

    /******************************************************************************************
     * DateAdd
     * 
     * This function adds the specified amount of days, months and years to the date 
     * 
     * @param   <String>sDate                   The date to add to.
     * @param   <long>lDay                      The days to add.
     * @param   <long>lMonth                    The months to add.
     * @param   <long>lYear                     The years to add.
     * @return  The new date string, or an empty string if the result is out of range.
     ******************************************************************************************/
    public static final String DateAdd( String sDate, long lDay, long lMonth, long lYear )
    {
    	long lNowDay = 0, lNowMonth = 0, lNowYear = 0;


        // an unreadable date gives year 0, and no date is made up from it
        lNowYear = DateToYear( sDate );
        if ( lNowYear == 0 )
            return ( "" );

        // get the days, months and years of the date
        lNowDay = DateToDay( sDate ) + lDay;
        // Fields are added without carry. A day past the month's end, or a month past 11, makes
        // DateSerial return "".
        lNowMonth = DateToMonth( sDate ) + lMonth;
        lNowYear = lNowYear + lYear;

		return DateSerial( lNowMonth, lNowDay, lNowYear, 4, false );
    }
    
    /******************************************************************************************
     * DateCompare
     * 
     * This function compares two dates
     * 
     * @param    <String>sDate1                 The first date to compare.
     * @param    <String>sDate2                 The second date to compare.
     * @return  -1                              If sDate1 < sDate2
     * @return   0                              If sDate1 == sDate2
     *           1                              If sDate1 > sDate2
     ******************************************************************************************/
    public static final int DateCompare( String sDate1, String sDate2 ) throws ParseException
    {
    	// Unreadable text throws. Both dates are parsed at midnight, so only the calendar day is
    	// compared.
    	Date date1 = DateStringToDate( sDate1 );
    	Date date2 = DateStringToDate( sDate2 );

    	if ( date1.before( date2 ))
    		return -1;
    	else if ( date1.after( date2 ))
    		return 1; 
    	else
    		return ( 0 ); 
    }
    
    /******************************************************************************************
     * AmPmTime
     * 
     * converts the time hh:mm:ss into am/pm hh:mm:ss
     * 
     * @param   <String>sTime                   The time to convert to am/pm time.
     * @return  The am/pm time string.
     ******************************************************************************************/
    public static final String AmPmTime( String sTime ) throws ParseException
    {
    	String time = "";
    	Date date = TimeDateUtil.TimeStringToDate( sTime );
    	// "a" appends the locale's am/pm marker after the 12-hour time.
    	time = TimeDateUtil.DateToString(date, "hh:mm:ss a");

    	return time;
    }
    /******************************************************************************************
     * ShortAmPmTime
     * 
     * converts the time hh:mm:ss into am/pm hh:mm
     * 
     * @param   <String>sTime                   The time to convert to am/pm time.
     * @return  The am/pm time string without seconds.
     ******************************************************************************************/
    public static final String ShortAmPmTime( String sTime ) throws ParseException
    {
    	String time = "";
    	Date date = TimeDateUtil.TimeStringToDate( sTime );
    	time = TimeDateUtil.DateToString(date, "hh:mm a");

    	return time;
    }
    /******************************************************************************************
     * LocalizedTime
     * 
     * formats the time as 24 hour or am/pm time hh:mm:ss
     * 
     * @param   <String>sTime                   The time to convert.
     * @param   <boolean>bMilitary              Use 24 hour time.
     * @return  The formatted time, or an empty string if no time is given.
     ******************************************************************************************/
    public static final String LocalizedTime( String sTime, boolean bMilitary ) throws ParseException
    {
        // if there is no date passed in, return an empty string
        if ( sTime.length() == 0)
            return ( "" );
    	
    	// Both branches parse "hh:mm:ss".
    	if (bMilitary)
    	{
	    	Date date = TimeDateUtil.TimeStringToDate( sTime );
	    	return TimeDateUtil.DateToString( date, "HH:mm:ss a" );
    	}
    	return AmPmTime( sTime );
    }
    /******************************************************************************************
     * ShortLocalizedTime
     * 
     * formats the time as 24 hour or am/pm time hh:mm
     * 
     * @param   <String>sTime                   The time to convert.
     * @param   <boolean>bMilitary              Use 24 hour time.
     * @return  The formatted time, or an empty string if no time is given.
     ******************************************************************************************/
    public static final String ShortLocalizedTime( String sTime, boolean bMilitary ) throws ParseException
    {
        // if there is no date passed in, return an empty string
        if ( sTime.length() == 0)
            return ( "" );
    	
    	if (bMilitary)
    	{
	    	Date date = TimeDateUtil.TimeStringToDate( sTime );
	    	return TimeDateUtil.DateToString( date, "HH:mm a" );
    	}
    	return ShortAmPmTime( sTime );
    }
    /******************************************************************************************
     * CalcFloatingDate
     * 
     * Calculates a floating date (e.g. 3rd Wednesday in February 2004
     * 
     * @param   <int>nDayOfMonthOffset, The week of the month ( First, Second, etc. )
     * @param   <int>nDayOfMonthDay, The day of the week ( Sunday, Monday, etc. )
     * @param   <int>nMonth    The month of year  ( January = 0, February = 1 ...)
     * @param   <int>nYear    The year ( 2004 )
     * 
     * @return  The floating date string.
     ******************************************************************************************/
    public static final String CalcFloatingDate( int nDayOfMonthOffset, int nDayOfMonthDay, int nMonth, int nYear ) throws ParseException
    {
        String sTempDate = "";
        int nDOW, nPos;
        nDOW = nPos = 0;

        // Starts from the 1st of the month. nMonth is zero-based, as DateSerial expects.
        sTempDate = TimeDateUtil.DateSerial( nMonth, 1, nYear, 4, false );

    	Date date = TimeDateUtil.DateStringToDate( sTempDate );
    	Calendar cal = new GregorianCalendar();
		cal.setTime( date );
		// DAY_OF_WEEK runs Sunday = 1 to Saturday = 7, the same as TDL_SUNDAY to TDL_SATURDAY,
		// which nDayOfMonthDay is expected to use.
		nDOW = cal.get( Calendar.DAY_OF_WEEK );
		nPos = nDayOfMonthDay;

		// Adding a week keeps the step forward, so nPos ends as 0 to 6 days after the 1st.
		// February 2004 starts on Sunday (1); Wednesday (4) gives 3, i.e. February 4.
		if ( nPos < nDOW )
			nPos += 7;
        nPos -= nDOW;

        // An offset of 1 or less stops here, giving the first occurrence.
        if ( nPos > 0 )
            sTempDate = TimeDateUtil.DateAdd( sTempDate, nPos, 0, 0 );

        // Check if we need to go to a later occurence
        if ( nDayOfMonthOffset > 1 ) 
        {
            
            // nDOW now holds the number of extra weeks to add: offset 3 gives 2 weeks.
            nDOW = nDayOfMonthOffset - 1;

            // Offset 5 ("Last") tries four more weeks and drops back to three if that leaves the
            // month. For Wednesday in February 2004, 3 + 28 = 31 exceeds 29, so three weeks are
            // added, giving February 25.
            if ( nDOW == 4 ) 
            {   // Specified date = last(5)
                nPos += 28;

                // Check if pos is still in range of month
                if ( nPos >= TimeDateUtil.DaysPerMonth( nMonth, nYear ) )
                    --nDOW;

            }

            // Weeks are turned into days. Third Wednesday of February 2004: 2 * 7 = 14 days after
            // February 4 gives February 18.
            nPos = nDOW * 7;
            sTempDate = TimeDateUtil.DateAdd( sTempDate, nPos, 0, 0 );
        }  

        return sTempDate;
    }  

    public static final Date StringToDate(String str, String pattern) throws ParseException
    {
	    Date dt = null;
	    SimpleDateFormat dfTime;
	 
	    // parse(String) reads from the start of the text and throws ParseException when nothing
	    // matches.
	    dfTime = new SimpleDateFormat(pattern);
	    if (dfTime != null) 
	        dt = dfTime.parse(str);
	    return dt;
    }

    public static final String DateToString(Date date, String pattern)
    {
    	SimpleDateFormat formatter = new SimpleDateFormat( pattern );
    	return formatter.format( date );
    }
    
    public static final Date DateStringToDate(String sDate) throws ParseException 
 
    {
    	Date date = null;
	    try 
	    {
		    // The US pattern is tried first. The locale's short format is used only when it fails.
		    date = StringToDate( sDate, "MM/dd/yyyy" );
	    } 
	    catch (ParseException e) 
	    {
	        // fall back to the locale's short date format
	        try 
	        {
	        	DateFormat dfTime = DateFormat.getDateInstance( DateFormat.SHORT );
				if (dfTime != null)
					date = dfTime.parse(sDate);
			} 
	        catch (ParseException e1) 
	        {
				// Only the second failure reaches the caller.
				throw e1;
			}
	    }
		
	    return date;
    }

    public static final Date TimeStringToDate(String sTime) throws ParseException
    {
    	return StringToDate( sTime, "hh:mm:ss" );
    }

    public static final String DateToStringDate(Date date)
    {
        return DateToString(date, DATE_FORMAT);
    }

    public static final String DateToStringTime(Date date)
    {
        return DateToString(date, TIME_FORMAT);
    }

    public static final String FormatDate(int nMonth, int nDay, int nYear)
    {
        // Arguments are year, zero-based month and day, at midnight. The calendar is lenient, so
        // (1, 30, 2004) rolls over to March 1. That is why callers check ranges before calling.
        Calendar cal = new GregorianCalendar(nYear, nMonth, nDay);
        return DateToStringDate(cal.getTime());
    }

    public static final String FormatDate(int nMonth, int nDay, int nYear, String sPattern)
    {
        Calendar cal = new GregorianCalendar(nYear, nMonth, nDay);
        return DateToString(cal.getTime(), sPattern);
    }

    public static final String FormatTime(int nHour, int nMin, int nSec)
    {
        // Starts from the current moment and replaces only hour, minute and second. The date and
        // milliseconds stay but are not printed.
        GregorianCalendar cal = new GregorianCalendar();
        // HOUR_OF_DAY takes 0-23. The "hh" output shows it as 12-hour, so 0 prints as "12".
        cal.set(Calendar.HOUR_OF_DAY, nHour);
        cal.set(Calendar.MINUTE, nMin);
        cal.set(Calendar.SECOND, nSec);
        return DateToStringTime(cal.getTime());
    }

    /**
     * A parse failure is logged and returns 0, which looks the same as a real value of 0.
     */
    public static final long TimeToSecond(String sTime)
    {
	    long lSeconds = 0;
	
	    // convert the time into seconds
	    try 
	    {
	        Date dt = TimeStringToDate(sTime);
	        if (dt != null)
	        {
	        	Calendar calendar = new GregorianCalendar();
	        	calendar.setTime( dt );
	            lSeconds = calendar.get( Calendar.SECOND );
	        }
	    } 
	    catch (ParseException e) 
	    {
	    	error("TimeToSecond(): ParseException thrown! " + e.getMessage());
	    }
	    return lSeconds;
    }
 

    public static final long TimeToMinute( String sTime)
    {
	    long lMinutes = 0;
	
	 	try 
		{
	        Date dt = TimeStringToDate(sTime);
	        if (dt != null)
	        {
	        	Calendar calendar = new GregorianCalendar();
	        	calendar.setTime( dt );
	            lMinutes = calendar.get( Calendar.MINUTE );
	        }
	    } 
	    catch (ParseException e) 
	    {
	    	error("TimeToMinute(): ParseException thrown! " + e.getMessage());
	    }
	    return lMinutes;
    }

    public static final long TimeToHour(String sTime)
    {
	    long lHour = 0;
	
	    try 
	    {
	        Date dt = TimeStringToDate( sTime );
	        if (dt != null)
	        {
	        	Calendar calendar = new GregorianCalendar();
	        	calendar.setTime( dt );
	            // Calendar.HOUR is 0-11. "hh" parses "12" as hour 0, so "12:30:00" gives 0.
	            lHour = calendar.get(Calendar.HOUR);
	        }
	    } 
	    catch (ParseException e) 
	    {
	    	error("TimeToHour(): ParseException thrown! " + e.getMessage());
	    }
	    return lHour;
    }

    public static final long DateToDay(String sDate)
    {
        long lDay = 0;
	
	    try 
	    {
	        Date dt = DateStringToDate(sDate);
	        if (dt != null)
	        {
	        	Calendar calendar = new GregorianCalendar();
	        	calendar.setTime( dt );
	            lDay = calendar.get(Calendar.DAY_OF_MONTH);
	        }
	    } catch (ParseException e) 
	    {
	    	error("DateToDay(): ParseException thrown! " + e.getMessage());
	    }
	    // 0 on failure can never be a real day of the month.
	    return lDay;
    }

    public static final long DateToMonth(String sDate)
    {
        long lMonth = 0;
	
	    try 
	    {
	        Date dt = DateStringToDate(sDate);
	        if (dt != null)
	        {
	        	Calendar calendar = new GregorianCalendar();
	        	calendar.setTime( dt );
	            // Zero-based (0-11). 0 is also returned on failure, which looks the same as
	            // January.
	            lMonth = calendar.get(Calendar.MONTH);
	        }
	    } catch (ParseException e) 
	    {
	    	error("DateToMonth(): ParseException thrown! " + e.getMessage());
	    }
	    return lMonth;
    }

    public static final long DateToYear(String sDate)
    {
        long lYear = 0;
	
	    try 
	    {
	        Date dt = DateStringToDate(sDate);
	        if (dt != null)
	        {
	        	Calendar calendar = new GregorianCalendar();
	        	calendar.setTime( dt );
	            lYear = calendar.get(Calendar.YEAR);
	        }
	    } 
	    catch (ParseException e) 
	    {
	    	error("DateToYear(): ParseException thrown! " + e.getMessage());
	    }
	    
	    // 0 on failure can never be a real parsed year.
	    return lYear;
    }

    public static final String CurrentDate()
    {
        Calendar cal = Calendar.getInstance();
        
        // The zero-based month from Calendar goes straight back into FormatDate, which expects the
        // same.
        return FormatDate(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.YEAR));
    }

    public static final String CurrentTime()
    {
        Calendar cal = Calendar.getInstance();
        
        // Calendar.HOUR (0-11) goes into a HOUR_OF_DAY setter. The printed "hh" value is the same
        // as for the 24-hour hour, e.g. 3 PM prints "03".
        return FormatTime( cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND) );
    }
	
	/**
	* TimeDateDiff
	* 
	* This function calculates the time/date between 2 timeDates
	* 
	* @param   <String>sTimeDate1          The first timeSerial/date to diff.
	* @param   <String>sTimeDate2          The second timeSerial/date to diff.
	* @param   <int>nTimeField             The Calendar field to diff: YEAR, MONTH, DAY_OF_MONTH, HOUR, MINUTE or SECOND
	* @param   <ObjectRef>rbOneLtTwo       1<2 var (TRUE).
	* @return  the difference in units of the given field, 0 for other fields
	*/
	public static final long TimeDateDiff( String sTimeDate1, String sTimeDate2, int nTimeField, ObjectRef rbOneLtTwo ) throws ParseException
	{
	    long    diffValue = 0;
	    Date    timedate1 = null;
	    Date    timedate2 = null;
	 
	    try 
	    {
	    	// If either string fails the date patterns, both are parsed again as times, so the two
	    	// are always read the same way.
	    	timedate1 = DateStringToDate( sTimeDate1 );
	    	timedate2 = DateStringToDate( sTimeDate2 );
	    } 
	    catch (ParseException e) {
			timedate1 = TimeStringToDate( sTimeDate1 );
			timedate2 = TimeStringToDate( sTimeDate2 );
		}
	    
	    // Calendar.HOUR is handled, not HOUR_OF_DAY. Any field not listed returns 0 and leaves
	    // rbOneLtTwo unchanged.
	    switch (nTimeField)
	    {
		    case Calendar.YEAR:
		    {
		    	// DateToYear returns 0 for text that is not a date, so times give a year
		    	// difference of 0.
		    	long lNowYear1 = DateToYear( sTimeDate1 );
		    	long lNowYear2 = DateToYear( sTimeDate2 );
		    	rbOneLtTwo.valueOf( timedate1.before( timedate2 ));
		    	diffValue = Math.abs( lNowYear2 - lNowYear1 );
		    	break;
		    }

		    case Calendar.MONTH:    
		    {
		    	long lNowMonth1, lNowYear1;
              	long lNowMonth2, lNowYear2;
              	lNowMonth2 = lNowYear2 = lNowMonth1 = lNowYear1 = 0;
              	
              	lNowMonth1 = DateToMonth( sTimeDate1 );
              	lNowYear1 = DateToYear( sTimeDate1 );
              	lNowMonth2 = DateToMonth( sTimeDate2 );
              	lNowYear2 = DateToYear( sTimeDate2 );
              	
              	rbOneLtTwo.valueOf( timedate1.before( timedate2 ));
              	
              	long diffYears = lNowYear2 - lNowYear1;
              	
              	// convert the year and month difference to months
              	diffValue = lNowMonth2 - lNowMonth1;
              	diffValue = Math.abs( diffValue + diffYears * TDL_MONTHS_PER_YEAR );
              	
              	break;
		    }

		    case Calendar.DAY_OF_MONTH: 
		    {
              	rbOneLtTwo.valueOf( timedate1.before( timedate2 ));
		      	long diffMillis = timedate2.getTime() - timedate1.getTime();
		      	// convert the millisecond difference to days
		      	diffValue = Math.abs( diffMillis / ONE_DAY );
		      	break;
		    }
		    
		    case Calendar.HOUR: 
		    {
              	rbOneLtTwo.valueOf( timedate1.before( timedate2 ));
		      	long diffMillis = timedate2.getTime() - timedate1.getTime();
		      	// convert the millisecond difference to hours
		      	diffValue = Math.abs( diffMillis / ONE_HOUR );
		      	break;
		    }
		    
		    case Calendar.MINUTE: 
		    {
              	rbOneLtTwo.valueOf( timedate1.before( timedate2 ));
		      	long diffMillis = timedate2.getTime() - timedate1.getTime();
		      	// convert the millisecond difference to minutes
		      	diffValue = Math.abs( diffMillis / ONE_MINUTE );
		      	break;
		    }
		      
		    case Calendar.SECOND:    
		    {
              	rbOneLtTwo.valueOf( timedate1.before( timedate2 ));
		      	long diffMillis = timedate2.getTime() - timedate1.getTime();
		      	// convert the millisecond difference to seconds
		      	diffValue = Math.abs( diffMillis / ONE_SECOND );
		      	
		      	break;
		    }
	    }
	    return diffValue; 
	}

	 /**
	 * getNextTimeout
	 * 
	 * This function returns the time to be triggered next time.
	 * 
	 * @param   <long> timeout   in milliseconds.
	 * @return  <long> nextTimeout
	 */
	public static final long getNextTimeout(long timeout)
	{
    	long nextTimeout = 0;
    	
    	Calendar now = new GregorianCalendar();
    	Date nowTime = now.getTime();
    	
    	// An absolute epoch time in milliseconds, meant to be passed later to isTimeExpired.
    	nextTimeout = nowTime.getTime() + timeout;
    	
    	return nextTimeout;
	}

	
	/** Returns true if the current time is past the given time in milliseconds. */
   public static final boolean isTimeExpired(long timeout)
   {
       boolean bExpired = false;
       
   		Calendar now = new GregorianCalendar();
		Date nowTime = now.getTime();
	
		Date dt = new Date( timeout );

		// Strictly after, so the exact millisecond of the deadline is not yet expired.
		if ( nowTime.after( dt ))
		    bExpired = true;
		
		return bExpired;
	} 
	
    private static final void error(String str)
    {
    	// Errors go to standard output only; callers see only the 0 default.
    	System.out.println("TimeDateUtil: ERROR - " + str);
    }
}
