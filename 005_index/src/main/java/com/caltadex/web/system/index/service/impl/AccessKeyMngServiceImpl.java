/*
 * Manages access keys: it issues new keys with a generated client id and key string, merges edits
 * into stored keys, deletes one company's keys, pages raw rows, links keys to actions and toggles
 * the disabled flag. It also checks a presented key against a URL. The four data objects come in
 * through setters and must be set before any method runs. String-returning methods signal success
 * with Constants.SUCCESS and caught failures with a message, and isValidAccessKey reuses
 * listActionByAccessKey for its final step.
 */
package com.caltadex.web.system.index.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.session.SessionListener;
import com.caltadex.web.core.Constants;

import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.MD5;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.index.dao.SysAccessKeyOrmDao;
import com.caltadex.web.system.index.dao.SysActionInfoOrmDao;
import com.caltadex.web.system.index.dao.SysAkModuleLinkOrmDao;
import com.caltadex.web.system.index.entity.SysAccessKey;
import com.caltadex.web.system.index.entity.SysActionInfo;
import com.caltadex.web.system.index.entity.SysAkModuleLink;
import com.caltadex.web.system.index.service.AccessKeyMngService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 访问密钥对象管理实现
 *
 */
public class AccessKeyMngServiceImpl implements AccessKeyMngService {

    private Logger logger = Logger.getLogger(AccessKeyMngServiceImpl.class);

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Builds a string of length characters, each drawn uniformly and independently from chars, so
     * length 6 over a 32-character alphabet yields one of 32^6 values. Length 0 returns an empty
     * string, and an empty chars makes nextInt(0) throw.
     */
    private static String randomString(int length, String chars) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private JdbcDao jdbcDao;

    private SysAccessKeyOrmDao sysAccessKeyOrmDao;
    private SysAkModuleLinkOrmDao sysModuleLinkOrmDao;
    private SysActionInfoOrmDao sysActionInfoOrmDao;

    public SysAccessKeyOrmDao getSysAccessKeyOrmDao() {
        return sysAccessKeyOrmDao;
    }

    public void setSysAccessKeyOrmDao(SysAccessKeyOrmDao sysAccessKeyOrmDao) {
        this.sysAccessKeyOrmDao = sysAccessKeyOrmDao;
    }

    public SysAkModuleLinkOrmDao getSysModuleLinkOrmDao() {
        return sysModuleLinkOrmDao;
    }

    public void setSysModuleLinkOrmDao(SysAkModuleLinkOrmDao sysModuleLinkOrmDao) {
        this.sysModuleLinkOrmDao = sysModuleLinkOrmDao;
    }

    public SysActionInfoOrmDao getSysActionInfoOrmDao() {
        return sysActionInfoOrmDao;
    }

    public void setSysActionInfoOrmDao(SysActionInfoOrmDao sysActionInfoOrmDao) {
        this.sysActionInfoOrmDao = sysActionInfoOrmDao;
    }

    public JdbcDao getJdbcDao() {
        return jdbcDao;
    }

    public void setJdbcDao(JdbcDao jdbcDao) {
        this.jdbcDao = jdbcDao;
    }

    @Override
    public String save(SysAccessKey sysAccessKey) {
        try {
            // 客户端ID不从外部传入,新增时重新生成
            sysAccessKey.setClientId(null);
            // An id that is not valid marks a new key, and only then are a client id and key
            // string generated; otherwise the stored record is loaded and the incoming fields are
            // merged into it.
            if (ParameterUtils.isNotValidateId(sysAccessKey.getId())) {
                String r = randomString(6, "123456abcdefghijklmnopqrstuvwxyz");
                sysAccessKey.setClientId(ParameterUtils.generateUniqueId("CP-" + sysAccessKey.getCompanyId() + "_"));
                // The raw key is 32 hex characters followed by the 6-character suffix r, 38
                // characters in all.
                String client = randomString(32, "0123456789abcdef") + r;
                sysAccessKey.setAccessKey(client.toLowerCase());
                // 用密钥自身的MD5值填充前10位及其余部分
                String tmp = MD5.getMD5Str(sysAccessKey.getAccessKey()).toLowerCase();
                // The digest wraps the raw key, so with a 32-character digest the stored key is 10
                // + 38 + 22 = 70 characters; isValidAccessKey later strips the first 10.
                sysAccessKey.setAccessKey(
                        tmp.substring(0, 10) + sysAccessKey.getAccessKey() + tmp.substring(10));
            } else {
                SysAccessKey old = (SysAccessKey) sysAccessKeyOrmDao.findOne(sysAccessKey.getId());
                AnnotationAccessUtil.mergeEntity(old, sysAccessKey);
            }
            // 实体bean验证
            AnnotationAccessUtil.validateEntityBean(sysAccessKey);
            sysAccessKeyOrmDao.save(sysAccessKey);
        } catch (Exception e) {
            logger.warn("Save sysAccessKey Error", e);
            return I18n.message("error.save.validate", "对象保存时失败{0}", new Object[]{e.getMessage()});
        }
        return Constants.SUCCESS;
    }

