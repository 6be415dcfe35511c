package com.sysavio.watchpoint.pmm.entities;

	/**
	 * Constants are listed in lifecycle order. ordinal() and compareTo follow this order, so
	 * reordering changes both.
	 */
	public enum TitleStatus { 
	    /** Title is being created. */
	    DRAFT, 
	    /** Asset structure is finalized. */
	    COMMITTED, 
	    
	    /** Metadata is being checked.   */
	    READY, 
	    /** Metadata has been checked and is considered acceptable. */
	    APPROVED, 
	    /** Title is no longer valid and no longer available for use. */
	    RETIRED,
	    /** Title is marked for deletion. */
	    DELETED,
	    /** Title is planned in a schedule. */
	    PLANNED
	}
