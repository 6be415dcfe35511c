/*
 * Checked exception holding only a message, passed to the Exception constructor.
 */
package com.sysavio.cms.services.exception;

public class UnsupportedMediaTypeException extends Exception {

   private static final long serialVersionUID = 1L;

   public UnsupportedMediaTypeException(String message) {
      super(message);
   }

}
