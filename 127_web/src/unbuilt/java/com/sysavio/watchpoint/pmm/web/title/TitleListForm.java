package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderInstance;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchResult;
import com.sysavio.watchpoint.pmm.web.schedule.PartnerBean;
import com.sysavio.watchpoint.pmm.web.title.search.PitchDestinationDataProvider;
import com.sysavio.watchpoint.pmm.web.title.search.PlannerSourceDataProvider;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.page.ISearchFieldDataProvider;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paging form for a title search result: it turns each Title into a TitleProgressBean and picks
 * the table layout from the view.
 */
public class TitleListForm extends PagingForm {
	private static final String CHAR_SET = "UTF-8";

	private Collection<TitleProgressBean> titles; // Titles built from the search result.

    private Table table;
    private static final String BASIC_TABLE_ID = "titlelist";
    private static final String EXTERNAL_TABLE_ID = "titlelist.external";

    public static final String BASIC_VIEW = "basic";
    public static final String EXTERNAL_VIEW = "external";


	private String[] selectedTitles = {}; // Titles that have already been selected, if returning after a failed attempt to operate on one or more of the titles.
	private List<Long> successfulTitles; // List of titles that were successful, if we're returning after a failed operation.
	private List<Long> failedTitles; // List of titles that failed.
	private String scheduleId; // Provides an initial Schedule Id to be used when returning from a title search.
	private String view; // For now, basic or external.
	private String specification; // Which 'view' of content we want to see.
	private String externalLocation;
    private String externalSourceName;
    /**
     * Never null, because setSearchType replaces null with INTERNAL.
     */
    private TitleSearchType searchType = TitleSearchType.INTERNAL;
    private String method;

	private static final long serialVersionUID = 4724908612915737818L;

	public TitleListForm() {
		super();
		this.titles = new ArrayList<TitleProgressBean>();
	}

	/**
	 * @return the titles
	 */
	public Collection<TitleProgressBean> getTitles() {
		return titles;
	}

	/**
	 * @return the table
	 */
	@Override
	public Table getTable() {
		return table;
	}

	/**
     * @param tableId
     *            the id of the table to load
     * @param configFile
     *            the table configuration file
     */
    protected void setTable(String tableId, File configFile) {
        Map<String, String> runtimeProperties = new HashMap<String, String>();
        runtimeProperties.put("specificationName", this.specification);
        // The table config sees externalTitles=true only when the external table id is loaded.
        runtimeProperties.put("externalTitles", Boolean.toString(EXTERNAL_TABLE_ID.equals(tableId)));
        this.table = TableConfig.getInstance().getTable(tableId, configFile, runtimeProperties);
    }

	/**
	  * @return the view
	 */
	public String getView() {
		return view;
	}

	/**
	 * @param view the view to set
	 */
	public void setView(String view) {
		this.view = view;
	}



	/**
	 * @return the selectedTitles
	 */
	public String[] getSelectedTitles() {
		return selectedTitles;
	}

	/**
	 * @param selectedTitles the selectedTitles to set
	 */
	public void setSelectedTitles(String[] selectedTitles) {
		this.selectedTitles = selectedTitles;
	}

	/**
	 * @return the scheduleId
	 */
	public String getScheduleId() {
		return this.scheduleId;
	}

	/**
	 * @param scheduleId the scheduleId to set
	 */
	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	/**
	 * @return the specification
	 */
	public String getSpecification() {
	    return this.specification;
	}

	/**
	 * @param specification the specification to set
	 */
	public void setSpecification(String specification) {
	    this.specification = specification;
	}

    /**
	 * @return the externalSourceName
	 */
	public String getExternalSourceName() {
		return externalSourceName;
	}


	/**
	 * @param externalSourceName the externalSourceName to set
	 */
	public void setExternalSourceName(String externalSourceName) {
		this.externalSourceName = externalSourceName;
	}


	/**
	 * @return the externalLocation
	 */
	public String getExternalLocation() {
		return externalLocation;
	}