    @Override
    public String saveList(List<SysAccessKey> sysAccessKeyList) {
        // 逐个保存,新密钥各自生成访问密钥
        for (SysAccessKey sysAccessKey : sysAccessKeyList) {
            // Stops at the first key that fails and returns its message, and keys saved earlier in
            // the loop are not undone here. An empty list returns success.
            String ret = save(sysAccessKey);
            if (!Constants.SUCCESS.equals(ret)) {
                return ret;
            }
        }
        return Constants.SUCCESS;
    }

    @Override
    public String delete(List<Integer> idList, boolean permanently, Integer companyId) {
        try {
            // 根据公司ID进行过滤,只删除本公司的访问密钥
            List<SysAccessKey> list = sysAccessKeyOrmDao.findAll(idList);
            // Keys whose company differs from companyId are skipped without error; a null
            // companyId makes equals throw inside the try, so the raw exception message is
            // returned.
            for (SysAccessKey ak : list) {
                if (companyId.equals(ak.getCompanyId())) {
                    sysAccessKeyOrmDao.delete(ak.getId());
                }
            }
        } catch (Exception e) {
            return e.getMessage();
        }
        return Constants.SUCCESS;
    }

    @Override
    public SysAccessKey get(Integer id, String ak) {
        // A valid id wins over ak, and when neither is usable the result is null.
        if (ParameterUtils.isValidateId(id)) {
            return (SysAccessKey) sysAccessKeyOrmDao.findOne(id);
        }
        if (!ParameterUtils.isEmptyOrNull(ak)) {
            return sysAccessKeyOrmDao.findByAccessKey(ak);
        }
        return null;
    }

    @Override
    public PagingBean queryRecords(QueryFilter queryFilter, Integer pageSize, Integer pageIndex) {
        // Without both paging values nothing is queried and null is returned. The filter's where
        // text is appended right after the table alias, so it must begin with its own separator.
        if (null != pageSize && null != pageIndex) {
            String sql = "select e.* ";
            sql += "from sys_access_key e";
            return jdbcDao
                    .queryForPaging(sql + queryFilter.getWhereSql(), queryFilter.getConditionValues(), pageSize, pageIndex);
        }
        return null;
    }

    /**
     * 加载密钥关联的模块操作权限
     *
     * @param akId:密钥ID
     */
    @Override
    public List<SysActionInfo> listActionByAccessKey(Integer akId) {
        List<Integer> actionIds = new ArrayList<Integer>();
        List<SysAkModuleLink> links = sysModuleLinkOrmDao.findByAkId(akId);
        // Gathers the action id of each link and loads those actions in one findAll; a key without
        // links yields a new empty list.
        if (!links.isEmpty() && links != null) {
            for (SysAkModuleLink rml : links) {
                actionIds.add(rml.getActionId());
            }
            return sysActionInfoOrmDao.findAll(actionIds);
        }
        return new ArrayList<SysActionInfo>();
    }

