package com.sysavio.watchpoint.pmm.core;

/**
 * Whether applying the nationalization rules to a title left it valid, and why not.
 */
public class NationalizeTitleInfo
{
	private boolean successfulNationalization;
	private String errorMessage;

	public NationalizeTitleInfo(boolean successfulNationalization)
	{
		this.successfulNationalization = successfulNationalization;
	}

	public boolean isSuccessfulNationalization()
	{
		return successfulNationalization;
	}

	public void setSuccessfulNationalization(boolean successfulNationalization)
	{
		this.successfulNationalization = successfulNationalization;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
}
