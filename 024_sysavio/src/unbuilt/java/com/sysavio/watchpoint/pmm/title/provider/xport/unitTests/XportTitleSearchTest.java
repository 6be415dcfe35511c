/*
 * Runs one title search against a single provider found through the service registry, as a JUnit 3
 * test. setUp starts a TitleActivator before each test and tearDown stops it afterwards, and the
 * registry lookups in the test run between those two calls. The test builds a SearchCriteria
 * holding a provider id and a title Entity with value, range and nested metadata-entity
 * conditions. It then hands the criteria straight to the provider's search strategy and prints how
 * many titles came back.
 */
package com.sysavio.watchpoint.pmm.title.provider.xport.unitTests;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.TitleActivator;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.pmm.title.search.EntityName;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchKey;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

import junit.framework.TestCase;

public class XportTitleSearchTest extends TestCase {

    /**
     * Set in setUp and used again in tearDown; it stays null if the constructor throws.
     */
    private TitleActivator activator;

    protected void setUp() throws Exception {
        // Runtime failures are printed and swallowed here, so the test method still runs after a
        // failed start.
        try {
            activator = new TitleActivator();
            activator.start();
        } catch (RuntimeException e) {
            System.out.println("Error: " + e.getMessage());
        }
        super.setUp();
    }

    protected void tearDown() throws Exception {
        // If setUp failed before the assignment, calling stop() on null throws a
        // NullPointerException, which is a RuntimeException and is printed here instead of failing
        // tearDown.
        try {
            activator.stop();
        } catch (RuntimeException e) {
            System.out.println("Error: " + e.getMessage());
        }
        super.tearDown();
    }

    
    public void testStoredProcedureCall() {
        
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITitleProviderRegistry titleProviderRegistry = (ITitleProviderRegistry) registry.lookup(ITitleProviderRegistry.class);
        ITitleProvider provider = titleProviderRegistry.getProvider("13");
        
        SearchCriteria criteria = new SearchCriteria();
        criteria.setRecordsCount(20);
        criteria.setStartingRecordNumber(0);
        // TitleSearchService removes this parameter before calling a strategy, but this test calls
        // the strategy directly, so the strategy receives it.
        criteria.addParameter(new ValueParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString(), SearchType.STRING, "13"));
        
        
            Entity title = new Entity(EntityName.TITLE.toString(), Title.class, "t");

            // The cast selects the ValueParameter constructor that takes an Object value, so null
            // is passed as that value instead of making the overloaded call ambiguous.
            title.addParameter(new ValueParameter(TitleSearchKey.TITLE_PARENT.toString(), SearchType.STRING, (Object) null));
            SearchParameterBase size_parameter = new ValueParameter("isActive", SearchType.NUMERIC, 1);
            title.addParameter(size_parameter);
            size_parameter = new ValueParameter("specification", SearchType.STRING, false, "CableLabsVOD1.1", SearchOperator.EQUAL);
            title.addParameter(size_parameter);


                // Each metadata condition is its own Entity, added to the title entity instead of
                // to the criteria.
                Entity provider_Id_metadata = new Entity("Provider_ID", TitleSearchKey.COMPLETE_METADATA.toString(), "m");
                provider_Id_metadata.addParameter(new ValueParameter("name", SearchType.STRING, "Provider_ID"));

                SearchParameterBase p2 = new ValueParameter("value", SearchType.STRING, false, "DTV", SearchOperator.EQUAL);
                provider_Id_metadata.addParameter(p2);
                
            title.addParameter(provider_Id_metadata);


                Entity start_date_metadata = new Entity("Licensing_Window_Start", TitleSearchKey.COMPLETE_METADATA.toString(), "m");
                
                // The range bounds are given as strings through setFrom and setTo.
                RangeParameter start_date_range = new RangeParameter("value", SearchType.DATE);
                start_date_range.setFrom("2008-07-01");
                start_date_range.setTo("2008-07-31");
                start_date_metadata.addParameter(start_date_range);
                
            title.addParameter(start_date_metadata);                    

                title.addParameter(new ValueParameter(TitleSearchKey.TITLE_EXTERNAL_LOCATION.toString(), SearchType.STRING, "13-1"));
            

        criteria.addParameter(title);

        // The result is only printed, so the test fails only if this call or a lookup above
        // throws.
        Collection<Title> titles = provider.getSearchStrategy().search(criteria);
        System.out.println("Got back: " + titles.size() + " titles from search results.");
        
        
    }
}