    /**
     * 选中的模块操作与密钥对应的关联进行添加或移除,
     *
     * @param actionIds 选中的操作ID列表
     * @param akId      密钥ID
     */
    @Override
    public String updateLinkActions(List<Integer> actionIds, Integer akId) {
        // Indexes the selected actions by id so each new link can take its URL.
        Map<Integer, SysActionInfo> actionIdMap = new HashMap<Integer, SysActionInfo>();
        for (SysActionInfo action : sysActionInfoOrmDao.findAll(actionIds)) {
            actionIdMap.put(action.getId(), action);
        }
        List<SysAkModuleLink> waitDelActions = new ArrayList<SysAkModuleLink>();
        List<SysAkModuleLink> waitSaveActions = new ArrayList<SysAkModuleLink>();
        // 先清除不需要的数据
        List<SysAkModuleLink> linkActions = sysModuleLinkOrmDao.findByAkId(akId);
        for (SysAkModuleLink l : linkActions) {
            // Existing links outside the selection are queued for deletion, and those still
            // selected are taken out of actionIds, which changes the caller's list, so only ids
            // with no link remain to be created.
            if (!actionIds.contains(l.getActionId())) {
                waitDelActions.add(l);
            } else
                // 剔除之前已存在的id
                actionIds.remove(l.getActionId());

        }
        // 批量新增
        SysAkModuleLink t = null;
        for (Integer actionId : actionIds) {
            t = new SysAkModuleLink();
            t.setActionId(actionId);
            t.setAkId(akId);
            String turl = actionIdMap.get(actionId).getUrl();
            if (!turl.contains(".do")) {
                turl += "/*";
            }
            t.setModuleParttern(turl);
            if (ParameterUtils.isEmptyOrNull(t.getModuleParttern())) {
                logger.warn("action id==" + actionId + " url 为空");
                continue;
            }
            waitSaveActions.add(t);
        }
        try {
            // Stale links are deleted before the new ones are saved, and an error in either step
            // returns a localized message.
            sysModuleLinkOrmDao.delete(waitDelActions);
            sysModuleLinkOrmDao.save(waitSaveActions);
        } catch (Exception e) {
            return I18n.message("error.update.accesskey.action", "更新访问密钥权限配置失败:{0}",
                    new Object[]{e.getMessage()});
        }
        return Constants.SUCCESS;
    }

    @Override
    public String disabledAccessKey(Integer akId) {
        try {
            // The value 1 marks the key disabled, which isValidAccessKey rejects; activeAccessKey
            // writes 0.
            sysAccessKeyOrmDao.changeDisable(1, akId);
            logger.info("disabled ".concat(akId.toString()).concat("success."));
        } catch (Exception e) {
            return I18n.message("error.update.accesskey.action", "禁用访问密钥失败:{0}", new Object[]{e.getMessage()});
        }
        return Constants.SUCCESS;
    }

    @Override
    public String activeAccessKey(Integer akId) {
        try {
            sysAccessKeyOrmDao.changeDisable(0, akId);
            logger.info("active ".concat(akId.toString()).concat("success."));
        } catch (Exception e) {
            return I18n.message("error.update.accesskey.action", "启用访问密钥失败:{0}", new Object[]{e.getMessage()});
        }
        return Constants.SUCCESS;
    }

    @Override
    public String isValidAccessKey(String keyStr, String url) {
        try {
            // Checks run in a fixed order (URL, key text, existence, client, disabled flag, start
            // date, expiry, then URL match), and the first failure returns its own message.
            if (url == null || url.isEmpty()) {
                return "URL不可以为空";
            }
            if (ParameterUtils.isEmptyOrNull(keyStr)) {
                return "无效密钥,空值或非法值";
            }
            SysAccessKey k = sysAccessKeyOrmDao.findByAccessKey(keyStr);
            if (k == null) {
                return "密钥不存在";
            }
            // 设置公司
            SessionListener.getHttpServletRequest().setAttribute("companyId", k.getCompanyId());
            // 判断密钥是否是当前系统开通的
            keyStr = keyStr.substring(10);
            // Dropping the first 10 characters removes the digest prefix added in save, and a key
            // shorter than that throws and is reported as not existing. The companyId request
            // attribute set above stays even when this or a later check fails.
            if (keyStr.startsWith(MD5.getMD5Str(k.getClientId()).toLowerCase())) {
                return "非当前应用申请的密钥";
            }
            // 密钥是否已禁用
            if (k.getDisabled().equals(1)) {
                return "密钥已禁用";
            }
            Date now = new Date();
            // Both bounds are strict: a start or expiry date equal to the current moment is
            // rejected, and a null date throws and is reported as not existing.
            if (!k.getStartDate().before(now)) {
                return "密钥生效日期未到";
            }
            if (!k.getExpiredDate().after(now)) {
                return "密钥已过期";
            }
            List<SysActionInfo> akList = this.listActionByAccessKey(k.getId());
            for (SysActionInfo action : akList) {
                if (action.getUrl().equals(url)) {
                    // 鉴权通过，业务操作URL权限标识
                    return Constants.SUCCESS;
                }
            }
        } catch (Exception e) {
            // Any exception in the checks is logged only at debug level and answered as a missing
            // key.
            logger.debug("获取密钥对象是异常", e);
            return "密钥不存在";
        }
        return "鉴权失败";
    }
}
