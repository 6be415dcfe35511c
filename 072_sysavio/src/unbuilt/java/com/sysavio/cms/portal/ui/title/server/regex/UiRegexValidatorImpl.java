package com.sysavio.cms.portal.ui.title.server.regex;

import com.sysavio.cms.portal.ui.title.client.criteria.regex.UiRegexValidationException;
import com.sysavio.cms.portal.ui.title.client.criteria.regex.UiRegexValidator;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.regex.PatternSyntaxException;

/**
 * Simple service to validate the passed in regular expression.
 * Please note : the expressions are evaluated with the Java regular expression support,
 * which does not follow the full Perl regular expression specification.
 */
public class UiRegexValidatorImpl implements UiRegexValidator, NeptuneRemoteService
{
    /**
     * Returns if the passed in sample value matches the passed in regular expression.
     * 
     * @param regex - a regular expression 
     * @param sampleValue - the value to match against the regular expression
     * @return true if the sample value matches the regular expression
     * @throws UiRegexValidationException if the regular expression is syntactically invalid
     * 
     * @neptune.remoteParameterClassName java.lang.String
     * @neptune.remoteParameterClassName java.lang.String 
     */
    @Override
    public Boolean tryRegex( String regex, String sampleValue ) throws UiRegexValidationException
    {
    	try
		{
    		return sampleValue.matches( regex );
		}
		catch( PatternSyntaxException ex )
		{
			throw new UiRegexValidationException();
		}
    }

    /**
     * Returns if the passed in regular expression is considered to be valid on our
     * backend systems.
     * 
     * @param regex - a regular expression 
     * @return true if the condition is syntactically valid on our backend systems
     * @neptune.remoteParameterClassName java.lang.String 
     */
    @Override
    public Boolean validateRegex( String regex )
	{
    	try
		{
    		// Currently we don't do cross checking with the value left match.
    		// we just validate that the RegEx can run without an exception
    		// therefore we pass in a dummy "abcd" value
    		"abcd".matches( regex );
    		return true;
		}
		catch( PatternSyntaxException ex )
		{
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
	 */
	public String getRelativePath()
	{
		return "service/rules/uiRegexValidator";
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
	 */
	public Class<?> getServiceImplementation()
	{
		return this.getClass();
	}
}
