package com.sysavio.content.contentclass;

/**
 * OptionsHandler using alternate field XPaths for content advisory, genre and rating.
 */
public class OptionsHandler12 extends OptionsHandler
{
   public OptionsHandler12(final String aSpecPath)
   {
      // The base constructor runs first; the assignments below then replace its XPaths before run
      // reads them.
      super(aSpecPath);

      // alternate XPaths
      CONTENT_ADVISORY_XPATH = "/Fields/Rating/ContentAdvisory";
      GENRE_XPATH = "/Fields/Genre/Value";
      RATING_XPATH = "/Fields/Rating/Value";
      RATING_SYSTEM_XPATH = "/Fields/Rating/Value/@system";
   }

}
