package com.sysavio.cms.portal.content.titlelist.client.imageeditor;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.cms.portal.content.titlelist.client.model.SaveImageRequest;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * This is a special, image specific DataTypeWidget wrapping an
 * ImageWidget. The text value is the Base64 image data of the
 * wrapped SaveImageRequest.
 *
 * @param <DataType>
 *
 */
public class TypedImageBoxWidget<DataType> extends DataTypeWidget<DataType>
{
    /** Widget containing image and buttons. */
    private ImageWidget widget;
    
    /** Converter for converting image/file strings */
    private IValueConverter<DataType> valueConverter;
    
    /**
     * getValue and isValidValue convert this field, and setValue writes the converted string to
     * this field and to the image.
     */
    private String url;
    
    /**
     * Constructor for the TypedImageBoxWidget object.
     * 
     * @param valueConverter
     * @param saveImageRequest 
     */
    public TypedImageBoxWidget(IValueConverter<DataType> valueConverter, SaveImageRequest saveImageRequest)
    {
        this.valueConverter = valueConverter;
        this.widget = new ImageWidget(saveImageRequest);
        // The ImageWidget becomes this widget's root, so styles, titles and DOM handlers below
        // apply to it.
        super.initWidget(widget);
    }
    
    @Override
    public DataType getValue() 
    {  
      DataType value = null;  
      try 
      {      
        // A ValueFormatException is swallowed here, so a value that cannot be converted gives
        // null, and isValidValue reports it as invalid.
        value = (this.valueConverter.getTypedValue(url));  
      } 
      catch (ValueFormatException vfe) 
      {  
      //isValidValue handles ValueFormatExceptions caught here. Return the (null) value  
      //that is out of the try block.  
      }    
      return value;  
    }  

      @Override
      public void setValue(DataType value) 
      {    
        setValue(value, false);  
      }  
        
      @Override
      public void setValue(DataType value, boolean fireEvents) 
      {    
          // fireEvents is not used, so no ValueChangeEvent is fired; the converter's string form
          // becomes the image URL.
          this.url = this.valueConverter.getStringValue(value);
          this.widget.getImage().setUrl(this.url);
          this.updateWidgetState();
      }  
      
      @Override
      public HandlerRegistration addValueChangeHandler(ValueChangeHandler<DataType> handler) 
      {  
          return addHandler(handler, ValueChangeEvent.getType());  
      }  

      @Override
      public String getTextValue() 
      {     
        // The text value is the Base64 data held by the save request, separate from the displayed
        // image URL.
        return widget.getSaveImageRequest().getImageDataBase64();
      }  
      
      @Override
      public void setTextValue(String textValue)
      {  
        widget.getSaveImageRequest().setImageDataBase64(textValue);
      }  
      
      public boolean isEnabled() 
      {  
        // not relevant  
        return true;  
      }  
      
      @Override
      public void setEnabled(boolean enabled) 
      {  
        // Not necessary as an image cannot be edited 
      }  
      
      @Override
      public boolean isReadOnly()
      {
        // Not necessary as an image cannot be edited 
        return false;
      }
      
      @Override
      public void setReadOnly(boolean readOnly)
      {
          // Not necessary as an image cannot be edited 
      }  
        
      @Override
      public int getTabIndex() 
      {  
            // not relevant
            return 100;        
      }  
        
      @Override
      public void setTabIndex(int index) 
      {  
           // Not necessary as a button within an ImageWidget is focused.
             
      }  
        
      
      @Override
      public void setAccessKey(char key) 
      {
          // Not necessary here as the button is extremely simple and its label
          // (upload Image) is sufficient to access and activate the button.
      }
      
      @Override
      public void setFocus(boolean focused) 
      {  

          // Not relevant; focused set on button within ImageWidget 
      }  

      @Override
      public HandlerRegistration addFocusHandler(FocusHandler handler)
      {
          // Focus and blur are registered as DOM handlers on the wrapped ImageWidget's element.
          return addDomHandler(handler, FocusEvent.getType());
      }

      /**
       * Adds a {@link BlurEvent} handler.
       * 
       * @param handler
       *            the blur handler
       * @return the registration for the event
       */
      public HandlerRegistration addBlurHandler(BlurHandler handler)
      {
          return addDomHandler(handler, BlurEvent.getType());
      }

    
    @Override
    public boolean isValidValue() 
    {  
        // Stays false unless the conversion finishes without a ValueFormatException.
        boolean valid = false;
        try
        {
            this.valueConverter.getTypedValue(this.url);
            valid = true;
        }
        catch (ValueFormatException vfe)
        {
            // handled; return false as the result
        }
        
        return valid;
      
    }  

    @Override
    protected void updateStyle() 
    { 
  
        if (isInErrorState()) 
        {  
            // Adds a suffixed style name: with the primary style "image", the class
            // "image-dataTypeError" is added.
            widget.addStyleDependentName("dataTypeError");  
        } 
        else 
        {  
            widget.removeStyleDependentName("dataTypeError");
        } 
      }

    @Override
    public String getCurrentToolTip() 
    {
        // The tooltip is stored as the wrapped widget's title attribute.
        return widget.getTitle();
    }

    @Override
    protected void setCurrentToolTip(String toolTip)
    {
        widget.setTitle(toolTip);
    }

}
