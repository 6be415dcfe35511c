/*
 * Turns exceptions from title actions into client-side TitleServiceException instances.
 * handleException returns a TitleServiceException unchanged, unwraps at most one level of
 * EJBException, and sends a TitleActionException to handleTitleActionException. That method
 * localizes the error code through buildLocalizedMessage and maps code TPS-003 to
 * ReadDeletedTitleException. Any other cause keeps its own localized message.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.title.service.ReadDeletedTitleException;
import com.sysavio.cms.portal.content.client.title.service.TitleServiceException;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.watchpoint.pmm.title.TitleActionException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.ejb.EJBException;

/**
 * Class for converting {@link TitleActionException} to {@link TitleServiceException}.
 */
public class TitleActionExceptionHandler {

  private static final String ERROR_MESSAGE_BUNDLE = "com.sysavio.cms.portal.content.server.title.TitleViewServiceErrorMessages";

  /**
   * Handle the given exception.
   * @param ex The exception to handle.
   * @return The client side exception.
   */
  public TitleServiceException handleException(Throwable ex) {
    if (ex instanceof TitleServiceException)
      return (TitleServiceException) ex;

    Throwable trueCause = null;
    if (ex instanceof EJBException) {
      // unwrap one level of EJB wrapping
      trueCause = ((EJBException) ex).getCausedByException();
      // An EJBException without a caused-by exception is reported as itself.
      if (trueCause == null)
        trueCause = ex;
    } else {
      trueCause = ex;
    }

    if (trueCause instanceof TitleActionException)
      return handleTitleActionException((TitleActionException) trueCause);
    else {
      return new TitleServiceException(trueCause.getLocalizedMessage(), false);
    }

  }

  private TitleServiceException handleTitleActionException(TitleActionException ex) {
    String errorCode = ex.getErrorCode();
    String localizedMessage = buildLocalizedMessage(ex);
    // Constant first, so a null error code simply falls through to the general case.
    if ("TPS-003".equals(errorCode))
      return new ReadDeletedTitleException(localizedMessage);
    else
      return new TitleServiceException(localizedMessage, true);
  }

  private String buildLocalizedMessage(TitleActionException ex) {
    Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();
    ResourceBundle bundle = ResourceBundle.getBundle(ERROR_MESSAGE_BUNDLE, locale);
    // The error code is the bundle key; a code with no entry makes getString throw
    // MissingResourceException.
    String message = bundle.getString(ex.getErrorCode());

    MessageFormat format = new MessageFormat(message, locale);
    // Parameters fill placeholders by position, so "Title {0}" with parameters ["42"] gives "Title
    // 42".
    return format.format(ex.getParameters().toArray());
  }

}
