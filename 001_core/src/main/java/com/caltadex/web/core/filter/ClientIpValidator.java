/*
 * Validator that accepts a client IP when it falls inside any IPv4 range listed in the
 * comma-separated auth.client.ip.allow.list setting. It rejects the IP when that setting is empty
 * or when no range matches, and keeps the reject text for errorMessage().
 */
package com.caltadex.web.core.filter;

import com.github.maltalex.ineter.base.IPv4Address;
import com.github.maltalex.ineter.range.IPv4Range;
import com.caltadex.core.validator.Validator;
import com.caltadex.web.core.Constants;

public class ClientIpValidator implements Validator {

    /**
     * validate sets this before returning false and errorMessage reads it afterwards, so one
     * instance holds only the last call's outcome.
     */
    private String message = "";

    @Override
    public boolean validate(Object value){
        String clientIp = String.valueOf(value);
        if("".equals(value) || "".equals(value)) {
            return true;
        }
        IPv4Address iPv4Address = IPv4Address.of(clientIp);
        
        String whiteIpListStr = Constants.getString("auth.client.ip.allow.list","");
        // Entries are split on commas without trimming, and each piece goes to IPv4Range.parse
        // exactly as written.
        String[] whiteIpList = whiteIpListStr.isEmpty() ? new String[0] : whiteIpListStr.split(",");
        if(whiteIpList.length==0) {
            message = "";
            return false ;
        }

        //判断IP是否在白名单中
        for(String ipStr : whiteIpList) {
            IPv4Range  iPv4Range= IPv4Range.parse(ipStr);
           if(iPv4Range.contains(iPv4Address)) {
               return true;
           }
        }
        message = ""+value +"";
        return false;
    }

    @Override
    public String errorMessage() {
        return message;
    }

}
