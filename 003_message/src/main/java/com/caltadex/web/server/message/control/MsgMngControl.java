/*
 * Exposes admin-role operations for messaging: queueing SMS and email sends, resending, querying,
 * exporting and deleting send history, and managing message templates and send plans. Each public
 * method turns request parameters into a QueryFilter or fills defaults from the session user, then
 * hands off to one of three services and wraps the outcome in a SmartView. The only state is the
 * three service references, injected through setters. Each must be set before the methods that use
 * it are called, because they are dereferenced without a null check.
 */
package com.caltadex.web.server.message.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.cache.ISessionUser;
import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.bean.HeaderConfig;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.ExcelDataUtil;
import com.caltadex.web.core.util.I18nMessage;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.server.message.entity.SysMsgHistory;
import com.caltadex.web.server.message.entity.SysMsgSendPlan;
import com.caltadex.web.server.message.entity.SysMsgTemplate;
import com.caltadex.web.server.message.service.MsgHistoryService;
import com.caltadex.web.server.message.service.MsgSendPlanService;
import com.caltadex.web.server.message.service.MsgTemplateService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 消息发送历史记录实例增删改查接口层
 */
@SmartComment(value = "消息发送历史记录实例增删改查接口层")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class MsgMngControl extends BasicControl {

    /**
     * 发送历史记录的服务类
     */
    private MsgHistoryService msgHistoryService = null;

    /**
     * 消息模板类
     */
    private MsgTemplateService msgTemplateService = null;

    /**
     * 获取msgHistoryService成员变量值
     *
     * @return msgHistoryService
     */
    public MsgHistoryService getMsgHistoryService() {
        return msgHistoryService;
    }

    /**
     * 设置msgHistoryService成员变量
     *
     * @param msgHistoryService msgHistoryService
     */
    public void setMsgHistoryService(MsgHistoryService msgHistoryService) {
        // Injected through this setter. Every history method (sending, listing, deleting,
        // resending) calls through this field, so it must be set first.
        this.msgHistoryService = msgHistoryService;
    }

    /**
     * 获取msgTemplateService成员变量值
     *
     * @return msgTemplateService
     */
    public MsgTemplateService getMsgTemplateService() {
        return msgTemplateService;
    }

    /**
     * 设置msgTemplateService成员变量
     *
     * @param msgTemplateService msgTemplateService
     */
    public void setMsgTemplateService(MsgTemplateService msgTemplateService) {
        // Used by the template methods (saveTemplate, loadAppTemplates, loadMyTemplates,
        // listTemplate, deleteTemplate). Leaving it null makes them throw on first use.
        this.msgTemplateService = msgTemplateService;
    }

    // 发送方法区==begin=====================================================

    /**
     * 执行调度任务
     *
     * @param startTime 任务开始时间
     * @param endTime   任务结束时间
     * @return 发送结果
     */
    @SmartComment(value = "执行调度任务")
    public SmartView sendMsgByTime(Date startTime, Date endTime) {
        // The service result goes through SmartView.ACTION_RESULT rather than dbAccess, unlike the
        // other send methods. Both bounds are passed as received, so any null handling is left to
        // the service.
        return SmartView.ACTION_RESULT(msgHistoryService.resendMsgsByTime(startTime, endTime));
    }

    /**
     * 发送短信
     *
     * @param phones     手机号列表
     * @param templateId 短信内容模板Id
     * @param plan       发送计划
     * @param vars       短信变量
     * @return 发送结果
     */
    @SmartComment(value = "发送短信")
    public SmartView sendGsmMessage(List<String> phones,
                                    String templateId,
                                    Integer plan,
                                    Map<String, Object> vars) {

        // Two cases: with no template id but some variables, the message is sent as free content
        // with the immediate type GSM_MSG_IMD. Otherwise it goes out as a template-based GSM_MSG.
        // Example: templateId null and vars {content: "hi"} takes the first branch with templateId
        // "content". templateId null and vars empty falls through to GSM_MSG with a null template
        // id.
        if (ParameterUtils.isEmptyOrNull(templateId) && !ParameterUtils.isEmptyOrNull(vars)) {
            templateId = "content";
            /*直接发送短信  短信立即发送*/
            return dbAccess(msgHistoryService.addMessage(phones, templateId, plan, vars, SysMsgHistory.MsgType.GSM_MSG_IMD));
        }

        // Reached when a template id is given, or when both template id and vars are empty. The
        // phone list, plan and vars are passed on unchanged.
        return dbAccess(msgHistoryService.addMessage(phones, templateId, plan, vars, SysMsgHistory.MsgType.GSM_MSG));

    }

    /**
     * 发送邮件
     *
     * @param emailAddresses email地址列表
     * @param templateId     邮件内容模板Id
     * @param plan           发送计划
     * @param vars           邮件变量
     * @return 发送结果
     */
    @SmartComment(value = "发送邮件")
    public SmartView sendEmail(List<String> emailAddresses,
                               String templateId,
                               Integer plan,
                               Map<String, Object> vars) {

        // Mirrors sendGsmMessage for email. Empty template id plus non-empty vars selects
        // EMAIL_MSG_IMD with template id "content". Every other combination selects EMAIL_MSG.
        if (ParameterUtils.isEmptyOrNull(templateId) && !ParameterUtils.isEmptyOrNull(vars)) {
            templateId = "content";
            /*直接发送邮件  邮件立即发送*/
            return dbAccess(msgHistoryService.addMessage(emailAddresses, templateId, plan, vars, SysMsgHistory.MsgType.EMAIL_MSG_IMD));
        }
        return dbAccess(msgHistoryService.addMessage(emailAddresses, templateId, plan, vars, SysMsgHistory.MsgType.EMAIL_MSG));
    }

    // 发送方法区==end=======================================================


    // 消息历史记录直接操作方法方法区==begin=====================================================

    /**
     * 按ID删除消息记录
     *
     * @param ids 要删除的主键列表
     * @return 删除结果
     */
    @SmartComment(value = "按ID删除消息记录")
    public SmartView delete(List<Integer> ids) {
        // Passes false as the second delete flag. deleteMessageHistory below passes true, which
        // its own comment calls permanent deletion, so this endpoint is the non-permanent variant.
        return dbAccess(msgHistoryService.delete(ids, false));
    }

    /**
     * 查询单个消息记录
     *
     * @param id 按主键获取实例
     * @return 查询结果
     */
    @SmartComment(value = "查询单个消息记录")
    public SmartView loadOne(Integer id) {
        // The service result is wrapped in SUCCESS as is, so an unknown id still yields a success
        // view around whatever get returns.
        return SmartView.SUCCESS(msgHistoryService.get(id));
    }

    /**
     * 获取消息发送历史实例的分页查询结果
     *
     * @param msgContent    搜索消息内容
     * @param msgRecvAddress  根据接收方信息模糊搜索
     * @param msgStatus     根据消息状态搜索
     * @param sortField     排序字段
     * @param sortOrder     排序规则
     * @param endTime       结束时间
     * @param startTime     开始时间
     * @param pageSize      分页参数--pageSize
     * @param pageIndex     分页参数--显示第几页
     * @param columns       导出参数--columns
     * @param method        为export时导出Excel文件
     * @return 查询结果或导出文件
     */
    @SmartComment(value = "获取消息发送历史实例的分页查询结果")
    public SmartView list(String msgContent,
                          String msgRecvAddress,
                          Integer msgStatus,
                          String sortField,
                          String sortOrder,
                          Long startTime,
                          Long endTime,
                          Integer pageSize,
                          Integer pageIndex,
                          String columns,
                          String method
    ) {

        // Filter columns use two table aliases: f for the message content, and e for the history
        // row (address, status, creation time). Any change to the service query's aliases must be
        // made here too.
        QueryFilter queryFilter = new QueryFilter();

        // Content and receiver address are matched with like conditions, so partial text finds
        // rows. Status is matched exactly.
        if (!ParameterUtils.isEmptyOrNull(msgContent)) {
            queryFilter.addStringFieldLikeCondition("f.content",msgContent);
        }

        if (!ParameterUtils.isEmptyOrNull(msgRecvAddress)) {
            queryFilter.addStringFieldLikeCondition("e.recv_address",msgRecvAddress);
        }

        if (!ParameterUtils.isEmptyOrNull(msgStatus)) {
            queryFilter.addNumberFieldEqualCondition("e.status",msgStatus);
        }
        // A time of 0 is treated the same as absent, so epoch millisecond 0 can never be used as a
        // bound. Both bounds are inclusive, on e.create_time.
        if(!ParameterUtils.isEmptyOrNull(startTime) && startTime !=0) {
            queryFilter.addDateFieldGreaterEqualCondition("e.create_time",new Date(startTime));
        }
        if(!ParameterUtils.isEmptyOrNull(endTime) && endTime !=0) {
            queryFilter.addDateFieldLessEqualCondition("e.create_time",new Date(endTime));
        }

        // Sorting applies only when sortField is given. Any sortOrder other than "asc"
        // (case-insensitive), including null, sorts descending. The field name is passed as a
        // camel-case name to the Camel sort helpers.
        if (!ParameterUtils.isEmptyOrNull(sortField)) {
            if ("asc".equalsIgnoreCase(sortOrder)) {
                queryFilter.addAscCamelFieldSorted(sortField);
            } else {
                queryFilter.addDescCamelFieldSorted(sortField);
            }
        }

        // Both paging values are required here, unlike listPlan, which defaults them. A missing
        // value returns an error naming pageIndex and pageSize before any query runs.
        if (pageSize == null || pageIndex == null) {
            return SmartView.ERROR(I18n.message("error.parameter.empty", "分页参数{0}不能为空", new Object[]{"pageIndex,pageSize"}));
        } else {
            // The query always runs paged, so an export contains only the rows of the requested
            // page, not every matching row.
            PagingBean page = msgHistoryService.queryRecords(queryFilter, pageSize, pageIndex);

            if ("export".equals(method)) {
                if (columns == null || columns.isEmpty()) {
                    columns = "[]";
                    logger.warn("参数columns为空,导出文件表头不能翻译");
                }

                // Adds a display column to each row map before export. Rows whose status equals
                // Integer 1 get the success text, and any other value gets the failure text. This
                // mutates the rows inside the PagingBean.
                for (Map<String, Object> m : page.getData()) {
                    if (m.get("status").equals(1)) {
                        m.put("statusText","发送成功");
                    } else {
                        m.put("statusText","发送失败");
                    }
                }

                //封装表头数据
                List<HeaderConfig> headers = new ArrayList<HeaderConfig>();
                // Each HeaderConfig key must match a key in the row maps (statusText is the one
                // added above). The second argument is the header text shown in the sheet.
                headers.add(new HeaderConfig("recvAddress", "号码"));
                headers.add(new HeaderConfig("realName", "接收人"));
                headers.add(new HeaderConfig("content", "内容"));
                headers.add(new HeaderConfig("createTime", "发送时间"));
                headers.add(new HeaderConfig("statusText", "状态"));

                //使用表头和内容生成excel
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Workbook creation and writing happen entirely in memory into outputStream. Any
                // exception is logged and turned into an error view carrying its message, so no
                // partial file is returned.
                try {
                    ExcelDataUtil.createExcelByMapList(page.getData(), headers).write(outputStream);
                } catch (Exception e) {
                    logger.warn("Create excel from user query map list exception", e);
                    return SmartView.ERROR(I18n.message("error.excel.export", new Object[]{e.getMessage()}));
                }

                // The buffered workbook is returned as a file download with a fixed .xls name.
                return SmartView.FileView(outputStream, "发送记录列表.xls");
            }
            // Reached for any method value other than exactly "export" (case-sensitive), including
            // null, and returns the page as a normal paged view.
            return pageView(page);
        }
    }


    /**
     * 批量删除消息历史记录
     *
     * @param msgHistoryIds 删除条件，消息历史信息的ID
     * @return 删除结果
     */
    @SmartComment(value = "批量删除消息历史记录")
    public SmartView deleteMessageHistory(List<Integer> msgHistoryIds) {
        /*默认彻底删除 彻底：true 逻辑:false*/
        boolean permanently = true;
        // Always deletes permanently, in contrast to delete(ids), which passes false for the same
        // list of history ids.
        return dbAccess(msgHistoryService.delete(msgHistoryIds, permanently));
    }

    /**
     * 生成或修改模板
     *
     * @param template 消息模板实体类
     * @return 执行结果
     */
    @SmartComment(value = "生成或修改模板")
    public SmartView saveTemplate(SysMsgTemplate template) {

        // The session user is read unconditionally and dereferenced below when filling user and
        // org ids, so this path needs a logged-in session.
        ISessionUser user = UserLoginCache.getSessionUser();
        // A caller-supplied valid user id is kept. Only an invalid one is replaced by the session
        // user's id.
        if (!ParameterUtils.isValidateId(template.getUserId())) {
            template.setUserId(user.getId());
        }

        // Org id is set to the session user's org only when the template's org id is not valid
        // and the user's org id is valid; an invalid org id without a valid user org becomes 0.
        // A valid caller-supplied org id is stored as given.
        if (ParameterUtils.isNotValidateId(template.getOrgId()) && ParameterUtils.isValidateId(user.getOrgId())) {
            template.setOrgId(user.getOrgId());
        } else if (ParameterUtils.isNotValidateId(template.getOrgId())) {
            template.setOrgId(0);
        }

        // sendPlan is overwritten with -100 on every save, so whatever plan the caller put on the
        // template is discarded.
        template.setSendPlan(-100);
        // The same save call serves both creating and modifying a template, as the method's own
        // comment states.
        return dbAccess(msgTemplateService.save(template));
    }

    /**
     * 获取应用模块的信息模板
     *
     * @param templateId 模板ID
     * @param appId      消息模板应用ID
     * @return 执行结果
     */
    @SmartComment(value = "获取应用模块的信息模板")
    public SmartView loadAppTemplates(String templateId,
                                      String appId) {

        // Looks up by templateId alone; appId plays no part in the lookup.
        SysMsgTemplate template = msgTemplateService.get(templateId);
        if (template == null) {
            return SmartView.ERROR("模板不存在");
        }
        // On success the view carries the template content plus its id, rather than the whole
        // entity.
        return SmartView.SUCCESS(template.getContent(), template.getId());
    }

    /**
     * 获取当前用户可用模板
     * @return 执行结果
     */
    @SmartComment(value = "获取当前用户可用模板")
    public SmartView loadMyTemplates() {
        QueryFilter queryFilter = new QueryFilter();
        // When the integer config flag is enabled, only templates owned by the current user are
        // returned. With it off, the filter is empty and all templates match.
        if(Constants.integerConfigIsEnabled("system.msg.template.auth.check")) {
            queryFilter.addNumberFieldEqualCondition("e.user_id", UserLoginCache.currentUserId());
        }
        // Uses page size -1 and page index 1, the same pair listPlan falls back to when paging is
        // absent.
        return SmartView.PAGEDATA(msgTemplateService.queryRecords(queryFilter, -1,1));
    }

    /**
     * 获取模板内容
     *
     * @param name       模板名称
     * @param id       模板id
     * @param appId      模板所属应用
     * @param content    模板消息内容
     * @param startTime  搜索创建时间大于等于
     * @param endTime    搜索创建时间小于等于
     * @param pageSize  分页参数--pageSize
     * @param pageIndex 分页参数--pageIndex
     * @return 分页查询结果
     */
    @SmartComment(value = "获取模板内容")
    public SmartView listTemplate(String name,
                                  String id,
                                  String appId,
                                  String content,
                                  Long startTime,
                                  Long endTime,
                                  Integer pageSize,
                                  Integer pageIndex
    ) {
        QueryFilter queryFilter = new QueryFilter();

        if (!ParameterUtils.isEmptyOrNull(name)) {
            queryFilter.addStringFieldLikeCondition("e.name",name);
        }

        // The id is matched with a like condition, so a partial id returns every template whose id
        // contains it.
        if (!ParameterUtils.isEmptyOrNull(id)) {
            queryFilter.addStringFieldLikeCondition("e.id",id);
        }

        if (!ParameterUtils.isEmptyOrNull(appId)) {
            queryFilter.addStringFieldLikeCondition("e.app_id",appId);
        }

        if (!ParameterUtils.isEmptyOrNull(content)) {
            queryFilter.addStringFieldLikeCondition("e.content",content);
        }

        // Same time-bound rule as list: 0 or absent means no bound, and both bounds are inclusive.
        if(!ParameterUtils.isEmptyOrNull(startTime) && startTime !=0) {
            queryFilter.addDateFieldGreaterEqualCondition("e.create_time",new Date(startTime));
        }
        if(!ParameterUtils.isEmptyOrNull(endTime) && endTime !=0) {
            queryFilter.addDateFieldLessEqualCondition("e.create_time",new Date(endTime));
        }

        // With the auth-check flag on, the result includes the current user's templates plus those
        // with user id 0. loadMyTemplates, under the same flag, returns only the user's own.
        if(Constants.integerConfigIsEnabled("system.msg.template.auth.check")) {
            queryFilter.addNumberFieldInCondition("e.user_id",ParameterUtils.arrayToList(new Integer[]{UserLoginCache.currentUserId(),0},Integer.class));
        }

        // pageSize and pageIndex go to the service as received, including null, with no defaulting
        // or check as in list and listPlan.
        PagingBean page = msgTemplateService.queryRecords(queryFilter, pageSize,pageIndex);
        return SmartView.PAGEDATA(page);
    }

    /**
     * 删除模板
     *
     * @param msgTemplateIds 模板id集合
     * @return 执行结果
     */
    @SmartComment(value = "删除模板")
    public SmartView deleteTemplate(List<String> msgTemplateIds) {
        /*默认彻底删除 彻底：true 逻辑:false*/
        boolean permanently = true;
        // Template deletion is always permanent; there is no logical-delete endpoint for templates
        // here.
        return dbAccess(msgTemplateService.delete(msgTemplateIds, permanently));
    }

    // 消息历史记录直接操作方法方法区==end=======================================================

    // 消息历史记录其他操作方法区==begin=====================================================

    /**
     * 重新发送短信
     *
     * @param id 发送任务Id
     * @return 执行结果
     */
    @SmartComment(value = "重新发送短信")
    public SmartView reSendMessage(Integer id) {
        // The history id is handed to the service, and the result goes through dbAccess like the
        // other write operations.
        return dbAccess(msgHistoryService.reSendMessage(id));
    }

    // 消息历史记录其他操作方法区==end=======================================================

    /**
     * 获取msgSendPlanService成员变量值
     *
     * @return msgSendPlanService
     */
    public MsgSendPlanService getMsgSendPlanService() {
        return msgSendPlanService;
    }

    /**
     * 设置msgSendPlanService成员变量
     *
     * @param msgSendPlanService msgSendPlanService
     */
    public void setMsgSendPlanService(MsgSendPlanService msgSendPlanService) {
        this.msgSendPlanService = msgSendPlanService;
    }

    /**
     * Declared after its accessors but injected the same way as the other two services. All plan
     * methods below depend on it.
     */
    private MsgSendPlanService msgSendPlanService = null;

    /**
     * 保存发送计划实例
     *
     * @param sysMsgSendPlan 消息发送计划实体类
     * @return 保存计划返回结果
     */
    @SmartComment(value = "保存发送计划实例")
    public SmartView savePlan(SysMsgSendPlan sysMsgSendPlan) {
        // A null plan is rejected with a parameter-empty message before any field is touched.
        if (sysMsgSendPlan == null) {
            return SmartView.ERROR(I18nMessage.paraEmptyMsg("sysMsgSendPlan"));
        }
        // A missing or invalid owner is filled with the current user's id. A valid caller-supplied
        // user id is kept.
        if (ParameterUtils.isNotValidateId(sysMsgSendPlan.getUserId())) {
            sysMsgSendPlan.setUserId(UserLoginCache.currentUserId());
        }
        return dbAccess(msgSendPlanService.save(sysMsgSendPlan));
    }

    /**
     * 按ID列表删除发送计划对象
     *
     * @param ids 按主键列表删除发送计划对象
     * @return 删除结果
     */
    @SmartComment(value = "按ID列表删除发送计划对象")
    public SmartView deletePlan(List<Integer> ids) {
        // Non-permanent delete (flag false). deletePermanently below passes true for the same kind
        // of id list.
        return dbAccess(msgSendPlanService.delete(ids, false));
    }

    /**
     * 按ID列表彻底删除发送计划对象
     *
     * @param ids 按主键列表删除发送计划对象
     * @return 删除结果
     */
    @SmartComment(value = "按ID列表彻底删除发送计划对象")
    public SmartView deletePermanently(List<Integer> ids) {
        return dbAccess(msgSendPlanService.delete(ids, true));
    }

    /**
     * 按ID获取单个发送计划实例
     *
     * @param id 按主键获取实例
     * @return 查询结果
     */
    @SmartComment(value = "按ID获取单个发送计划实例")
    public SmartView loadOnePlan(Integer id) {
        // Like loadOne, wraps whatever the service returns in SUCCESS without a null check.
        return SmartView.SUCCESS(msgSendPlanService.get(id));
    }

    /**
     * 获取发送计划实例的分页查询结果
     *
     * @param name      查询名称
     * @param pageSize  分页参数--pageSize
     * @param pageIndex 分页参数--pageIndex
     * @param sortField 排序--字段名（未使用）
     * @param sortOrder 排序--规则（未使用）
     * @param columns   columns（未使用）
     * @param method    method（未使用）
     * @return 查询结果
     */
    @SmartComment(value = "获取发送计划实例的分页查询结果")
    public SmartView listPlan(String name,
                              Integer pageSize,
                              Integer pageIndex,
                              String sortField,
                              String sortOrder,
                              String columns,
                              String method) {

        //按分页条件进行查询
        QueryFilter queryFilter = new QueryFilter();

        if (!ParameterUtils.isEmptyOrNull(name)) {
            queryFilter.addStringFieldLikeCondition("e.name",name);
        }

        // Missing paging falls back to page size -1 and page index 1, the pair loadMyTemplates
        // also passes. Example: pageSize 20 with pageIndex null becomes -1 and 1.
        if (pageSize == null || pageIndex == null) {
            pageSize = -1;
            pageIndex = 1;
        }
        // Paging is stored on the filter itself, and queryRecords is called with the filter alone.
        // This differs from the history and template queries, which pass paging as separate
        // arguments.
        queryFilter.setPageInfo(pageSize, pageIndex);
        // Lists only plans whose disabled column is 0. listDisabledPlan is identical except that
        // it matches 1.
        queryFilter.addNumberFieldEqualCondition("e.disabled",0);

        PagingBean page = msgSendPlanService.queryRecords(queryFilter);
        return SmartView.PAGEDATA(page);

    }

    /**
     * 获取已禁用发送计划实例的分页查询结果
     *
     * @param name      查询名称
     * @param pageSize  分页参数--pageSize
     * @param pageIndex 分页参数--pageIndex
     * @param sortField 排序--字段名（未使用）
     * @param sortOrder 排序--规则（未使用）
     * @param columns   columns（未使用）
     * @param method    method（未使用）
     * @return 查询结果
     */
    @SmartComment(value = "获取已禁用发送计划实例的分页查询结果")
    public SmartView listDisabledPlan(String name,
                                      Integer pageSize,
                                      Integer pageIndex,
                                      String sortField,
                                      String sortOrder,
                                      String columns,
                                      String method) {

        //按分页条件进行查询
        QueryFilter queryFilter = new QueryFilter();

        if (!ParameterUtils.isEmptyOrNull(name)) {
            queryFilter.addStringFieldLikeCondition("e.name",name);
        }

        // Same paging fallback as listPlan: either value missing sets size -1 and index 1.
        if (pageSize == null || pageIndex == null) {
            pageSize = -1;
            pageIndex = 1;
        }
        queryFilter.setPageInfo(pageSize, pageIndex);
        // Restricts the result to plans whose disabled column is 1. Plans with any other value
        // appear in neither plan listing.
        queryFilter.addNumberFieldEqualCondition("e.disabled",1);

        PagingBean page = msgSendPlanService.queryRecords(queryFilter);
        return SmartView.PAGEDATA(page);

    }
}
