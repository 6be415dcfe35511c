/*
 * Builds a comparison predicate for a from/to range on a string, date or numeric search field.
 * getPredicate picks a lower-bound, upper-bound or between form by which bound is null or empty,
 * and doubles quotes in literals. For dates it stretches the upper bound to the end of its day, so
 * that day is included.
 */
package com.sysavio.workflow.driver.search;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * @brief Class for a parameter that applies a range to searches.
 *
 * The range currrently allows for a from and to to be specified.
 */
public class RangeParameter extends SearchParameterBase{
	/**
	 * Both bounds are kept as text; null and the empty string both mean that side of the range is
	 * open.
	 */
	private String from = null;
	private String to = null;
	
	public RangeParameter(String name) {
		super(name);
	}
	
	public RangeParameter(String name, SearchType fieldType) {
		super(name, fieldType);
	}
	
	public RangeParameter(String name, SearchType fieldType, boolean varInstance) {
		super(name, fieldType, varInstance);
	}
	
	public RangeParameter(String name, SearchType fieldType, String from) {
		this(name, fieldType);
		this.from = from;		
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	@Override
	public String getPredicate() {		
		// Only to set gives <= 'to', only from gives >= 'from', and both give between; for from a
		// and to c'd the result is between 'a' AND 'c''d'.
		if(getFieldType() == SearchType.STRING){
			if (from == null || from.equals("")){
				return " <= '" + escapeLiteral(to) + "'";
			}else if (to == null || to.equals("")){
				return " >= '" + escapeLiteral(from) + "'";
			}else{
				return " between '" + escapeLiteral(from) + "' AND '" + escapeLiteral(to) + "'";
			}
		}else{
			if(getFieldType() == SearchType.DATE){
				if(from == null || from.equals("")){
					// The upper date carries a time of day, so its mask adds hours, minutes and
					// seconds in 24-hour form to match what getModifiedToDate writes.
					return " <= to_date('" + escapeLiteral(getModifiedToDate()) + "','" + "yyyy-MM-dd hh24:mi:ss" + "' )";
				}else if(to == null || to.equals("")){
					return " >= to_date('" + escapeLiteral(from)  + "','" + DATE_FORMAT + "' )";
				}else{
					return " between to_date('" + escapeLiteral(from) +"','" + DATE_FORMAT + "' ) AND to_date('" + escapeLiteral(getModifiedToDate()) + "','" + "yyyy-MM-dd hh24:mi:ss" + "' )";
				}
			}

			//Number assumed.
			if (from == null || from.equals("")){
				return " <= " + numberLiteral(to);
			}else if (to == null || to.equals("")){
				return " >= " + numberLiteral(from);
			}else{
				return " between " + numberLiteral(from) + " AND " + numberLiteral(to);
			}
		}
	}
	
	private static String escapeLiteral(String text){
		return text == null ? null : text.replace("'", "''");
	}
	
	/**
	 * Used for any type that is neither STRING nor DATE; only NUMERIC bounds are checked, by
	 * parsing them as BigDecimal, which throws on non-numeric text.
	 */
	private String numberLiteral(String text){
		if(text != null && getFieldType() == SearchType.NUMERIC){
			new BigDecimal(text.trim());
		}
		return text;
	}
	
	/**
	 * Parses to with DATE_FORMAT, adds a day and takes off a second, so a to of day D becomes D at
	 * 23:59:59; a parse failure is rethrown unchecked.
	 */
	private String getModifiedToDate(){
		if(to != null && !to.equals("")){
		    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			SimpleDateFormat formatBetter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			GregorianCalendar c = new GregorianCalendar();
		    try {
		    	c.setTimeInMillis(format.parse(to).getTime());
				c.add(Calendar.DATE, 1); //Add one day to be inclusive of the day specified.
				c.add(Calendar.SECOND, -1); //Subtract one second so the range ends at the last second of that day.
				return formatBetter.format(c.getTime());
			} catch (ParseException e) {
				throw new RuntimeException("Could not evaluate the 'to' date" + to, e);
			}
		}else{
			return to;
		}
	}

}
