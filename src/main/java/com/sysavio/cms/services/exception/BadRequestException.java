package com.sysavio.cms.services.exception;

import java.util.List;

/**
 * The request cannot be served as sent; the message says why and is returned to the client.
 */
public class BadRequestException extends Exception {

   private static final long serialVersionUID = 1L;

   public BadRequestException(String message) {
      super(message);
   }

   /**
    * Each message of the list already ends with its own separator, so they are joined as they are.
    */
   public BadRequestException(List<String> messages) {
      super(String.join("", messages));
   }
}
