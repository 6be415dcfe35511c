/*
 * Builds search criteria from the parameters of an HTTP request. It starts from the subclass's
 * default criteria and walks each field of the subclass's page. For each field whose request
 * values are present and accepted by the field, it adds one search parameter to the entity that
 * getEntity picks. The field's flags choose a value, list or range parameter. Subclasses supply
 * the page, the defaults, the entity and the request.
 */
package com.sysavio.watchpoint.pmm.web.search;

import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.web.page.Field;
import com.sysavio.workflow.web.page.Page;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public abstract class AbstractSearchCriteriaBuilder {
    private static final Logger logger = Logger.getLogger(AbstractSearchCriteriaBuilder.class);

    public SearchCriteria getSearchCriteria() {
        SearchCriteria sc = getDefaultSearchCriteria();
        logger.debug("Request URL " + getRequest().getQueryString());
        addSearchCriteria(sc);
        return sc;
    }

    protected void addSearchCriteria(SearchCriteria sc) {
        HttpServletRequest request = getRequest();
        Page page = getPage();
        String[] values;
        for (Field f : page.getFields()) {
            values = request.getParameterValues(f.getName());
            // Fields missing from the request, or whose values the field rejects, add no
            // criterion, so an empty form leaves only the defaults.
            if (values != null && f.hasValues(values)) {
                logger.debug("Creating criterion for field " + f.getName());
                addSearchCriteria(sc, f, values);
            }
        }
    }

    protected void addSearchCriteria(SearchCriteria sc, Field f, String... values) {
        Entity e = getEntity(sc);
        // The request parameter name doubles as the search parameter name.
        SearchParameterBase criterion = getCriterion(f, f.getName(), values);
        e.addParameter(criterion);
    }

    protected SearchParameterBase getCriterion(Field field, String parameter, String... values) {
        SearchType searchType = field.getSearchType();
        SearchOperator operator = field.getSearchOperator();
        // The flags are checked in the order value, list, range, so a field with several flags set
        // becomes the first kind that matches; a value parameter uses only the first request
        // value.
        if (field.getIsValueParameter()) {
            return new ValueParameter(parameter, searchType, false, values[0], operator);
        } else if (field.getIsListParameter()) {
            ListParameter list = new ListParameter(parameter, searchType, operator);
            for (String value : values) {
                list.addValue(value);
            }
            return list;
        } else if (field.getIsRangeParameter()) {
            // Expects at least two values, from and then to; an empty string leaves that bound
            // unset, so ["10", ""] sets only the lower bound.
            RangeParameter range = new RangeParameter(parameter, searchType);
            String from = values[0];
            String to = values[1];
            if (from.length() > 0) {
                range.setFrom(from);
            }
            if (to.length() > 0) {
                range.setTo(to);
            }
            return range;
        } else {
            // A field with none of the three flags set cannot be turned into a criterion and stops
            // the whole build.
            throw new UnsupportedOperationException("Cannot create search parameter for field " + field.getName());
        }
    }

    protected abstract Page getPage();

    protected abstract SearchCriteria getDefaultSearchCriteria();
    protected abstract Entity getEntity(SearchCriteria sc);
    protected abstract ActionForm getForm();
    protected abstract HttpServletRequest getRequest();
}
