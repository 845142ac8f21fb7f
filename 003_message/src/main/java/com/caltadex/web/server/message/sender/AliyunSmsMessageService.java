/*
 * Sends one templated SMS per phone number through the Alibaba Cloud SMS API and reports each
 * number's outcome. send checks the variables map and template id, then sets network timeouts. It
 * builds a profile and client from credentials and a signature read from configuration, then
 * issues one request per address. Every request carries the same signature, template and JSON of
 * the whole variables map. A failed send to one number is recorded in the returned map instead of
 * being thrown, so the remaining numbers are still tried.
 */
package com.caltadex.web.server.message.sender;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.service.IMessageService;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.ParameterUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @Title: AliyunSmsMessageService.java
 * @Package com.caltadex.web.server.message.sender
 * @Description: 发送阿里云短信
 */
public class AliyunSmsMessageService implements IMessageService {
    Logger logger = Logger.getLogger(this.getClass());

    // 产品名称:云通信短信API产品
    static final String product = "Dysmsapi";
    // 产品域名
    static final String domain = "dysmsapi.aliyuncs.com";

    /**
     * Region id passed both to the credentials profile and to the endpoint registration below.
     */
    static final String CN_HZ = "cn-hangzhou";
    // AK信息从系统配置读取
    static final String accessKeyId = Constants.getString("system.message.service.aliyun.ak.id");
    static final String accessKeySecret = Constants.getString("system.message.service.aliyun.ak.secret");

    /**
     * Like the key pair, the signature is a static final read once at class initialisation, so a
     * later configuration change is not seen by an already loaded class.
     */
    static final String SIGNATURE = Constants.getString("system.message.service.aliyun.signature");

    @Override
    public Map<String, String> send(Map<String, Object> vars, String content, List<String> addresses) throws Exception {
        if (vars == null) {
            throw new Exception("发送内容为空");
        } else if (!(vars instanceof HashMap || vars instanceof Map || vars instanceof LinkedHashMap)) {
            throw new Exception("必须传入变量本身");
        }

        String smsTemplate = String.valueOf(vars.get("templateId"));
        // The template id goes through String.valueOf, so a non-string value such as a number is
        // accepted in its text form.
        if (ParameterUtils.isEmptyOrNull(smsTemplate)) {
            throw new Exception("未指定Aliyun GSM 短信模板");
        }

        // 可自助调整超时时间
        System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
        // System properties are JVM-wide, so these 10-second connect and read timeouts also reach
        // other code using the JDK's default URL connections, and they are set again on every
        // call.
        System.setProperty("sun.net.client.defaultReadTimeout", "10000");

        // 初始化acsClient
        IClientProfile profile = DefaultProfile.getProfile(CN_HZ, accessKeyId, accessKeySecret);
        try {
            // A failed endpoint registration is only logged, and sending still goes ahead with the
            // profile as built.
            // 域名可由配置 system.message.service.aliyun.domain 改指他处(host:port)
            DefaultProfile.addEndpoint(CN_HZ, CN_HZ, product, Constants.getString("system.message.service.aliyun.domain", domain));
        } catch (ClientException e) {
            logger.warn("设置Profile异常", e);
        }
        // The profile and client are rebuilt on every call; within a call this single client
        // serves every address.
        IAcsClient acsClient = new DefaultAcsClient(profile);

        // Keyed by phone number, so a number listed twice keeps only the outcome of its last
        // request, and an empty address list yields an empty map.
        Map<String, String> retMap = new HashMap<String, String>();

        for (String address : addresses) {
            // 组装请求对象
            SendSmsRequest request = new SendSmsRequest();
            // 必填:待发送手机号
            request.setPhoneNumbers(address);
            // 必填:短信签名-可在短信控制台中找到
            request.setSignName(SIGNATURE);
            // 必填:短信模板-可在短信控制台中找到
            request.setTemplateCode(smsTemplate);
            // 可选:模板中的变量替换JSON串
            request.setTemplateParam(JsonUtil.getJsonByObject(vars));

            // 可选:outId为提供给业务方扩展字段,最终在短信回执消息中将此值带回给调用者
            request.setOutId("SmartWeb");
            SendSmsResponse sendSmsResponse = null;
            try {
                // 调用SDK发送请求
                sendSmsResponse = acsClient.getAcsResponse(request);
                // Business failures come back in the response code rather than as exceptions; any
                // code other than OK stores "发送失败:" followed by the service's message.
                if (!"OK".equals(sendSmsResponse.getCode())) {
                    retMap.put(address, "发送失败:" + sendSmsResponse.getMessage());
                } else {
                    retMap.put(address, Constants.SUCCESS);
                }
                // Logs the whole map built so far, so later iterations repeat earlier entries.
                logger.info(retMap);
            } catch (ServerException e) {
                // ServerException is caught before ClientException as the narrower type; either
                // way the loop moves on to the next address.
                logger.warn("阿里云服务发送短信时服务端异常", e);
                retMap.put(address, "发送失败 " + e.getMessage());
            } catch (ClientException e) {
                logger.warn("阿里云服务发送短信时客户端异常", e);
                retMap.put(address, "发送失败 " + e.getMessage());
            }
        }

        return retMap;
    }

}
