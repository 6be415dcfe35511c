package com.sysavio.cms.ui.workflow.client.model;

import java.io.Serializable;

/**
 * A resource busy with a work order (an activity): the resource, the work order's process id,
 * template, current node and progress, and the title it works on with the title's display name.
 */
public class ActiveResource implements Serializable {

	private static final long serialVersionUID = -2766046423785398764L;

	private long id;
	private String name;
	private long processId;
	private String template;
	private String node;
	private String progress;
	private long titleId;
	private String titleDisplayName;

	public ActiveResource() {
	}

	public ActiveResource(long id, String name, long processId, String template, String node, String progress,
			long titleId, String titleDisplayName) {
		this.id = id;
		this.name = name;
		this.processId = processId;
		this.template = template;
		this.node = node;
		this.progress = progress;
		this.titleId = titleId;
		this.titleDisplayName = titleDisplayName;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getProcessId() {
		return processId;
	}

	public String getTemplate() {
		return template;
	}

	public String getNode() {
		return node;
	}

	public String getProgress() {
		return progress;
	}

	public long getTitleId() {
		return titleId;
	}

	public String getTitleDisplayName() {
		return titleDisplayName;
	}
}
