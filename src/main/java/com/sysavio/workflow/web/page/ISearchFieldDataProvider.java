package com.sysavio.workflow.web.page;

import java.util.Map;

/**
 * Gives the choices of a search field that come from data: label by value.
 */
public interface ISearchFieldDataProvider {

    Map<String, String> getData();
}
