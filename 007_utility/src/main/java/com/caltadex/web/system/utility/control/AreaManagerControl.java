/*
 * Exposes geographic area records to the web layer, with every endpoint delegating to the
 * AreaManagerService held in the one field, which must be set through its setter before any call.
 * Writes go through dbAccess from BasicControl, while single-record reads wrap the service result
 * with SmartView.SUCCESS. Areas form a hierarchy through their pid values. loadSubArea returns one
 * level of that hierarchy, tree assembles the whole hierarchy in memory, and importFile turns a
 * JSON array file into records that are saved in one batch.
 */
package com.caltadex.web.system.utility.control;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartNoSecurityFilter;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.control.BasicControl;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.JsonUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.entity.SysAreaInfo;
import com.caltadex.web.system.utility.service.AreaManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.FileCopyUtils;

/**
 * 区域信息管理接口层
 *
 */
@SmartComment("地理区域信息管理接口")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class AreaManagerControl extends BasicControl {
	private AreaManagerService areaManagerService;

	public AreaManagerService getAreaManagerService() {
		return areaManagerService;
	}

	public void setAreaManagerService(AreaManagerService areaManagerService) {
		this.areaManagerService = areaManagerService;
	}
	
	/**
	 * 保存或修改位置信息
	 * 
	 * @param sysAreaInfo
	 *            区域对象
	 * @return 返回处理结果的描述信息
	 */
	@SmartComment("保存或修改位置信息")
	public SmartView save(SysAreaInfo sysAreaInfo) {
		if(ParameterUtils.isEmptyOrNull(sysAreaInfo.getId())){

		}
		// New records and existing ones reach the same service call; the service decides between
		// insert and update, and dbAccess converts its result into the response.
		return this.dbAccess(this.areaManagerService.save(sysAreaInfo));
	}

	/**
	 * 删除区域信息
	 * 
	 * @param ids
	 *            区域ID列表
	 * @return 返回处理结果的描述信息
	 */
	@SmartComment("删除区域信息")
	public SmartView delete(List<Integer> ids) {
		return this.dbAccess(this.areaManagerService.delete(ids, false));
	}

	/**
	 * 获取区域定义
	 * 
	 * @param id
	 *            区域ID
	 * @return 返回查询到的区域记录
	 */
	@SmartComment("获取区域定义")
	public SmartView loadOne(Integer id) {
		return SmartView.SUCCESS(this.areaManagerService.get(id));
	}

	/**
	 * 逐级加载区域信息
	 * 
	 * @param pid
	 *            父节点区域ID，
	 * @return 返回指定ID的子区域信息，如果pid为null，即是获取顶级区域信息
	 */
	@SmartComment("逐级加载区域信息")
	@SmartNoSecurityFilter
	public SmartView loadSubArea(Integer pid) {
		// A null or empty parent id becomes 0, so a call without pid returns the areas whose pid
		// is 0.
		if (ParameterUtils.isEmptyOrNull(pid)) {
			pid = 0;
		}
		QueryFilter queryFilter = new QueryFilter();
		queryFilter.addNumberFieldEqualCondition("e.pid", pid);
		return this.pageView(this.areaManagerService.queryRecords(queryFilter,
				-1, 1));
	}

	/**
	 * 获取区域信息树
	 * 
	 * @return 返回区域树型结构数据
	 */
	@SmartComment("获取区域信息树")
	@SmartNoSecurityFilter
	public SmartView tree() {
		// Builds the tree in two passes over one loaded list. The first pass gives every area a
		// fresh children list and indexes it by id. The second pass attaches each area to its
		// parent. Because every list already exists before any attachment, a child that precedes
		// its parent in the list is still placed correctly. For example, A(id 1, pid 0) and B(id
		// 2, pid 1) give roots [A] with A.children = [B].
		List<SysAreaInfo> allArea = this.areaManagerService.loadAll();
		List<SysAreaInfo> treeData = new ArrayList<>();
		Map<Integer, SysAreaInfo> map = new HashMap<>();
		for (SysAreaInfo area : allArea) {
			area.setChildren(new ArrayList<SysAreaInfo>());
			map.put(area.getId(), area);
		}
		for (SysAreaInfo area : allArea) {
			SysAreaInfo parent = map.get(area.getPid());
			// Any area whose pid matches no loaded id, such as pid 0, becomes a root.
			if (parent == null) {
				treeData.add(area);
			} else {
				parent.getChildren().add(area);
			}
		}
		return SmartView.SUCCESS(treeData);
	}

	/**
	 * 分页返回区域信息
	 * 
	 * @param name
	 *            区域名称
	 * @param pageSize
	 *            单页记录数
	 * @param pageIndex
	 *            分页索引
	 * @return 返回分页查询到的区域信息
	 */
	@SmartComment("分页返回区域信息")
	public SmartView list(String name, Integer pageSize, Integer pageIndex,
			String method) {
		QueryFilter queryFilter = new QueryFilter();
		// The name filter is added only when a value is supplied, and it matches by LIKE on
		// e.name. pageSize and pageIndex are passed to the service unchecked.
		if (!ParameterUtils.isEmptyOrNull(name))
			queryFilter.addStringFieldLikeCondition("e.name", name);

		return this.pageView(this.areaManagerService.queryRecords(queryFilter,
				pageSize, pageIndex));
	}

	/**
	 * 导入区域信息JSON文件
	 * 
	 * @param file
	 *            导入的地理区域信息JSON文件
	 * @return 返回处理结果的描述信息
	 */
	@SmartComment("导入区域信息JSON文件")
	public SmartView importFile(File file) {
		if (null == file) {
			return this.paramEmptyView("file");
		}
		String content = "";
		try {
			// Reads the whole file as a UTF-8 string before parsing it.
			content = FileCopyUtils.copyToString(new InputStreamReader(
					new FileInputStream(file), Constants.UTF8));
			List<SysAreaInfo> sysAreaInfoList = JsonUtil.getBeanListByJsonArray(content, SysAreaInfo.class);
			// 不是JSON数组的文件解析为空列表
			if (sysAreaInfoList.isEmpty()) {
				// Both an empty JSON array and non-array content end here, so nothing is saved in
				// either case.
				return SmartView.ERROR(I18n.message("error.import.file.empty", "文件中没有数据"));
			}
			return this.dbAccess(this.areaManagerService.saveList(sysAreaInfoList));
		} catch (Exception e) {
			e.printStackTrace();
			return SmartView.ERROR(e.getMessage());
		}
	}

	/**
	 * 重新构建区域信息层级信息
	 * 
	 * @return 重新构建区域信息层级信息
	 */
	@SmartComment("重新构建区域信息层级信息")
	public SmartView buildCasacade() {
		// Rebuilds the stored hierarchy data for all areas by delegating to the service's build
		// method.
		return this.dbAccess(this.areaManagerService.build());
	}
}
