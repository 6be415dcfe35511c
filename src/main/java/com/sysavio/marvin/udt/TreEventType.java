/*
 * Lists the event kinds, each tied to a string key that toString returns and lookup matches.
 */
package com.sysavio.marvin.udt;

public enum TreEventType {
	INGEST	("Ingested"), 
	TITLEUICREATE ("TitleUICreated"), 
	TITLEUIUPDATE ("TitleUIUpdated"),
	TITLENATIONALIZED ("TitleNationalized"),
	SCHEDULE ("Schedule")
	
	;
	
	private String key;
	
	private TreEventType(String key) {
		this.key = key;
	}
	
	public String toString() {
		return this.getKey();
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * Matches ignoring case, so "schedule" gives SCHEDULE; an unknown or null key returns null.
	 */
	public static TreEventType lookup(String key) {
		
		TreEventType[] values = values();
		for(TreEventType etype : values) {
			if (etype.getKey().equalsIgnoreCase(key)) {
				return etype;
			}
		}
		
		return null;
	}
}
