/*
 * Stores, loads, deletes and pages message send plans through an ORM DAO for single rows and a
 * JDBC DAO for filtered SQL paging. Save and delete catch their own exceptions and report the
 * outcome as a String: Constants.SUCCESS, or an error text. Deletion first asks the template DAO
 * which plans templates still use, and only unused plans are removed or disabled. The DAOs arrive
 * through setters and must be set before any service method runs.
 */
package com.caltadex.web.server.message.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.I18nMessage;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.server.message.dao.SysMsgSendPlanOrmDao;
import com.caltadex.web.server.message.dao.SysMsgTemplateOrmDao;
import com.caltadex.web.server.message.entity.SysMsgSendPlan;
import com.caltadex.web.server.message.entity.SysMsgTemplate;
import com.caltadex.web.server.message.service.MsgSendPlanService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 消息发送计划(消息模块)
 */
public class MsgSendPlanServiceImpl implements MsgSendPlanService {
	private Logger logger = Logger.getLogger(MsgSendPlanServiceImpl.class);
	private JdbcDao jdbcDao;
	private SysMsgSendPlanOrmDao sysMsgSendPlanOrmDao;
	private SysMsgTemplateOrmDao sysMsgTemplateOrmDao;
	

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public SysMsgSendPlanOrmDao getSysMsgSendPlanOrmDao() {
		return sysMsgSendPlanOrmDao;
	}

	public void setSysMsgSendPlanOrmDao(SysMsgSendPlanOrmDao sysMsgSendPlanOrmDao) {
		this.sysMsgSendPlanOrmDao = sysMsgSendPlanOrmDao;
	}

	public SysMsgTemplateOrmDao getSysMsgTemplateOrmDao() {
		return sysMsgTemplateOrmDao;
	}

	public void setSysMsgTemplateOrmDao(SysMsgTemplateOrmDao sysMsgTemplateOrmDao) {
		this.sysMsgTemplateOrmDao = sysMsgTemplateOrmDao;
	}

	/**
	 * <p/>描述：保存详情
	 * @param sysMsgSendPlan 对象
	 * @return 成功：success,失败:异常信息
	 */
	@Override
	public String save(SysMsgSendPlan sysMsgSendPlan){
		try{
			// Only a valid id is looked up: the stored plan and the incoming one are combined by
			// mergeEntity before validation, so an update works on the stored values. Without a
			// valid id the object is validated and saved as a new row.
			if(!ParameterUtils.isNotValidateId(sysMsgSendPlan.getId())){
				SysMsgSendPlan oldEntity = sysMsgSendPlanOrmDao.findOne(sysMsgSendPlan.getId());
				AnnotationAccessUtil.mergeEntity(oldEntity, sysMsgSendPlan);
			}
			AnnotationAccessUtil.validateEntityBean(sysMsgSendPlan);
			sysMsgSendPlanOrmDao.save(sysMsgSendPlan);
		}catch(Exception e){
			logger.warn("Save sysMsgSendPlan Error",e);
			// Any failure in lookup, merge, validation or save is logged and returned as a
			// localized message carrying the exception text.
			return I18n.message("error.save.validate", "对象保存时失败{0}", new Object[]{e.getMessage()});
		}
		return Constants.SUCCESS;
	}

	/**
	 * <p/>描述：批量保存详情
	 * @param sysMsgSendPlanList 保存的数据
	 * @return 成功：success,失败:异常信息
	 */
	@Override
	public String saveList(List<SysMsgSendPlan> sysMsgSendPlanList){
		try{
			// The whole list goes to the DAO in one call, and one failure turns the entire result
			// into an error message.
			sysMsgSendPlanOrmDao.save(sysMsgSendPlanList);
		}catch(Exception e){
			logger.warn("Bacth Save sysMsgSendPlan Error",e);
			return I18n.message("error.save.validate", "对象批量保存时失败{0}", new Object[]{e.getMessage()});
		}
		return Constants.SUCCESS;
	}
	
	/**
	 * <p/>描述：批量加载详情
	 * @param  idList id集合,
	 * @return List<SysMsgSendPlan>
	 */
	@Override
	public List<SysMsgSendPlan> loadRecords(List<Integer> idList) {
		 return sysMsgSendPlanOrmDao.findAll(idList);
	}
	
	/**
	 * <p/>描述：删除详情By ids，仍被模板引用的计划不删除
	 * @param  idList id集合, permanently 是否物理删除
	 * @return 成功：success,失败:异常信息
	 */
	@Override
	public String delete(List<Integer> idList, boolean permanently)  {
		 if(ParameterUtils.isEmptyOrNull(idList)){
			return I18nMessage.paraEmptyMsg("idList");
		}
		try{
			List<Integer> deleteIds = new ArrayList<Integer>();
			// Keeps only ids that no template returns from findBySendPlan. For example, with [1,
			// 2] where a template uses plan 1, only plan 2 is handled, and the method still
			// returns SUCCESS without naming 1.
			for(Integer id:idList) {
				List<SysMsgTemplate> datas =  sysMsgTemplateOrmDao.findBySendPlan(id);
				if(datas.isEmpty()) {
					deleteIds.add(id);
				}
			}
			// Reached only when every given id is still in use, so nothing is loaded or changed.
			if(deleteIds.isEmpty()) {
				return "引用关联不允许删除";
			}
			List<SysMsgSendPlan> list = sysMsgSendPlanOrmDao.findAll(deleteIds);
			if(permanently){
				sysMsgSendPlanOrmDao.delete(list);
			}else{
				for(SysMsgSendPlan item:list){
					item.setDisabled(1);
				}
				sysMsgSendPlanOrmDao.save(list);
			}
		}catch(Exception e){
			// The raw exception message is returned without logging.
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}
	/**
	 * <p/>描述：按主键获取详情
	 * @param  id id
	 * @return SysMsgSendPlan
	 */
	@Override
	public SysMsgSendPlan get(Integer id) {
		// An invalid id returns null without a DAO query.
		if(ParameterUtils.isNotValidateId(id)){
			return null;
		}
		return sysMsgSendPlanOrmDao.findOne(id);
	}
	
	
	/**
	 * <p/>描述：prms分页查询(参数：key=value)
	 * @param  queryFilter 查询参数，key为属性名，非'._,'关键字，否则自定义handle,value=null时为（is null/is not null),'[]'为values,其他为like 'value%','!'开头为不等判断，'>','>='为大于，大于等于,'<','<='为小于，小于等于,默认为like'key%'
	 * @return PagingBean
	 */
	@Override
	public PagingBean queryRecords(QueryFilter queryFilter) {
		String sql = "select e.* from sys_msg_send_plan e";
		// The filter's WHERE clause is appended straight after the base select, and its condition
		// values, page size and page index drive the paging query.
		return this.jdbcDao.queryForPaging(sql+queryFilter.getWhereSql(),queryFilter.getConditionValues(),queryFilter.getPageSize(),queryFilter.getPageIndex());
	}
	
}
