/*
 * Builds the argument array for a reflectively invoked handler method from an HTTP request.
 * post2Json turns the request body into JSON text, converting form-urlencoded bodies through
 * formUrlEncodedtoMap. parameter2Json and parameter2map turn the request parameters into a second
 * JSON text, and both texts are parsed into Jackson trees. Each method parameter is then filled by
 * name, from the body tree first, then the parameter tree, or from a whole tree when the method
 * has a single parameter. The value is then converted to the parameter's declared generic type
 * with the shared ObjectMapper.
 */
package com.caltadex.web.core.http;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.util.StreamUtils;
import org.springframework.util.StringUtils;

public class HttpParaHelper {

    static Logger logger = Logger.getLogger(HttpParaHelper.class);

    static Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
    
    /**
     * One mapper is shared by all calls for parsing, tree conversion and writing; nothing here
     * reconfigures it.
     */
    static ObjectMapper objectMapper = new ObjectMapper();
    
    /**
     * Returns null when the request has no parameters, which the caller treats as having no
     * parameter tree; otherwise it serializes the map built by parameter2map.
     */
    private static String parameter2Json(HttpServletRequest request) throws JsonGenerationException, JsonMappingException, IOException {
        Map<String, String[]> parameters = request.getParameterMap();
        if(parameters.isEmpty()) {
            return null;
        }
        
        Map<String, Object> maps = parameter2map(parameters);
        
        logger.debug("客户端发送的Parameter数据:" + parameters.toString());
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        objectMapper.writeValue(bos, maps);
        return bos.toString();
    }

    /**
     * Single values become strings and repeated ones become lists, so ?a=1 gives "a":"1" while
     * ?a=1&a=2 gives "a":["1","2"]. An entry with no values maps to null.
     */
    private static Map<String, Object> parameter2map(Map<String, String[]> parameters) {
        if(parameters.isEmpty()) {
            return null;
        }
        
        Map<String, Object> maps = new HashMap<String, Object>();
        
        for(Map.Entry<String, String[]> entry : parameters.entrySet()) {
            String key = entry.getKey();
            String[] values = entry.getValue();
            Object object;
            if(0 == values.length) {
                object = null;
            } else if(1 == values.length) {
                object = values[0];
            } else {
                LinkedList<Object> list = new LinkedList<Object>();
                
                for(String value : values) {
                    list.add(value);
                }
                
                object = list;
            }
            maps.put(key, object);
        }
        return maps;
    }

    /**
     * The result has one slot per declared parameter, in declaration order, ready for
     * Method.invoke. Names come from Parameter.getName, which yields source names only when the
     * class was compiled with parameter metadata; otherwise the names are arg0, arg1 and so on,
     * and lookups by name miss.
     */
    public static Object[] reflectRequest2MethodParamter(Method execMethod, HttpServletRequest request) throws IOException, IllegalAccessException, InvocationTargetException {
        Object[] result = null;

        Parameter[] parameters = execMethod.getParameters();
        if (parameters.length > 0) {
            result = new Object[parameters.length];
        } else {
            result = new Object[] {};
        }

        TreeNode paramterTreeNode = null;
        TreeNode postTreeNode = null;
        
        // A factory taken from the mapper carries the mapper as its codec, which readValueAsTree
        // needs in order to build trees.
        JsonFactory jsonFactory = objectMapper.getFactory();

        // The body stream is read here, before the parameter map is requested below.
        String postJsonString = post2Json(new ServletServerHttpRequest(request));
        if(null != postJsonString) {
            logger.debug("Post请求的参数为:" + postJsonString);
            JsonParser postJsonParse = jsonFactory.createParser(postJsonString);
            postTreeNode = postJsonParse.readValueAsTree();
        } else {
            logger.debug("Post请求的参数为空");
        }

        String paramterJsonString = parameter2Json(request);
        if(null != paramterJsonString) {
            logger.debug("paramter请求的参数为:"+paramterJsonString);
            JsonParser paramterJsonParse = jsonFactory.createParser(paramterJsonString);
            paramterTreeNode = paramterJsonParse.readValueAsTree();
        } else {
            logger.debug("paramter请求的参数为空");
        }

        logger.debug("Bean请求的参数个数为:" + parameters.length);
        for (int i = 0; i < parameters.length; i++) {
            // The check is for the exact type, and a matching parameter gets the live request
            // without any JSON lookup.
            if (parameters[i].getType().equals(HttpServletRequest.class)) {
                result[i] = request;
                continue;
            }
            
            String name = parameters[i].getName();
            TreeNode node = null;

            //post > param > null
           if (null != postTreeNode) {
                node = postTreeNode.get(name);
            }

            if (null == node && null != paramterTreeNode) {
                node = paramterTreeNode.get(name);
            }
            
          //方法只有一个参数时，整个请求数据作为该参数
           
           if(null == node && 1 == parameters.length) {
               if(null != postTreeNode) {
                   node = postTreeNode;
               }
               if(null == node && null != paramterTreeNode) {
                   node = paramterTreeNode;
               }
           }

           if (null == node) {
                logger.debug("" + (i + 1) + "" + name + "");
                result[i] = null;
            } else {
                logger.debug("" + (i + 1) + "" + name + ""+node.toString());
                Type genericType = parameters[i].getParameterizedType();
                try {
                    // Converting first to the raw class and then to the full generic type lets a
                    // List<Item> parameter get Item elements instead of the maps the raw
                    // conversion leaves.
                    Object converted = objectMapper.treeToValue(node, parameters[i].getType());
                    
                    logger.debug("" + (i + 1) + "" + name + ""+converted.toString());
                    result[i] = objectMapper.convertValue(converted, objectMapper.constructType(genericType));

                    logger.debug("" + (i + 1) + "" + name + ""+result[i]);
                } catch (Exception e) {
                    // ignore some error !
                    logger.debug("" + (i + 1) + "" + name + "", e);
                    // A primitive boolean slot gets false because Method.invoke cannot unbox null
                    // into it.
                    if(genericType.equals(boolean.class)) {
                        result[i] = false;
                    } else {
                        result[i] = null;
                    }
                }

            }

        }
        return result;
    }

