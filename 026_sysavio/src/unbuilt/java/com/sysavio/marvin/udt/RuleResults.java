package com.sysavio.marvin.udt;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The bean contains the title information which was automatically updated and a
 * list of messages which occurred during the execution process.
 */
public class RuleResults implements Serializable {

	private static final long serialVersionUID = 1433377660067537742L;

	//the title object processed w/ modifications if they existed.
	private Title title;
	
	private boolean modified;
	
	/**
	 * ranRuleType matches on package name, exactly and case-sensitively.
	 */
	private Set<TrePackage>ruleTypesRun = new HashSet<TrePackage>();
	
	private List<ActionMessage> messages;
	
	public RuleResults(Title title) {
		this.title = title;
		this.modified = false;
		this.messages = new ArrayList<>();
	}
	
	public void setTitle(Title title) {
		this.title = title;
	}
	
	public Title getTitle() {
		return title;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	public void setMessages(List<ActionMessage> messages) {
		this.messages = messages;
	}

	public List<ActionMessage> getMessages() {
		return messages;
	}
	
	@Override
	public String toString() {
		// Requires a non-null title.
		String out = this.title.toString();
		out += " " + this.messages.toString();
		return out;
	}

	public void addRuleTypeRun(TrePackage ruleType) {
		this.ruleTypesRun.add(ruleType);
	}
	
	/**
	 * Checks whether a package with the given name was run.
	 * 
	 * @param ruleType
	 * @return
	 */
	public boolean ranRuleType(String ruleType) {
		
		for (TrePackage tpack : this.ruleTypesRun) {
			if (tpack.getName().equals(ruleType)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Merge the given rule results with the current result instance.
	 * 
	 * NOTE : This does not check to confirm the rule types are the same while
	 * merging!!!
	 * 
	 * @param rr
	 */
	public void merge(RuleResults rr) {

		// Results for a different title are dropped silently. Only messages and the modified flag
		// are merged; rule types run by rr are not carried over.
		if (rr.getTitle().equals(this.getTitle())) {
			this.messages.addAll(rr.getMessages());

			// The flag only ever moves from false to true here, so one modified result marks the
			// merged result as modified.
			if (rr.isModified()) {
				this.setModified(rr.isModified());
			}

		}

	}

}
