package com.sysavio.cms.portal.ui.title.server.util;

import com.sysavio.neptune.util.GlobalDateFormatUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Handles the date/time format of table column values.
 */

public class UiColumnValueHelper {
  private static final String DATE_DATA_TYPE = "DATE";
  private static final String TIME_DATA_TYPE = "TIME";
  private static final String COMMA = ",";

  private UiColumnValueHelper() {
    // hide constructor
  }

  /**
   * This method will modify the column value as per the global date formats.
   * 
   * @param colDataType is the data type of column. e.g. 'DATE', 'STRING' etc
   * @param value is the column value
   * 
   * @return the value if colDataType is other than DATE or TIME
   */
  public static String processColumnValue(String colDataType, String value) {
    // Null and empty values both come back as an empty string, before the data type is checked.
    if (StringUtils.isEmpty(value)) {
      return "";
    }

    if (colDataType.equalsIgnoreCase(DATE_DATA_TYPE)) {

      // A comma means several values; each is trimmed, converted on its own and rejoined with a
      // bare comma, so "a, b" returns without the space.
      if (value.contains(COMMA)) {
        List<String> dateStringList = Arrays
            .stream(value.split(COMMA))
            .map(v -> GlobalDateFormatUtil.changeDateTimeFormat(v.trim(), "yyyy-MM-dd HH:mm:ss",
                GlobalDateFormatUtil.getDateTimeFormat())).collect(Collectors.toList());

        return StringUtils.join(dateStringList, COMMA);
      }

      // A single value is converted untrimmed, unlike list items.
      return GlobalDateFormatUtil.changeDateTimeFormat(value, "yyyy-MM-dd HH:mm:ss",
          GlobalDateFormatUtil.getDateTimeFormat());
    } else if (colDataType.equalsIgnoreCase(TIME_DATA_TYPE)) {

      if (value.contains(COMMA)) {
        List<String> timeStringList = Arrays.stream(value.split(COMMA))
            .map(v -> GlobalDateFormatUtil.changeTimeFormat(v.trim(), "HH:mm:ss",
                GlobalDateFormatUtil.getTimeFormat())).collect(Collectors.toList());

        return StringUtils.join(timeStringList, COMMA);
      }

      return GlobalDateFormatUtil.changeTimeFormat(value, "HH:mm:ss",
          GlobalDateFormatUtil.getTimeFormat());
    }

    // Types other than DATE or TIME, matched case-insensitively, pass through unchanged.
    return value;
  }
}
