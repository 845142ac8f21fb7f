/*
 * Serves the data-change history to callers bound to SYS_ROLE_ADMIN. delete and loadOne pass
 * straight to RecordHistoryService. list builds a QueryFilter from optional person and table-name
 * equality filters plus an occur-time range, pages it through the service, and returns the rows
 * with the total as text.
 */
package com.caltadex.web.system.utility.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.service.RecordHistoryService;

import java.util.Date;

@SmartComment("数据历史修改记录接口")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class RecordHistoryControl extends BasicControl {

	/**
	 * Set through the setter and used by every action here, so it must be injected first.
	 */
	private RecordHistoryService recordHistoryService;

	public RecordHistoryService getRecordHistoryService() {
		return recordHistoryService;
	}

	public void setRecordHistoryService(RecordHistoryService recordHistoryService) {
		this.recordHistoryService = recordHistoryService;
	}

	@SmartComment("删除历史数据变更记录")
	public SmartView delete(String id) {
		return dbAccess(recordHistoryService.delete(id));
	}

	@SmartComment("获取变更记录详情")
	public SmartView loadOne(Integer id) {
		return SmartView.SUCCESS(recordHistoryService.get(id));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@SmartComment("查询变更记录")
	public SmartView list(String person, String tableName, Date startTime, Date endTime, Integer pageSize, Integer pageIndex) {
		// 查询语句
		QueryFilter filter = new QueryFilter();
		// A blank person or table name leaves that condition out; the columns are qualified with
		// "r.".
		if (!ParameterUtils.isEmpty(person)) {
			filter.addStringFieldEqualCondition("r.person_name", person);
		}
		if (!ParameterUtils.isEmpty(tableName)) {
			filter.addStringFieldEqualCondition("r.table_name", tableName);
		}
		// The occur-time range is always added, even when startTime or endTime is null;
		// addDateFieldBetweenCondition decides what a null bound means.
		filter.addDateFieldBetweenCondition("r.occur_time", startTime, endTime);

		PagingBean page = recordHistoryService.query(filter, pageSize, pageIndex);
		// A null page gives an error view; otherwise the total is turned into a string by
		// concatenating it with "".
		if (page != null) {
			return SmartView.SUCCESS(page.getData(), page.getTotalItems() + "");
		} else {
			return SmartView.ERROR("获取记录发生错误");
		}
	}

}
