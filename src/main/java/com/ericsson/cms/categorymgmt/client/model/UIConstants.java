/*
 * Shared constants for the category client. They cover section titles, path separators, a date
 * pattern, data-type and display-type names, CSS style class names, pixel sizes, button labels and
 * fixed message texts. All are compile-time constants, so Java copies their values into the
 * classes that use them, and string comparisons against them must match the exact text, including
 * case and spaces.
 */
package com.ericsson.cms.categorymgmt.client.model;

public class UIConstants
{
   public static final String STANDARD_SECTION_NAME = "Standard Fields";
   public static final String CUSTOM_SECTION_NAME = "Custom Fields";

   /**
    * The spaces around each separator are part of the value, so joining two names gives "A > B" or
    * "A / B".
    */
   public static final String CATEGORY_PATH_SEPARATOR = " > ";
   public static final String CATEGORY_HEADER_PATH_SEPARATOR = " / ";

   /**
    * Pattern for a four-digit year, then a two-digit month and a two-digit day, joined by hyphens.
    */
   public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

   public static final String DATATYPE_SET = "Set";

   public static final String DISPLAYTYPE_TABLE = "Table";
   public static final String DISPLAYTYPE_SECTION = "Section";
   public static final String DISPLAYTYPE_TEXT = "Text";
   public static final String DISPLAYTYPE_TEXTAREA = "TextArea";
   public static final String DISPLAYTYPE_COMBOBOX = "ComboBox";
   public static final String DISPLAYTYPE_CHECKBOX = "CheckBox";
   /**
    * This display type has the same text as HYPERLINK below, so a string comparison cannot tell
    * the two apart.
    */
   public static final String DISPLAYTYPE_HYPERLINK = "Hyperlink";
   public static final String DISPLAYTYPE_DATEPICKER = "DatePicker";

   /**
    * A boolean value is treated as true only when it equals this single letter, and the comparison
    * is case-sensitive.
    */
   public static final String BOOLEAN_TRUE = "T";

   public static final String DATATYPE_STRING = "String";
   public static final String DATATYPE_STRING_CHOICE = "String Choice";
   public static final String DATATYPE_INTEGER = "Integer";
   /**
    * The stored text is "Number Choice", not "Integer Choice", so code must compare against this
    * constant rather than a text built from its name.
    */
   public static final String DATATYPE_INTEGER_CHOICE = "Number Choice";
   public static final String DATATYPE_DECIMAL = "Decimal";
   public static final String DATATYPE_DATETIMEZONE = "DateTimeZone";
   /**
    * This data type has the same text as IMAGE below.
    */
   public static final String DATATYPE_IMAGE = "Image";
   public static final String DATATYPE_BOOLEAN = "Boolean";

   public static final String HYPERLINK = "Hyperlink";

   public static final String IMAGE = "Image";

   public static final String STYLE_DETAIL = "category-detail";
   public static final String STYLE_DETAIL_TABLE_ROW = "category-table-row-body";
   public static final String STYLE_DETAIL_TABLE_HEADER = "category-table-row-header";
   public static final String STYLE_DETAIL_TABLE_HEADER_TEXT = "category-table-header-text";

   /**
    * CategoryValidationView adds STYLE_VALIDATION_VIEW to its outer container.
    */
   public static final String STYLE_VALIDATION_ERROR = "field-ValidationError";
   public static final String STYLE_VALIDATION_VIEW = "category-ValidationView";

   public static final String STYLE_FEEDBACK_LABEL = "category-FeedbackLabel";
   public static final String STYLE_FEEDBACK_POPUP = "category-FeedbackPopup";

   public static final String STYLE_CONTAINER_BACKGROUND = "category-Container-background";
   public static final String STYLE_CATEGORYTREE_BORDER = "category-Tree-panelBorder";
   public static final String STYLE_HEADER_LABEL = "category-TitleViewHeaderWidget-headingLabel";

   public static final String STYLE_CATEGORY_METADATA_AREA = "category-metadata-area";
   /**
    * CategoryValidationView also adds this class to the panel that holds its messages.
    */
   public static final String STYLE_ROOT_PANEL = "category-root-panel";
   public static final String STYLE_MAIN_PANEL = "category-main-panel";
   public static final String STYLE_TREE_PANEL = "category-tree-panel";
   public static final String STYLE_TREE_MAIN_PANEL = "category-tree-main-panel";
   public static final String STYLE_BUTTON_PANEL = "category-button-panel";

   public static final String DEFAULT_MARGIN = "default-margin";
   public static final String BASIC_BORDER = "basic-border";
   public static final String NULL_BORDER = "null-border";
   public static final String FLOAT_LEFT = "float-left";

   public static final String COMBOBOX_SELECT = "Select...";

   /**
    * The string and int forms give the same 600-pixel width, so a change to one must be made to
    * the other as well.
    */
   public static final String WIDTH_DISCLOSURE_PANEL = "600px";
   public static final int WIDTH_DISCLOSURE_PANEL_INT = 600;
   /**
    * The scroll panel is 20 pixels wider than the disclosure panel it sits around.
    */
   public static final String WIDTH_SCROLL_PANEL = "620px";
   public static final int HEIGHT_DETAIL_SCROLL_PANEL = 405;
   public static final int HEIGHT_TREE_SCROLL_PANEL = 255;

   public static final int CONTAINER_SPACING_INT = 5;
   /**
    * Derived from the container spacing, so it is 5 * 2 = 10 and follows any change to
    * CONTAINER_SPACING_INT.
    */
   public static final int PANEL_SPACING_INT = CONTAINER_SPACING_INT * 2;
   public static final int HEADER_HEIGHT = 65;
   /**
    * A 30-pixel footer plus the container spacing, which gives 30 + 5 = 35.
    */
   public static final int FOOTER_HEIGHT = (30 + CONTAINER_SPACING_INT);

   public static final String WIDTH_100PX = "100px";
   public static final String WIDTH_250PX = "250px";
   public static final String WIDTH_200PX = "200px";
   public static final String WIDTH_20PX = "20px";
   public static final String WIDTH_100PC = "100%";
   
   /**
    * CategoryValidationView styles INFO labels with the first class and ERROR labels with the
    * second.
    */
   public static final String STYLE_MESSAGE_INFO = "category-message-info";
   public static final String STYLE_MESSAGE_ERROR = "category-message-error";
   
   public static final String NEW_CATEGORY_KEY = "NewName";
   public static final String INTERNAL_VERSION_KEY = "InternalVersion";
   public static final String DATE_FORMAT_ERROR_MESSAGE = "Invalid Date Format specified; Using Default";
   public static final String NOT_ASSOCIATED_MESSAGE = "Not Associated";
   public static final String ADD_BUTTON_LABEL = "+";
   public static final String DELETE_BUTTON_LABEL = "-";
   public static final String ROOT_CATEGORY = "Categories";
   public static final String CATEGORY_VIEW_ANCHOR = "CategoryManager.View";
   /**
    * The id is held as a string of digits, not as a number.
    */
   public static final String NEW_CATEGORY_TEMP_ID = "99999";
   
   public static final String CATEGORY_NAME_TEXTBOX_WIDTH = "450px";
}