    /**
     * Returns null without reading the body when the request has no Content-Type header. The
     * charset named in that header, or UTF-8 when none is named, decodes the body.
     */
    public static String post2Json(ServletServerHttpRequest inputMessage) throws IOException {
        
        MediaType contentType = inputMessage.getHeaders().getContentType();
        if(null == contentType) {
            return null;
        }
        
        Charset charset = (contentType.getCharset() != null ? contentType.getCharset() : DEFAULT_CHARSET);

        String body = StreamUtils.copyToString(inputMessage.getServletRequest().getInputStream(), charset);
        logger.debug("客户端发送的数据(contentType:"+contentType+" charset:"+charset+"):"+body);
        
        // A form-urlencoded body that already starts with "{" passes through as JSON text, and
        // bodies of any other content type are returned unchanged.
        if((true == contentType.includes(MediaType.APPLICATION_FORM_URLENCODED)) && (!body.startsWith("{"))) {
            Map<String, Object> maps = formUrlEncodedtoMap(charset, body);
            body = objectMapper.writeValueAsString(maps);
        }
        
        return body;
    }

    /**
     * Splits on '&' with Spring's tokenizer, which trims tokens and drops empty ones, and decodes
     * names and values with the request charset. Only the first '=' splits a pair, so "k=x=y"
     * gives the value "x=y", and a pair without '=' maps to null.
     */
    private static Map<String, Object> formUrlEncodedtoMap(Charset charset, String body) throws UnsupportedEncodingException {
        String[] pairs = StringUtils.tokenizeToStringArray(body, "&");
        Map<String, Object> result = new HashMap<String, Object>(pairs.length);
        for (String pair : pairs) {
            int idx = pair.indexOf('=');
            String name;
            String value;
            if (idx == -1) {
                name = URLDecoder.decode(pair, charset.name());
                value = null;
            } else {
                name = URLDecoder.decode(pair.substring(0, idx), charset.name());
                value = URLDecoder.decode(pair.substring(idx + 1), charset.name());
            }
            // For example, "a=1&a=2&a=3" first stores "1", then replaces it with the list [1,2],
            // then appends 3; null values are kept in the list too.
            if (result.containsKey(name)) {
                Object object = result.get(name);
                if (object instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<Object> list = (List<Object>) object;
                    list.add(value);
                } else {
                    List<Object> list = new LinkedList<Object>();
                    
                    list.add(object);                  
                    list.add(value);
                    
                    result.put(name, list);
                }
            } else {
                result.put(name, value);
            }
        }
        return result;
    }

    
}
