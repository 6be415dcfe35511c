package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds delay notifications for schedules from the settings in progress.xml. Subclasses decide
 * delay and message text.
 */
public abstract class 
    AbstractNotificationGenerator implements INotificationGenerator
{

    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

    private static final String PMM_CONFIG_DIR = "pmm";


    private String metadataFieldName;

    private String metadataFieldType;

    /** Logger */
    private static final Logger logger = Logger.getLogger(AbstractNotificationGenerator.class);

    protected ITTVDataModelHandler ttvSpecHandler;

    /**
     * Reads the configuration in the constructor, so a missing file or a missing variable name or
     * type makes construction throw ScheduleRuntimeException.
     */
    AbstractNotificationGenerator() {
        setTitleMetadataInfo();
        // Get the Spring context instance
        ApplicationContext springContext =
            ApplicationContextHelper.getInstance().getContext();
                
        // Get the data model handler that the class is associated with.
        ttvSpecHandler = (ITTVDataModelHandler) springContext.getBean("TTVSpecHandler");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public Notification getNotification(Schedule schedule) {
        
        return getNotificationBody(this, schedule);
        
    }

    /**
     * Constructs a comma separated list of the configured metadata value of each title,
     * falling back on the title id where the value is empty.
     * @param status
     * @param titles
     * @return the message, or null if the metadata field name or type is not configured
     */
    @Transactional
    protected String constructMessage(String status, Collection<Title> titles)
    {
        // An empty titles collection gives "" rather than null.
        String message = "";

        if ((this.metadataFieldName == null) || (this.metadataFieldType == null)) {
            return null;
        }


        for ( Title title: titles ) {

            Asset asset = title.getAsset();
            List<Field> fields = asset.getAllFieldsForXpath(this.metadataFieldType, this.metadataFieldName);
            if(fields.isEmpty())
            {
                // Titles without the field are left out entirely; the id fallback applies only to
                // an empty value.
                continue;
            }

            // Only the first matching field is used. Three titles with values "A", "" (id 42) and
            // "B" give "A, 42, B".
            String value = fields.get(0).getValue();
            //If no value found fall back on title id
            if ( value == null || value.length() == 0 ) {
                value = title.getId().toString();
            }

            // Sets list separator
            if ( message.length() > 0 ) {
                message += ", ";
            }

            message += value;
        }

        return message;
    }
    
    /**
     * Concrete class implementation should implement this method, and should generate
     * a message based on its type.
     * @param notification
     * @param status
     * @param titles
     */
    protected abstract void addMessage(Notification notification, String status, Collection<Title> titles);
    
    protected abstract String getType();
   
    
    /**
     * Returns current day time at midnight.
     * @return
     */
    protected Date getToday() {
        // Midnight in the default time zone.
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime( date );
        calendar.set( Calendar.HOUR_OF_DAY, 0 );
        calendar.set( Calendar.MINUTE, 0 );
        calendar.set( Calendar.SECOND, 0 );
        calendar.set( Calendar.MILLISECOND, 0 );
        return calendar.getTime();
    }
    
    /**
     * Calendar handles rollover, so adding -1 to the first of a month gives the last day of the
     * previous month.
     */
    protected Date diff( Date date, int days ) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime( date );
        calendar.add( Calendar.DAY_OF_MONTH, days );
        return calendar.getTime();
    }
    
    protected Collection<NotificationSetting> getSettings() {
        
        Collection<NotificationSetting> settings = new ArrayList<NotificationSetting>();
        
        try {
            Document document = getConfiguration();
            
            XPath xpath = XPathFactory.newInstance().newXPath();
            
            // Query all statuses configured for this schedule type.
            String path = "//schedule[@type='"+getType()+"']/status";
            
            logger.debug("Path "+path);
            
            // Settings follow the document order of the status elements.
            NodeList statuses = (NodeList)xpath.evaluate(path, document, XPathConstants.NODESET);
            
            for ( int i=0; i<statuses.getLength(); i++ ) {
                Node status = statuses.item(i);
                
                // Get name
                String name = (String)xpath.evaluate("name", status, XPathConstants.STRING);
                
                // Get offset in days
                String att = (String)xpath.evaluate("offset", status, XPathConstants.STRING);
                // A missing or non-numeric offset throws here and is wrapped below, so one bad
                // status fails the whole read.
                Integer offset = Integer.parseInt(att);
                
                logger.debug("Progress name "+name+" offset "+offset);
                
                settings.add( new NotificationSetting(name, offset) );
            }
            
            return settings;
        }
        catch ( Exception e ) {
            throw new ScheduleRuntimeException( "Unable to read progress item name", e );
        }
    }
    /**
     * This methods reads in the title metadata field name and type
     */
    protected void setTitleMetadataInfo()
    {                
        // Only the first variable name and the first variable type anywhere in the document are
        // used.
        String fieldNamePath = "//variable/name";

        String fieldTypePath = "//variable/type";
        
        try {
            Document document = getConfiguration();
            
            XPath xpath = XPathFactory.newInstance().newXPath();
            
            Node fieldNameNode = (Node)xpath.evaluate(fieldNamePath, document, XPathConstants.NODE);

            Node fieldTypeNode = (Node)xpath.evaluate(fieldTypePath, document, XPathConstants.NODE);

            
            if ( fieldNameNode == null || fieldTypeNode == null ) {
                // This is thrown inside the try, so the catch below wraps it under "Unable to read
                // metadata field name".
                throw new ScheduleRuntimeException( "Variable name and type must be specified." );
            }
            
            this.metadataFieldName = fieldNameNode.getTextContent();
            
            logger.debug("metadataFieldName " + this.metadataFieldName);

            this.metadataFieldType = fieldTypeNode.getTextContent();
            
            logger.debug("metadataFieldType " + this.metadataFieldType);
            

        }
        catch ( Exception e ) {
            throw new ScheduleRuntimeException( "Unable to read metadata field name", e );
        }
        
    }

    /**
     * This method reads the configuration file for schedules.
     * @return
     * @throws Exception
     */
    protected Document getConfiguration() throws Exception
    {
        // If the property is unset, the path starts with "null". For example, "/opt/p" gives
        // "/opt/p/conf/pmm/progress.xml".
        String dir = System.getProperty(PRODUCT_DIR )+File.separator+"conf";
        
        String path = dir+File.separator+PMM_CONFIG_DIR+File.separator + "progress.xml";
        File file = new File( path );
        // External entities are not resolved
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // An unsupported feature throws ParserConfigurationException, which propagates to the
        // caller.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setExpandEntityReferences(false);
        // The file is parsed again on every call, once in the constructor and once per
        // getSettings.
        Document document = factory.newDocumentBuilder().parse(file);
        return document;
    }

 
    /**
     * Checks if a title is delayed.
     * @param title
     * @return
     */
    protected abstract boolean isTitleDelayed( Title title, Schedule schedule, String status );
    
    /**
     * Builds the notification for the delayed titles of a schedule.
     * @param generator
     * @param schedule
     * @return the notification, or null if no title is delayed
     */
    private static final Notification getNotificationBody(AbstractNotificationGenerator generator, Schedule schedule) {
        // Stays null unless some title is delayed for some status.
        Notification notification = null;

        // Exit if no titles available.
        if ( schedule.getTitles().isEmpty() ) {
            return null;
        }
        

        Iterator<NotificationSetting> iterator = generator.getSettings().iterator();

        while ( iterator.hasNext() ) {

            NotificationSetting progress = iterator.next();

            // An offset of -3 puts the deadline three days before the schedule date.
            int delta = progress.offset;
            String status = progress.status;

            // Get deadline date            
            Date deadline = generator.diff( schedule.getDate(), delta );

            logger.debug("Deadline "+deadline);

            // Is deadline after today?
            if ( deadline.after(generator.getToday()) ) {
                logger.debug(schedule + ", is after cutoff date for status " + status);
                continue;
            }

            boolean warn = false;

            // Titles are collected per status, while one notification gathers titles and messages
            // across all statuses.
            Collection<Title> titles = new HashSet<Title>();

            for ( Title title: schedule.getTitles() ) {
                if ( generator.isTitleDelayed(title, schedule, status) ) {
                    logger.debug("Adding notification for "+schedule+", title "+title);

                    // Create Notification on first title found.
                    if ( notification == null ) {
                        notification = new Notification(schedule);
                    }
                    notification.addTitle(title);

                    titles.add(title);

                    warn = true;
                }
            }

            if ( warn ) {
                generator.addMessage(notification, status, titles);
            }

        }

        return notification;
    }

    
}
