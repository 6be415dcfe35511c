package com.ericsson.cms.scheduler.util;

/**
 * This enum represents the Days of the week
 */
public enum Day
{
  /** Sunday */
  SUNDAY,

  /** Monday */
  MONDAY,

  /** Tuesday */
  TUESDAY,

  /** Wednesday */
  WEDNESDAY,

  /** Thursday */
  THURSDAY,

  /** Friday */
  FRIDAY,

  /** Saturday */
  SATURDAY;
}
