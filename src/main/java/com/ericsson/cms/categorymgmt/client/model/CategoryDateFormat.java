/*
 * Adapts a GWT DateTimeFormat pattern to the date input widget's Format contract. parse turns
 * non-empty text into a Date by strict parsing, and returns null for null, empty or unparseable
 * text. format renders a null date as an empty string, and reset does nothing.
 */
package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.DateTimeInputWidget;

import java.util.Date;

public class CategoryDateFormat extends DateTimeFormat implements DateTimeInputWidget.Format
{
    public CategoryDateFormat( String pattern )
    {
        super( pattern );
    }

    @Override
    public Date parse( DateTimeInputWidget widget, String text, boolean reprotError )
    {
        Date date = null;
        if( text != null && text.length() > 0 )
        {
            try
            {
                date = super.parseStrict( text );
            }
            catch( IllegalArgumentException e )
            {
                // unparseable text yields a null date
            }
        }
        return date;
    }

    @Override
    public void reset( DateTimeInputWidget widget, boolean reset )
    {
    }

    @Override
    public String format( DateTimeInputWidget widget, Date date )
    {
        String strDate = "";
        if( date != null )
        {
            strDate = super.format( date );
        }
        return strDate;
    }
}
