/*
 * Accepts an access key request only if its key has 70 characters and the access-key service
 * returns Constants.SUCCESS for that key and URL. Each outcome, pass or fail, is written to the
 * auth log and kept in errorMsg, so errorMessage reports the result of the last validate call on
 * this instance.
 */
package com.caltadex.web.system.index.validator;

import com.caltadex.core.action.AccessKeyActionInfo;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.core.util.LoggerUtil;
import com.caltadex.core.validator.Validator;
import com.caltadex.web.core.Constants;
import com.caltadex.web.system.index.service.AccessKeyMngService;

import org.apache.log4j.Logger;

public class AccessKeyValidator implements Validator {
    static Logger logger = Logger.getLogger(Logger.class);
    String errorMsg = "";

    @Override
    public String errorMessage() {
        return errorMsg;
    }

    @Override
    public boolean validate(Object value) {
        // Any other object, including null, fails before a key is read.
        if (!(value instanceof AccessKeyActionInfo)) {
            writeLog("ak验证", "请求数据" + value + "不是AccessKeyActionInfo实例");
            return false;
        }
        AccessKeyActionInfo akInfo = (AccessKeyActionInfo) value;
        String keyStr = akInfo.getAccessKey();
        String url = akInfo.getUrl();
        if (keyStr.length() != 70) {
            writeLog(keyStr, "无效密钥");
            return false;
        }
        //md5串全长 32
        String md5First = keyStr.substring(0, 10);
        // The first 10 and last 22 characters are joined; the middle 38 are left out.
        String md5Last = keyStr.substring(keyStr.length() - 22);
        String md5 = md5First + md5Last;
        if (md5.length() != 32) {
            writeLog(keyStr, "无效密钥");
            return false;
        }
        AccessKeyMngService accessKeyMngService = SmartHelper.getBean(AccessKeyMngService.class);
        String ret = accessKeyMngService.isValidAccessKey(keyStr, url);
        if (!Constants.SUCCESS.equals(ret)) {
            writeLog(keyStr, ret);
            return false;
        }
        writeLog(keyStr, "正常访问[" + url + "]");
        return true;
    }


    private void writeLog(String keyStr, String msg) {
        // Every exit path of validate goes through this method, so this assignment is what
        // errorMessage returns.
        errorMsg = msg;
        LoggerUtil.getInstance().writeLog("SYS_LOG_TYPE_AUTH",
                LoggerUtil.createLogContent(keyStr + msg, "成功", "1", "102", this.getClass().getSimpleName()));
    }
}
