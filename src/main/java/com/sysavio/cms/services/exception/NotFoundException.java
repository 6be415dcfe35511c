/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.sysavio.cms.services.exception;

public class NotFoundException extends Exception {

   private static final long serialVersionUID = 1L;

   public  NotFoundException(String message) {
      super(message);
   }
   
}