	/**
	 * @param externalSourceId the externalLocation to set
	 */
	public void setExternalLocation(String externalSourceId) {
		this.externalLocation = externalSourceId;
	}



    /**
     * @return the searchType, as its name.
     */
    public String getTitleSearchType() {
        return searchType.name();
    }

    /**
     * @param searchTypeValue the name of the searchType to set; INTERNAL if blank
     */
    public void setTitleSearchType(String searchTypeValue) {
        // Null or blank input means INTERNAL. Any other text must match a constant name exactly,
        // or valueOf throws IllegalArgumentException.
        TitleSearchType searchType = TitleSearchType.INTERNAL;
        if(searchTypeValue != null && searchTypeValue.trim().length()>0){
            searchType = TitleSearchType.valueOf(searchTypeValue);
        }
        setSearchType(searchType);
    }

    /**
     *
     * @return the searchType as an Enum.
     */
    public TitleSearchType getSearchType() {
        return searchType;
    }

    /**
     * @param searchType the searchType to set
     */
    protected void setSearchType(TitleSearchType searchType) {
        // Mapping null to INTERNAL keeps getTitleSearchType from dereferencing null.
        if(searchType == null){
            searchType = TitleSearchType.INTERNAL;
        }
        this.searchType = searchType;
    }


    /**
     * @return the method
     */
    public String getMethod() {
        return method;
    }


    /**
     * @param method the method to set
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
    *
    * @return the internal basic view link
    */
    public String getBasicViewUrl() {
        // Any existing view parameter is removed from the current URL before the basic view suffix
        // is appended, so the view is not given twice.
        String basic = TitleRequest.VIEW + BASIC_VIEW;
        String parameter = TitleRequest.VIEW_PARAMETER.toString();
        return removeQueryStringParameter(getCurrentUrl(), parameter) + basic;
    }

    /**
     * Rebuilds the query string without any parameter whose trimmed name equals the given one; the
     * others keep their order and text. Example: "/t?view=x&page=2" with "view" gives "/t?page=2".
     * A URL without '?' is returned unchanged, and if every parameter is removed the result still
     * ends with '?'.
     */
    private String removeQueryStringParameter(String url, String parameter)
    {
        int queryStringIndex = url.indexOf("?");
        if (queryStringIndex == -1)
            return url;

        StringBuilder updatedURL = new StringBuilder();
        updatedURL.append(url.substring(0, queryStringIndex + 1));
        String queryString = url.substring(queryStringIndex + 1);
        String[] params = queryString.split("&");
        boolean firstParam = true;
        if (params != null)
        {
            for (String param : params)
            {
                String[] paramDetails = param.split("=");
                if (paramDetails != null)
                {
                    String name = paramDetails[0];
                    if (!parameter.equals(name.trim()))
                    {
                        // '&' is added only after the first kept parameter, so removing the first
                        // parameter leaves no leading '&'.
                        updatedURL.append((firstParam ? "" : "&") + param);
                        firstParam = false;
                    }
                }
            }
        }
        return updatedURL.toString();
    }

    public void setTableId() {
        // Any view other than external, including null, loads the basic table.
        String tableId = BASIC_TABLE_ID;
        if (EXTERNAL_VIEW.equals(getView())) {
            tableId = EXTERNAL_TABLE_ID;
        }
        setTable(tableId, PMMTableConfigHelper.getTableConfigFile());
    }

    /**
     * Titles are appended, not replaced, so calling this twice accumulates both results.
     */
    public void setTitleSearchResult(TitleSearchResult result) {
        for (Title title : result.getTitles()) {
            addTitle(title);
        }
        setTotalRecords(result.getCount());
        // start is used as a zero-based record offset and page numbers are one-based. Example:
        // start 40 with page size 20 gives page 3. A page size of 0 throws ArithmeticException.
        int page = this.start / getPageSize() + 1;
        setCurrentPageNo(page);

    }

