/*
 * Wraps a text box so that it holds a typed value through an IValueConverter and also serves as an
 * editor for an overlay position. Almost every text, focus, selection and event method forwards to
 * the inner TextBoxWidget. Typed reads go through the converter, and the inner box's string change
 * events are re-fired as typed events. Clicking the box opens one shared dialog, built once in
 * init, where the user sets a grid size in columns by rows and toggles cells. Save writes the
 * choice back as text such as "{(3,1),(1,2)}/3x2": 1-based (column,row) pairs, then columns x
 * rows.
 */
package com.sysavio.cms.portal.ui.title.client.widget;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.HasKeyDownHandlers;
import com.google.gwt.event.dom.client.HasKeyPressHandlers;
import com.google.gwt.event.dom.client.HasKeyUpHandlers;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.HasMouseUpHandlers;
import com.google.gwt.event.dom.client.HasMouseWheelHandlers;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * Provides a specific widget to display and get the position of an element (logo, etc). A click
 * in the text box will open a dialog in which you can select the grid structure and by clicking squares in the grid you select the
 * region where the logo is.
 *
 * @param <DataType> data type class.
 */
public class TypedPositionFieldWidget<DataType> extends DataTypeWidget<DataType> implements HasName, HasDirection,
		HasText, HasClickHandlers, HasKeyPressHandlers, HasKeyUpHandlers, HasKeyDownHandlers, HasMouseDownHandlers,
		HasMouseMoveHandlers, HasMouseOutHandlers, HasMouseOverHandlers, HasMouseUpHandlers, HasMouseWheelHandlers
{
	/**
	 * Inner text box that owns the element, the text and the edit state; nearly all public methods
	 * delegate to it.
	 */
	private TextBoxWidget widget;

	/**
	 * Converts between the box's text and DataType; getTypedValue throws ValueFormatException for
	 * text it cannot read.
	 */
	private IValueConverter<DataType> valueConverter;

	/**
	 * Creates a new data type widget instance.
	 * @param valueConverter value converter.
	 */
	public TypedPositionFieldWidget( IValueConverter<DataType> valueConverter )
	{
		// Set before anything else so that the change handler, getValue and isValidValue can rely
		// on it.
		this.valueConverter = valueConverter;
		widget = new TextBoxWidget();

		EventHandler eventHandler = new EventHandler();
		// The inner box reports plain strings; this handler turns them into typed events fired
		// from this widget.
		widget.addValueChangeHandler( eventHandler );

		super.initWidget( widget );
		// Runs after initWidget and builds the position dialog, attaching its opener to the inner
		// box.
		init();
	}

	public String getName()
	{ return widget.getName(); }

	public void setName( String name )
	{ widget.setName( name ); }

	public Direction getDirection()
	{ return widget.getDirection(); }

	public void setDirection( Direction direction )
	{ widget.setDirection( direction ); }

	public String getText()
	{ return widget.getText(); }

	public void setText( String text )
	{ widget.setText( text ); }

	public HandlerRegistration addClickHandler( ClickHandler handler )
	{ return addDomHandler( handler, ClickEvent.getType() ); }

	public HandlerRegistration addKeyPressHandler( KeyPressHandler handler )
	{ return addDomHandler( handler, KeyPressEvent.getType() ); }

	public HandlerRegistration addKeyUpHandler( KeyUpHandler handler )
	{ return addDomHandler( handler, KeyUpEvent.getType() ); }

	public HandlerRegistration addKeyDownHandler( KeyDownHandler handler )
	{ return addDomHandler( handler, KeyDownEvent.getType() ); }

	public HandlerRegistration addMouseDownHandler( MouseDownHandler handler )
	{ return addDomHandler( handler, MouseDownEvent.getType() ); }

	public HandlerRegistration addMouseMoveHandler( MouseMoveHandler handler )
	{ return addDomHandler( handler, MouseMoveEvent.getType() ); }

	public HandlerRegistration addMouseOutHandler( MouseOutHandler handler )
	{ return addDomHandler( handler, MouseOutEvent.getType() ); }

	public HandlerRegistration addMouseOverHandler( MouseOverHandler handler )
	{ return addDomHandler( handler, MouseOverEvent.getType() ); }

	public HandlerRegistration addMouseUpHandler( MouseUpHandler handler )
	{ return addDomHandler( handler, MouseUpEvent.getType() ); }

	public HandlerRegistration addMouseWheelHandler( MouseWheelHandler handler )
	{ return addDomHandler( handler, MouseWheelEvent.getType() ); }

	public DataType getValue()
	{
		// Null is returned both for unreadable text and for text the converter maps to null, so
		// callers that must tell these apart use isValidValue.
		DataType value = null;

		try {
			value = valueConverter.getTypedValue( widget.getText() );
		}
		catch( ValueFormatException vfe ) {
			// do nothing, the value must not be valid
		}

		return value;
	}

	public void setValue( DataType value )
	{ setValue( value, false ); }

	public void setValue( DataType value, boolean fireEvents )
	{
		// The value is written as converter-formatted text. With fireEvents true, any string
		// change event from the inner box reaches EventHandler, which re-fires it typed. The state
		// is refreshed afterwards so the error style follows the new text.
		widget.setValue( valueConverter.getStringValue( value ), fireEvents );
		updateWidgetState();
	}

	/**
	 * Typed handlers sit on this widget rather than the inner box, so they receive the events
	 * EventHandler fires with this widget as source.
	 */
	public HandlerRegistration addValueChangeHandler( ValueChangeHandler<DataType> handler )
	{ return addHandler( handler, ValueChangeEvent.getType() ); }

	public int getTabIndex()
	{ return widget.getTabIndex(); }

	public void setTabIndex( int index )
	{ widget.setTabIndex( index ); }

	public void setAccessKey( char key )
	{ widget.setAccessKey( key ); }

	public void setFocus( boolean focused )
	{ widget.setFocus( focused ); }

	public HandlerRegistration addFocusHandler( FocusHandler handler )
	{ return addDomHandler( handler, FocusEvent.getType() ); }

	public HandlerRegistration addBlurHandler( BlurHandler handler )
	{ return addDomHandler( handler, BlurEvent.getType() ); }

	public boolean isValidValue()
	{
		boolean valid = false;

		try {
			// Same conversion as getValue, kept only for its exception: text that converts to null
			// still counts as valid.
			valueConverter.getTypedValue( widget.getText() );
			valid = true;
		}
		catch( ValueFormatException vfe ) {
			// do nothing, the value must not be valid
		}

		return valid;
	}

	public String getTextValue()
	{ return getText(); }

	public void setTextValue( String textValue )
	{
		// Text is stored raw, without converter formatting, before the state is refreshed.
		widget.setText( textValue );
		updateWidgetState();
	}

	public boolean isReadOnly()
	{ return widget.isReadOnly(); }

	@Override
	public void setReadOnly( boolean readOnly )
	{ widget.setReadOnly( readOnly ); }

	public boolean isEnabled()
	{ return widget.isEnabled(); }

	public void setEnabled( boolean enabled )
	{ widget.setEnabled( enabled ); }

	protected void updateStyle()
	{
		// isInErrorState comes from the base class; a dependent style name lets CSS style the
		// error look on the inner box alone.
		if( isInErrorState() ) {
			widget.addStyleDependentName( "dataTypeError" );
		}
		else {
			widget.removeStyleDependentName( "dataTypeError" );
		}
	}

	public String getCurrentToolTip()
	{ return widget.getTitle(); }

	protected void setCurrentToolTip( String toolTip )
	{ widget.setTitle( toolTip ); }

	public int getMaxLength()
	{ return widget.getMaxLength(); }

	public void setMaxLength( int length )
	{ widget.setMaxLength( length ); }

	public int getVisibleLength()
	{ return widget.getVisibleLength(); }

	public void setVisibleLength( int length )
	{ widget.setVisibleLength( length ); }

	public void cancelKey()
	{ widget.cancelKey(); }

	public int getCursorPos()
	{ return widget.getCursorPos(); }

	public void setCursorPos( int pos )
	{ widget.setCursorPos( pos ); }

	public String getSelectedText()
	{ return widget.getSelectedText(); }

	public int getSelectionLength()
	{ return widget.getSelectionLength(); }

	public void setSelectionRange( int pos, int length )
	{ widget.setSelectionRange( pos, length ); }

	public void selectAll()
	{ widget.selectAll(); }

	public void setTextAlignment( TextBoxBase.TextAlignConstant align )
	{ widget.setTextAlignment( align ); }

	/**
	 * Value change event handler, used to initiate value transformation and update value and style.
	 */
	private class EventHandler implements ValueChangeHandler<String> {
		public void onValueChange( ValueChangeEvent<String> event ) {
			// State is refreshed from the new text before the conversion below.
			updateWidgetState();

			DataType value = null;

			try {
				value = valueConverter.getTypedValue( event.getValue() );
				// make sure we are in sync with conversion
				String formattedValue = valueConverter.getStringValue( value );
				// Writes back the converter's own string form, so the box shows the text exactly
				// as getStringValue formats the parsed value.
				widget.setValue( formattedValue );
			}
			catch( ValueFormatException vfe ) {
				// do nothing, the value must not be valid
			}

			// Fired on every change; when conversion failed the value is still null, so listeners
			// receive null for unreadable text.
			ValueChangeEvent.fire( TypedPositionFieldWidget.this, value );
		}
	}

	/**
	 * Private initialization for the grid dialog.
	 */
	private void init()
	{
		// Column count of the grid, read back as the part between '/' and 'x' in the saved text.
		final TextBox xField = new TextBox();
		xField.setVisibleLength( 2 );
		// Row count of the grid, read back as the part after 'x'.
		final TextBox yField = new TextBox();
		yField.setVisibleLength( 2 );
		// Starts at 1x1 and is rebuilt whenever the dialog opens or a size field changes. A cell
		// counts as selected when its style name is exactly cellSelect.
		final Grid theGrid = new Grid( 1, 1 );
		theGrid.addStyleName( "theGrid" );
		theGrid.setBorderWidth( 1 );
		theGrid.setSize( "320px", "180px" );

		// One dialog per widget, reused on every opening together with the fields and grid above.
		final DialogBox dialogBox = new DialogBox();
		dialogBox.setAnimationEnabled( true );
		Button closeButton = new Button( "Save" );

		// We can set the id of a widget by accessing its Element
		closeButton.getElement().setId( "closeButton" );
		VerticalPanel dialogVPanel = new VerticalPanel();
		dialogVPanel.addStyleName( "dialogVPanel" );
		HorizontalPanel dimension = new HorizontalPanel();
		dimension.add( xField );
		dimension.add( new HTML( "<b>x</b>" ) );
		dimension.add( yField );
		dialogVPanel.add( dimension );
		dialogVPanel.add( theGrid );
		dialogVPanel.setHorizontalAlignment( HasHorizontalAlignment.ALIGN_RIGHT );
		dialogVPanel.add( closeButton );

		// Set the contents of the Widget
		dialogBox.setWidget( dialogVPanel );

		// Add a handler to close the DialogBox
		closeButton.addClickHandler( new ClickHandler() {
			public void onClick( ClickEvent event ) {

				String cells = "";
				for ( int i = 0 ; i < theGrid.getRowCount() ; i++ ) {
					// Every row of a Grid has the same cell count, so row 0's count serves all
					// rows.
					for ( int j = 0 ; j < theGrid.getCellCount( 0 ) ; j++ ) {
						// Exact comparison: only a cell whose whole style name is cellSelect
						// counts.
						if ( theGrid.getCellFormatter().getStyleName( i , j ).equals( "cellSelect" ) ) {
							if ( cells.equals( "" ) ) {
								// Pairs are written column first, then row, both 1-based. Scanning
								// goes row by row, so choosing the top-right and bottom-left cells
								// of a 3x2 grid gives (3,1) then (1,2).
								cells = "(" + ( j + 1 ) + "," + ( i + 1 ) + ")";
							}
							else {
								cells = cells + ",(" + ( j + 1 ) + "," + ( i + 1 ) + ")";
							}
						}
					}
				}
				// Produces {pairs}/columnsxrows, for example {(3,1),(1,2)}/3x2, or {}/3x2 when no
				// cell is chosen. The size fields are copied exactly as typed.
				widget.setText( "{" + cells + "}" + "/" + xField.getText() + "x" + yField.getText() );
				dialogBox.hide();

			}
		} );

		class PositionHandler implements ClickHandler , FocusHandler
		{
			public void onClick( ClickEvent event )
			{
				openDialogBox();
			}

			public void onFocus( FocusEvent event )
			{
				openDialogBox();
			}

			private void openDialogBox()
			{
				// Set the text
				dialogBox.setText( "Overlay Position" );

				// Only text in the saved format has its size read back. The first 'x' is the one
				// after '/', because the pair list holds only digits, commas and brackets. For
				// {(3,1)}/3x2, '/' is at 7 and 'x' at 9, giving 3 columns and 2 rows.
				if ( widget.getText() != null && widget.getText().matches( "{((\\(\\d+,\\d+\\),)*\\(\\d+,\\d+\\)|)}/\\d+x\\d+" ) ) {
					xField.setText( widget.getText().substring( widget.getText().indexOf( "/" ) + 1 , widget.getText().indexOf( "x" ) ) );
					yField.setText( widget.getText().substring( widget.getText().indexOf( "x" ) + 1 ) );
				}
				else {
					// Any other text, including empty text, falls back to a 1x1 grid.
					xField.setText( "1" );
					yField.setText( "1" );
				}
				// Shrinking to nothing first drops the old cells, so the rebuilt grid starts with
				// no cell selected.
				theGrid.resize( 0 , 0 );
				// Rows come from yField and columns from xField. A size too large for int makes
				// parseInt throw before the dialog is shown.
				theGrid.resize( Integer.parseInt( yField.getText() ) , Integer.parseInt( xField.getText() ) );
				// an empty cell list "{}" has no cells to select
				if ( widget.getText() != null && widget.getText().matches( "{((\\(\\d+,\\d+\\),)*\\(\\d+,\\d+\\)|)}/\\d+x\\d+" )
						&& !widget.getText().startsWith( "{}" ) ) {
					// Cutting two characters after '{' and one before '}' strips the outer
					// brackets. So {(3,1),(1,2)} becomes 3,1),(1,2, which splits into 3,1 and 1,2.
					String[] cells = widget.getText().substring( widget.getText().indexOf( "{" ) + 2 , widget.getText().indexOf( "}" ) - 1 ).split( "\\),\\(" );
					for ( String cell : cells ) {
						String[] c = cell.split( "," );
						// Each pair is (column,row) and is made 0-based here.
						int x = Integer.parseInt( c[ 0 ] ) - 1;
						int y = Integer.parseInt( c[ 1 ] ) - 1;
						// Pairs outside the rebuilt grid, such as (4,1) in a 3x2 grid or a 0
						// index, are skipped.
						if ( x >= 0 && y >= 0 && y < theGrid.getRowCount() && x < theGrid.getColumnCount() ) {
							// setStyleName takes row then column, hence y before x.
							theGrid.getCellFormatter().setStyleName( y , x , "cellSelect" );
						}
					}
				}
				// Show the DialogBox at the center of the screen
				dialogBox.center();
			}
		}

		PositionHandler handler = new PositionHandler();
		// Clicking the text box opens the dialog, prefilled from the box's current text.
		widget.addClickHandler( handler );

		class DimensionHandler implements ChangeHandler , KeyUpHandler
		{

			public void onChange( ChangeEvent event ) {
				// Each change rebuilds the grid from both fields and clears any selection. An
				// empty or non-numeric field makes parseInt throw after the first resize, leaving
				// the grid at 0x0 until both fields hold numbers again.
				theGrid.resize( 0 , 0 );
				theGrid.resize( Integer.parseInt( yField.getText() ) , Integer.parseInt( xField.getText() ) );
			}

			public void onKeyUp( KeyUpEvent event ) {
				// Same rebuild on every key release, so the grid follows the digits as they are
				// typed.
				theGrid.resize( 0 , 0 );
				theGrid.resize( Integer.parseInt( yField.getText() ) , Integer.parseInt( xField.getText() ) );
			}
		}

		DimensionHandler dHandler = new DimensionHandler();
		xField.addChangeHandler( dHandler );
		yField.addChangeHandler( dHandler );
		xField.addKeyUpHandler( dHandler );
		yField.addKeyUpHandler( dHandler );

		// grid
		class GridHandler implements ClickHandler
		{
			public void onClick( ClickEvent event )
			{
				// Get the cell that triggered the event.
				HTMLTable.Cell cell = theGrid.getCellForEvent( event );
				// A click that does not land in a cell, such as one on the border, yields no cell
				// and is ignored.
				if ( cell == null ) {
					return;
				}

				// Extract the row/column associated with that cell.
				int x = cell.getRowIndex();
				// Here x holds the row index and y the column, the reverse of the order in the
				// pairs written on Save.
				int y = cell.getCellIndex();

				// Toggles selection: setStyleName replaces the whole style name with cellSelect,
				// and removing it leaves the cell unselected for the Save check.
				if ( theGrid.getCellFormatter().getStyleName( x , y ).equals( "cellSelect" ) ) {
					theGrid.getCellFormatter().removeStyleName( x , y , "cellSelect" );
				}
				else {
					theGrid.getCellFormatter().setStyleName( x , y , "cellSelect" );
				}

			}

		}

		GridHandler gh = new GridHandler();
		// Clicks on the grid toggle cells; a click ignores the size fields until they change the
		// grid.
		theGrid.addClickHandler( gh );

	}

}
