/*
 * Returns the image stream to serve as a title's thumbnail. The public getThumbnail parses the
 * string ids, checks the caller's view role, and then chooses between the reader taken from the
 * service registry and a default image bundled with the class. The caller owns the returned stream
 * and can release it through closeStream.
 */
package com.sysavio.cms.portal.content.server.title.thumbnail;

import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.watchpoint.pmm.title.ITitleThumbnailReader;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.InputStream;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Loads title thumbnail images, falling back to a default image where none is available.
 */
public final class TitleThumbnailLoader
{
  private static final Logger logger = Logger.getLogger(TitleThumbnailLoader.class);
  private ITitleThumbnailReader reader;


  public TitleThumbnailLoader()
  {
    // The reader is looked up once per loader instance and reused for every request.
    reader = ServiceRegistry.getDefault().lookup(ITitleThumbnailReader.class);
  }


  /**
   * Load the input stream for  the thumbnail.
   * @param titleId
   * @param assetId
   * @throws InsufficientRolesException if the user doesn't have permission to view the record.
   */
  @Transactional
  public InputStream getThumbnail(String titleIdValue, String assetIdValue)
    throws InsufficientRolesException
  {
      // A null, empty or all-whitespace id becomes null, which later selects the default image;
      // any other text must parse as a long or a NumberFormatException is thrown.
      Long titleId = (titleIdValue == null || titleIdValue.trim().length() == 0)?null:new Long(titleIdValue);

      // The role check runs before the asset id is parsed, so a caller without the role gets
      // InsufficientRolesException even if the asset id is malformed.
      isAuthorized(titleId);
      Long assetId = (assetIdValue == null || assetIdValue.trim().length() == 0)?null:new Long(assetIdValue);
      return getThumbnail(titleId, assetId);
  }



  private InputStream getDefaultImageStream()
  {
    // The name is resolved relative to this class's package, and Class.getResourceAsStream yields
    // null if no such resource exists.
    return getClass().getResourceAsStream("defaultThumbnail.png");
  }

  private InputStream getThumbnail(Long titleId, Long assetId) throws InsufficientRolesException
  {
    InputStream is = null;

    // For example, ("", "7") gives the default image, ("5", "7") gives the reader's asset
    // thumbnail with no default fallback, and ("5", null) gives the title thumbnail or, if the
    // reader returns null, the default.
    if(null == titleId)
    {
      is = getDefaultImageStream();
    }
    else if(null != assetId)
    {
      is = reader.getThumbnail(titleId, assetId);
    }
    else
    {
      is = reader.getThumbnail(titleId);
      if(null == is)
        is = getDefaultImageStream();
    }

    return is;
  }

  private void isAuthorized(Long titleId) throws InsufficientRolesException
  {
    // Requires the AssetManagement_View role; on failure the InsufficientRolesException propagates
    // to the public getThumbnail.
    NeptuneAuthorizationManager.isAuthorized(new String[]
        {
            "AssetManagement_View"
        });
  }

  /**
   * Closes the given stream, logging any failure instead of throwing it.
   */
  public void closeStream(InputStream is)
  {
    // A null stream is ignored, and a failure to close is logged as a warning rather than thrown.
    if(null != is)
      try { is.close(); } catch(Exception ex) { logger.warn("Failure closing input stream for thumbnail.", ex); }
  }
}
