/*
 * Serves an RPC request for the title lists of a given type, returned as a map from list id to
 * list name. The search service is injected once at construction. Each call first checks the
 * caller's list view role, then runs a single search and copies each result into the map.
 */
package com.sysavio.cms.portal.content.server.titlelist;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.service.ITitleListSearch;
import com.sysavio.cms.contentmgmt.titlelist.service.TitleListSearchResult;
import com.sysavio.cms.portal.content.client.rpc.titlelist.IVodPlaylistService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An implementation of {@link IVodPlaylistService}.
 */
public class VodPlaylistServiceImpl implements IVodPlaylistService, NeptuneRemoteService
{
   private ITitleListSearch listSearchService;

   public VodPlaylistServiceImpl()
   {
      // Bound by name when the service is constructed, so every call shares this one search
      // instance.
      listSearchService = InjectionUtil.injectInstance(
         "cms/TitleListSearch/local", ITitleListSearch.class);
   }

   /**
    * {@inheritDoc}
    */
   public String getRelativePath()
   {
      // Path under which the remote service is exposed to clients.
      return "service/content/vodPlaylistService";
   }


   public Class<?> getServiceImplementation()
   {
      return getClass();
   }


   /**
    * Retrieve all title lists of provided type from repository.
    * 
    */
   @Override
   public Map<Long, String> getTitlelistsOfType(String type, String omittedValue) throws NeptuneException
   {
      // Throws if the caller lacks the list view role, before any search is done.
      NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetListManagement_View"});

      Map<Long,String> searchResults = new HashMap<Long,String>();
      List<String> key = new ArrayList<String>();
      TitleListSearchResult result = listSearchService.getTitleLists(0, 0, "", true, type);  

      // When no lists match, an empty map is returned.
      if(result.getLists().isEmpty())
      {
         return searchResults;
      }

      for (AssetList al : result.getLists())
      {
         // If two lists share an id, the later one's name replaces the earlier one.
         searchResults.put(al.getId(),al.getName());
         key.add(al.getId()+"");
      }

      return searchResults;
   }



}
