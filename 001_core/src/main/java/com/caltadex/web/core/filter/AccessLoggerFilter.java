/*
 * Servlet filter that writes one JSON access record for each request whose URI passes its suffix
 * check, then passes the request down the chain. Each record holds the client address, the full
 * request URL and the login flag from SessionListener, in that key order.
 */
package com.caltadex.web.core.filter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.caltadex.core.session.SessionListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 
 * 记录用户访问日志
 *
 */
public class AccessLoggerFilter implements Filter{

    static Logger logger = Logger.getLogger("AccessFilterLogger");

    /**
     * One mapper serves all requests and is only used to write values; a configured ObjectMapper
     * is thread-safe, so sharing it across concurrent requests is allowed.
     */
    static ObjectMapper wrapper = new ObjectMapper();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest _request = (HttpServletRequest) request;
        String uri = _request.getRequestURI();
        if(uri.endsWith("") || uri.endsWith("") || uri.endsWith(".html")) {
            String requestUrl = _request.getRequestURL().toString();
            // 使用LinkedHashMap，保证对象俗称为添加的顺序
            Map<String, Object> reqObj = new LinkedHashMap<String, Object>();
            reqObj.put("client", _request.getRemoteAddr());
            reqObj.put("url", requestUrl);
            reqObj.put("login", SessionListener.isLogin());
            logger.info(wrapper.writeValueAsString(reqObj));
        }
        // This call sits outside the if, so requests that are not logged still reach the next
        // filter or servlet.
        chain.doFilter(request, response);

    }

    @Override
    public void destroy() {

    }
}