    private void addTitle(Title title) {
        TitleProgressBean bean = null;
        if (getSearchType() == TitleSearchType.EXTERNAL) {
            bean = buildExternalTitleBean(title);
        }
        else {
            bean = buildInternalTitleBean(title);
        }

        // The provider name is resolved for each title from its external location. A missing
        // provider, instance or name leaves an empty string, so the bean never receives null.
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITitleProviderRegistry providerRegistry = (ITitleProviderRegistry) registry.lookup(ITitleProviderRegistry.class);
        String externalLocation = title.getExternalLocation();
        ITitleProvider provider = providerRegistry.getProviderForTitle(externalLocation);
        String externalLocationName = "";
        if (provider != null) {
            ITitleProviderInstance instance = provider.getProviderInstance(externalLocation);
            externalLocationName = (instance != null ? instance.getName() : "");
            if (externalLocationName == null) {
                externalLocationName = "";
            }
        }
        bean.setExternalLocationName(externalLocationName);
        this.titles.add(bean);
    }


    @Deprecated
    private TitleProgressBean buildExternalTitleBean(Title title) {
        return null;
    }

    private String encodeURLValue(String value) {
        try {
            return URLEncoder.encode(value, CHAR_SET);
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Failed to URL Encode value: " + value, e);
        }
    }

    private TitleProgressBean buildInternalTitleBean(Title title) {
        TitleProgressBean bean = new TitleProgressBean(title, title.getProgressItems());
        Schedule planner = getPlanner(title);
        if (planner != null) {
            ISearchFieldDataProvider dataprovider = new PlannerSourceDataProvider();
            // Partner names are looked up by the planner's source partner ID as text. An ID that
            // is absent from the map gives a null name.
            Map<String, String> sources = dataprovider.getData();
            String id = planner.getSourcePartnerID().toString();
            bean.addPlanner(planner, new PartnerBean(planner.getSourcePartnerID(), sources.get(id)));
        }
        Collection<Schedule> pitches = getPitches(title);
        for (Schedule pitch : pitches) {
            ISearchFieldDataProvider provider = new PitchDestinationDataProvider();
            Map<String, String> destinations = provider.getData();
            String id = pitch.getContextID().toString();
            bean.addPitch(pitch, new PartnerBean(pitch.getContextID(), destinations.get(id), pitch.getContextID()));
        }
        return bean;
    }

    /**
     * Returns the first planner among the title's lists, or null if there is none.
     */
    private Schedule getPlanner(Title title) {
        for (IAssetList list : title.getTitlelists()) {
            if (list.getType() == TitleListType.PLANNER) {
                // Lists typed PLANNER are expected to be Schedules; any other class makes cast
                // throw ClassCastException.
                Schedule planner = Schedule.class.cast(list);
                return planner;
            }
        }
        return null;
    }

    /**
     * Returns all pitches among the title's lists.
     */
    private Collection<Schedule> getPitches(Title title) {
        Collection<Schedule> pitches = new ArrayList<Schedule>();
        for (IAssetList list : title.getTitlelists()) {
            if (list.getType() == TitleListType.PITCH) {
                // As with planners, a PITCH list that is not a Schedule throws ClassCastException
                // here.
                Schedule pitch = Schedule.class.cast(list);
                pitches.add(pitch);
            }
        }
        return pitches;
    }

    /**
     * @return the successfulTitles
     */
    public List<Long> getSuccessfulTitles() {
        return successfulTitles;
    }

    /**
     * @param successfulTitles the successfulTitles to set
     */
    public void setSuccessfulTitles(List<Long> successfulTitles) {
        this.successfulTitles = successfulTitles;
    }

    /**
     * @return the failedTitles
     */
    public List<Long> getFailedTitles() {
        return failedTitles;
    }

    /**
     * @param failedTitles the failedTitles to set
     */
    public void setFailedTitles(List<Long> failedTitles) {
        this.failedTitles = failedTitles;
    }
}
