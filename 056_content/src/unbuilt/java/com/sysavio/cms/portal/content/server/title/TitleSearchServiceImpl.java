package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.contentmgmt.service.asset.ITitleManager;
import com.sysavio.cms.contentmgmt.service.asset.ITitleSearchService;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.model.UiColumn;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.model.UiTitle;
import com.sysavio.cms.portal.content.client.model.UiTitleList;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.server.search.ISearchCriteriaBuilder;
import com.sysavio.cms.portal.ui.title.server.search.SearchCriteriaBuilder;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Remote service that returns titles shaped to a requested list of columns, one field per column.
 */
public class TitleSearchServiceImpl implements TitleSearchService, NeptuneRemoteService {

    private ITitleSearchService searchService;
    private ITitleManager titleManager;
    
    
    public TitleSearchServiceImpl() {
        searchService = (ITitleSearchService)InjectionUtil.injectInstance("cms/TitleSearch/local", ITitleSearchService.class);
        titleManager = (ITitleManager)InjectionUtil.injectInstance("cms/TitleManager/local", ITitleManager.class);
    }
     
    

    
    /**
     * @see NeptuneRemoteService
     */
    @Override
    public String getRelativePath() {
        return "service/content/titleSearchService";
    }

    /**
     * @see NeptuneRemoteService 
     */
    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }


    /**
     * @see TitleSearchService#getTitles(UITitleFilter, List)
     * @return {@link UiTitleList} instance containing search
     *          results and total number of  titles available.
     */
    @Override
    @Transactional
    public UiTitleList getTitles(UITitleFilter titleFilter, List<UiColumn> columns) {
        // The same criteria drive both the search and the count. The total reported is the count
        // query's result, not the size of uiTitles.
        ISearchCriteriaBuilder criteriaBuilder = new SearchCriteriaBuilder(); 
        SearchCriteria criteria = criteriaBuilder.buildCriteria(titleFilter);
        Collection<Title> matchingTitles = searchService.search(criteria);
        List<UiTitle> uiTitles = new ArrayList<UiTitle>();
        for (Title t : matchingTitles) {
            uiTitles.add(prepareUiObject(t, columns));
        } 
        int count = searchService.count(criteria);
        return new UiTitleList(count, uiTitles);
    }
    
    
    
    
    /**
     * Load Title by title ID
     */
    @Override
    @Transactional
    public UiTitleList getTitles(List<Long> titleids, List<UiColumn> columns)
            throws NeptuneException {
        // The total is the number of requested ids. A repeated id loads the title again and is
        // counted twice. A null id fails on unboxing in the loop.
        List<UiTitle> uiTitles = new ArrayList<UiTitle>();
        for (long l : titleids) {
            Title t = titleManager.getTitle(l);
            uiTitles.add(prepareUiObject(t, columns));
        }
        return new UiTitleList(titleids.size(), uiTitles);
    }
    
    
    /**
     * <p>
     * Prepares {@link UiTitle} instances containing information
     * about the title including "requested" columns values.
     * </p>
     * 
     * <p>
     * The number of {@link UiField} elements inside {@link UiTitle} instance
     * will match the number of columns in the UiColums list. 
     * </p>
     * 
     * 
     *  @param title - {@link Title} to convert into {@link UiTitle} instance.
     *  @param columns - list of {@link UiColumn} instances defining
     *          what columns will be displayed in the table.
     *  @return {@link UiTitle} instance.
     */
    private UiTitle prepareUiObject(Title title, List<UiColumn> columns) {
        UiTitle uiTitle = new UiTitle();
        uiTitle.setTitleId(title.getId());
        
        UiAsset uiAsset = new UiAsset();
        uiAsset.setId(title.getAsset().getId());
        // Fields are added in column order, so the asset's fields line up with the columns by
        // position.
        List<UiField> fields = getColumnFields(title, columns);
        for (UiField f : fields) {
            uiAsset.addField(f);
        }
        uiTitle.setAsset(uiAsset);        
        return uiTitle;
    }


    
    /**
     * Returns list of {@link UiField} instances created for 
     * columns of the table. The size of the returned list
     * matches the size of the columns array.
     * 
     * @param t - {@link Title} from which values will be taken.
     * @param columns - list of {@link UiColumn} instances 
     *            defining which values should be taken.
     *            
     * @return List<{@link UiField}> with values.
     */
    private List<UiField> getColumnFields(Title t, List<UiColumn> columns) {
        Asset a = t.getAsset();
        List<UiField> fields = new ArrayList<UiField>();
        for (UiColumn uiCol : columns) {
            UiField f = new UiField();
            f.setDisplayName(uiCol.getDisplayName());
            if (uiCol.isMetadata()) {                
                f.setParentAssetType(uiCol.getSectionName());
                f.setName(uiCol.getName());
                Field metadataField = getMetadataField(a, uiCol);
                // A metadata column with no matching field still gets a field, with name, display
                // name and section but no value. This keeps the field count equal to the column
                // count.
                if (metadataField != null) {
                    f.setValue(metadataField.getValue());
                    fields.add(f);
                } else {
                    fields.add(f);
                }
            } else {                
                // Non-metadata columns take their value from the Title object itself, not from the
                // asset.
                fields.add(getTitleField(t, uiCol));
            }
        }                   
        return fields;
    }


    
    /**
     * Returns {@link Field} instance of metadata asset from
     * the ttvAsset corresponding to provided {@link UiColumn} 
     * instance.If required metadata field was not found - null will be
     * returned. 
     */
    private Field getMetadataField(Asset a, UiColumn uiCol) {    
        // Every descendant field is scanned and the first match is returned. The xpath is compared
        // with the column name and the parent type with the section name, both ignoring case.
        Collection<Field> fields = a.getAllDescendantAssetFields();
        for (Field f : fields) {
            if (f.getTtvXPath().equalsIgnoreCase(uiCol.getName()) &&
                    getParentAssetType(f) != null &&
                    getParentAssetType(f).equalsIgnoreCase(uiCol.getSectionName())) {
                return f;
            }            
       }               
        return null;
    }


    
    /**
     * Returns type of the parent metadata asset.
     */
    private String getParentAssetType(Field field) {
        AssetUtil u = new AssetUtil();
        // The parent is unwrapped before the type check. Only Group and Item parents yield a type;
        // any other parent gives null.
        Asset parentAsset = u.unWrap(field.getParentAsset());
        if (parentAsset instanceof Group) {
            return ((Group)parentAsset).getType().toString();
        } else if (parentAsset instanceof Item) {
            return ((Item)parentAsset).getType().toString();
        }
        return null;
    }

    

    /**
     * Prepares {@link UiField} instance representing requested
     * title parameter value.
     * @param t - {@link Title} instance represented by returned row.
     * @param uiCol - {@link UiColumn} instance describing corresponding column.
     * @return {@link UiField} instance.
     */
    private UiField getTitleField(Title t, UiColumn uiCol) {
        UiField f = new UiField();
        f.setName(uiCol.getName());
        f.setDisplayName(uiCol.getDisplayName());
        // the value should be taken from title object directly
        // only use of reflection can work this out
        try {
          // getDeclaredField sees only fields declared on Title itself, not inherited ones.
          // setAccessible allows private fields to be read.
          Class<Title> c = Title.class;
          java.lang.reflect.Field field = c.getDeclaredField(uiCol.getName());
          field.setAccessible(true);
          // String.valueOf turns a null field value into the text "null" rather than leaving the
          // value empty.
          f.setValue(String.valueOf(field.get(t)));
        } catch (Exception e) {
          // Any failure, including a column name Title does not declare, aborts the whole
          // conversion with the column name in the message.
          throw new RuntimeException("Failed to get field " + uiCol.getName() +
                                                          " from asset", e);
        }
        
        return f;
    }

}
