/*
 * Adapts the servlet Filter contract for subclasses: the container's init call is handed to
 * loadConfiguration, and each doFilter call is passed to applyFilter when both request and
 * response are HTTP ones, otherwise straight down the chain.
 */
package com.ericsson.neptune.security.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A servlet filter over HTTP requests: subclasses read their configuration at init and filter
 * each HTTP request. Other requests pass unfiltered.
 */
public abstract class BaseSecurityFilter implements Filter {

    protected final Logger logger = Logger.getLogger(getClass());

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Runs once when the container installs the filter, so the configuration is in place
        // before the first doFilter.
        loadConfiguration(filterConfig);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
            // applyFilter decides whether the chain continues; if it returns without calling
            // chain.doFilter, the request goes no further.
            applyFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
        } else {
            chain.doFilter(request, response);
        }
    }

    @Override
    public void destroy() {
    }

    public abstract void applyFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain chain)
            throws IOException, ServletException;

    public abstract void loadConfiguration(FilterConfig cfg) throws ServletException;
}
