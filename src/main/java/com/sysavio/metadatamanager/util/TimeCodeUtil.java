/*
 * Converts between SMPTE hh:mm:ss:ff time codes and float seconds, and also accepts NPT values and
 * the BOS and EOS markers. A single shared instance is created lazily. Its constructor takes the
 * first regex the schema helper returns for each of the NPT and SMPTE simple types. isNPT, isSMPTE
 * and toSeconds test input against those patterns.
 */
package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.search.SearchSchemaHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeCodeUtil {
	private static TimeCodeUtil instance;
	
	private String nptRegex;
	private String smpteRegex;
	
	private static String BOS = "BOS";
	private static String EOS = "EOS";	
	private static float BOS_FLOAT_VALUE = 0;	
	private static float EOS_FLOAT_VALUE = 1000000;
	private static int PRECISION = 3;
	private static int DEFAULT_FRAME_RATE = 30;
			
	/**
	 * Synchronized so that only one instance is built even when the first calls race.
	 */
	public static synchronized TimeCodeUtil getInstance() {
		if (instance == null) {
			instance = new TimeCodeUtil();
		}
		
		return instance;
	}

	private TimeCodeUtil() {
		SearchSchemaHelper helper = new SearchSchemaHelper();
		 
		String simpleTypeName = "NPTTimeCodeType";
		List<String> regexs = helper.getRegexsForSimpleType(simpleTypeName);
		
		if(!regexs.isEmpty()) {
			nptRegex = regexs.get(0);
		}
				
		simpleTypeName = "SMPTETimeCodeType";
		regexs = helper.getRegexsForSimpleType(simpleTypeName);
		if(!regexs.isEmpty()) {
			smpteRegex = regexs.get(0);
		}
	}
	
	
	/**
	 * Compiles the pattern on every call, and the whole string must match, not just part of it.
	 */
	public boolean isNPT(String timeCode) {
		Pattern p = Pattern.compile(nptRegex);
		Matcher m = p.matcher(timeCode);

		return m.matches();
	}
	
	public boolean isSMPTE(String timeCode) {
		Pattern p = Pattern.compile(smpteRegex);
		Matcher m = p.matcher(timeCode);

		return m.matches();
	}
	
	public boolean isBOS(String timeCode) {		
		if(timeCode.trim().equalsIgnoreCase(BOS)) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isEOS(String timeCode) {
		if(timeCode.trim().equalsIgnoreCase(EOS)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isTimeCode(String value) {		
		if(isSMPTE(value)) return true;		
		if(isNPT(value)) return true;
		return false;		
	}
	
	public float toSeconds(String tcValue) {		
		int frameRate = DEFAULT_FRAME_RATE;
		return toSeconds(tcValue, frameRate);		
	}

	/**
	 * Checks BOS, EOS, NPT, then SMPTE, and returns -1 when none match. For SMPTE "01:02:03:15" at
	 * 30 fps: 3600 + 120 + 3 + 15/30 = 3723.5.
	 */
	public float toSeconds(String tcValue, int frameRate) {		
		float floatValue = -1;
		if(getInstance().isBOS(tcValue)) {
			floatValue = BOS_FLOAT_VALUE;
		}
		else if(isEOS(tcValue)) {
			floatValue = EOS_FLOAT_VALUE;			
		}
		else if (isNPT(tcValue)) {
			floatValue = getFixedPrecisionFloat(tcValue);			
		}
		else if (isSMPTE(tcValue)) {
			String[] tcArray = tcValue.split(":");
			int hours = Integer.parseInt(tcArray[0]) * 60 * 60;
			int minutes = Integer.parseInt(tcArray[1]) * 60;
			int seconds = Integer.parseInt(tcArray[2]);
			float frames = Integer.parseInt(tcArray[3]) * (1f/frameRate);
			floatValue = getFixedPrecisionFloat(hours+minutes+seconds+frames);
		}
		return floatValue;		
	}
	
	private float getFixedPrecisionFloat(String strNum) {
		return getFixedPrecisionFloat(Float.parseFloat(strNum));		
	}

	/**
	 * The BigDecimal holds the float's exact binary value, is rounded half up to three decimals,
	 * then converted back to the nearest float; 1.23456 becomes 1.235.
	 */
	public float getFixedPrecisionFloat(float num) {
		BigDecimal bd = new BigDecimal(num);
		BigDecimal bdFixePrecision = bd.setScale(PRECISION, RoundingMode.HALF_UP);
		return bdFixePrecision.floatValue();
	}
	
	/**
	 * Truncates to whole seconds and turns the rounded fraction into a frame count: 3723.5 at 30
	 * fps gives 3723 s and frame 15, so hours 1, minutes 2, seconds 3, "01:02:03:15".
	 */
	public String toSMPTE(float nptValue, int frameRate) {		
		//only take the integer part of npt time (hence, no fraction seconds)  
		int timeInSeconds = (int)nptValue;		
		
		//recalculate the fixed decimal accuracy of the raction of a second
		float frameFaction = getFixedPrecisionFloat((nptValue - timeInSeconds));
		
		//a fraction that rounds to a whole frame rate carries into the next second
		if (Math.round(frameFaction * frameRate) >= frameRate) {
			// For example, 10.99 at 30 fps gives 29.7 frames, which rounds to 30, so the result is
			// 11 seconds, frame 0.
			timeInSeconds++;
			frameFaction = 0;
		}
		
		int hours = (timeInSeconds / 3600);
		int secondsLeft = (timeInSeconds - (hours * 3600));
		int minutes = (secondsLeft / 60);
		int seconds = secondsLeft - (minutes * 60);				
		int frame = Math.round(frameFaction * frameRate);	
		return padWitZero(hours) + ":" + padWitZero(minutes) + ":" + padWitZero(seconds) + ":" + padWitZero(frame);		
	}
	
	/**
	 * Pads only single-digit values to two digits; larger numbers such as 120 hours come out
	 * unpadded.
	 */
	private String padWitZero(int num) {
		if(num > 9)
			return num + "";		
		return "0" + num;
	}
}
