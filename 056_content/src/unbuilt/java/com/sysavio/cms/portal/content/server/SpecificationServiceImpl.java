/*
 * Turns a table configuration held by the asset specification manager into a UiTable for the
 * client. The manager is looked up once in the constructor and used by every getTable call.
 * getTable fetches the Table by specification and table name, and prepareUiTable then copies the
 * default sort settings and maps each Column, in the order the table returns them, to a UiColumn.
 */
package com.sysavio.cms.portal.content.server;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.model.UiColumn;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

/**
 * Implementation of the {@link SpecificationService} interface.
 */
public class SpecificationServiceImpl implements SpecificationService, NeptuneRemoteService {

    private IAssetSpecificationManager specManager;
    
    
    public SpecificationServiceImpl() {
        specManager = (IAssetSpecificationManager)InjectionUtil.injectInstance
                                             ("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
    }
    
    /**
     * @see NeptuneRemoteService#getRelativePath()
     */
    @Override
    public String getRelativePath() {
        return "service/content/specService";
    }

    /**
     * @see NeptuneRemoteService#getServiceImplementation()
     */
    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    
    /**
     * @see SpecificationService#getTable(java.lang.String, java.lang.String)
     */
    @Override
    public UiTable getTable(String tableName, String spec) {
        // The manager takes the specification first and the table name second, the reverse of
        // getTable's own parameter order.
        Table table = specManager.getTableConfiguration(spec, tableName);
        return prepareUiTable(table);
    }

    private UiTable prepareUiTable(Table table) {
    	UiTable uiTable = new UiTable();
    	uiTable.setDefaultSortColumnName(table.getDefaultSortingColumn());
    	uiTable.setDefaultSortingOrder(table.getDefaultSortingOrder());
    	for (Column col : table.getColumns()) {
    		UiColumn uiCol = new UiColumn();
    		uiCol.setDisplayName(col.getColumnName());
    		// A column counts as sortable only when it names a sorting column; its sorting
    		// property plays no part in this flag.
    		boolean sortable = (col.getSortingColumnName() != null);
    		uiCol.setSortable(sortable);
    		
    		// A TitleSection attribute marks a metadata column: its name comes from the column
    		// parameter and its section from that attribute. Without the attribute, the name is
    		// the column's method name and the metadata flags are left unset.
    		if (col.getColumnAttribute("TitleSection") != null) {        		 
        		 uiCol.setSectionName(col.getColumnAttribute("TitleSection"));
        		 uiCol.setName(col.getParameter());
        		 uiCol.setIsMetadata(true);
        		 uiCol.setRootMetadata(false);
        		 // property is non-empty for root metadata fields
        		 if (col.getSortingProperty() != null && col.getSortingProperty().length() > 0) {
        			 uiCol.setRootMetadata(true);
        		 }
        	} else {
       		 // Plain columns take their name from the method name, and the title search later
       		 // reads a Title field of that name through reflection.
       		 uiCol.setName(col.getMethodName());
        	}

    		uiTable.addColumn(uiCol);
    	}
    	return uiTable;
    }
    

}
