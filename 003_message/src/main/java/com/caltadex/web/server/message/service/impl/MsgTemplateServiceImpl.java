/*
 * Saves, deletes, loads and pages message templates, with single rows going through an ORM DAO and
 * paged lists through a JDBC DAO. On update, save can refuse a template owned by a different user
 * when the "system.msg.template.auth.check" setting is enabled. Results are reported as
 * Constants.SUCCESS or an error message string rather than by throwing. Both DAOs must be injected
 * through the setters before use.
 */
package com.caltadex.web.server.message.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.I18nMessage;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.server.message.dao.SysMsgTemplateOrmDao;
import com.caltadex.web.server.message.entity.SysMsgTemplate;
import com.caltadex.web.server.message.service.MsgTemplateService;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 消息发送模板(消息模块)
 */
public class MsgTemplateServiceImpl implements MsgTemplateService {
	private Logger logger = Logger.getLogger(MsgTemplateServiceImpl.class);
	private JdbcDao jdbcDao;
	private SysMsgTemplateOrmDao sysMsgTemplateOrmDao;
	

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public SysMsgTemplateOrmDao getSysMsgTemplateOrmDao() {
		return sysMsgTemplateOrmDao;
	}

	public void setSysMsgTemplateOrmDao(SysMsgTemplateOrmDao sysMsgTemplateOrmDao) {
		this.sysMsgTemplateOrmDao = sysMsgTemplateOrmDao;
	}

	/**
	 * <p/>描述：保存详情
	 * @param sysMsgTemplate 对象
	 * @return 成功：success,失败:异常信息
	 */
	@Override
	public String save(SysMsgTemplate sysMsgTemplate){
		try{
			// The id is looked up even for new templates, and a null result marks the template as
			// new, so only new templates get a creation time.
			SysMsgTemplate oldTemplate = sysMsgTemplateOrmDao.findOne(sysMsgTemplate.getId());
			if(oldTemplate==null) {
				sysMsgTemplate.setCreateTime(new Date());
			}else {
				// When the incoming user id differs from the stored owner, saving is refused only
				// if the config check is enabled. With the check disabled, the change goes through
				// to the merge.
				if(!oldTemplate.getUserId().equals(sysMsgTemplate.getUserId())) {
					if(Constants.integerConfigIsEnabled("system.msg.template.auth.check")) {
						return I18nMessage.dataAuthCheckExceptionMessage("仅允许修改用户自身创建的模板");
					}
				}
				// The merge runs only after the ownership check passes, then the combined template
				// is validated and saved.
				AnnotationAccessUtil.mergeEntity(oldTemplate, sysMsgTemplate);
			}
			AnnotationAccessUtil.validateEntityBean(sysMsgTemplate);
			this.sysMsgTemplateOrmDao.save(sysMsgTemplate);
		}catch(Exception e){
			logger.warn("Save sysMsgTemplate Error",e);
			// Failures are logged and turned into a save error message that includes the
			// template's class name, the object and the exception text.
			return I18nMessage.saveExceptionMessage(SysMsgTemplate.class.getName(), sysMsgTemplate, e.getMessage());
		}
		return Constants.SUCCESS;
	}
	/**
	 * <p/>描述：批量保存详情
	 * @param sysMsgTemplateList 保存的数据
	 * @return 成功：success,失败:异常信息
	 */
	@Override
	public String saveList(List<SysMsgTemplate> sysMsgTemplateList){
		return Constants.SUCCESS;
	}
	
	/**
	 * <p/>描述：删除详情By ids
	 * @param  idList id集合, permanently 是否物理删除
	 * @return 成功：success,失败:异常信息
	 */
	@Override
	public String delete(List<String> idList, boolean permanently) {
		try{
			// The templates for the ids are loaded and passed to the DAO's delete, and any
			// exception's message is returned as the result.
			List<SysMsgTemplate> list = this.sysMsgTemplateOrmDao.findAll(idList);
			this.sysMsgTemplateOrmDao.delete(list);
		}catch(Exception e){
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}
	/**
	 * <p/>描述：按主键获取详情
	 * @param  id id
	 * @return SysMsgTemplate
	 */
	@Override
	public SysMsgTemplate get(String id) {
		// An id failing validation returns null before any DAO call.
		if(ParameterUtils.isNotValidateId(id)){
			return null;
		}
		return this.sysMsgTemplateOrmDao.findOne(id);
	}
	/**
	 * <p/>描述：prms分页查询(参数：key=value)
	 * @param  pageSize 每页行数, pageIndex 当前页,queryFilter 查询参数，key为属性名，非'._,'关键字，否则自定义handle,value=null时为（is null/is not null),'[]'为values,其他为like 'value%','!'开头为不等判断，'>','>='为大于，大于等于,'<','<='为小于，小于等于,默认为like'key%'
	 * @return PagingBean
	 */
	@Override
	public PagingBean queryRecords(QueryFilter queryFilter, Integer pageSize, Integer pageIndex) {
		// Both paging values are required, and if either is null the method returns null instead
		// of running a query.
		if(pageSize!=null&&pageIndex!=null){
			PagingBean bean = null;
			StringBuffer sql = new StringBuffer("");
			sql.append("select e.*,u.real_name from ");
			sql.append(" sys_msg_template e ");
			// The left join adds the creator's real_name from SYS_WEB_USER, and templates with no
			// matching user still appear with a null name.
			sql.append(" left join SYS_WEB_USER u on e.user_id=u.id ");
			sql.append(queryFilter.getWhereSql());
			bean =jdbcDao.queryForPaging(sql.toString(), queryFilter.getConditionValues(), pageSize, pageIndex);
			return bean;
		}
		return null;
	}
	
}
