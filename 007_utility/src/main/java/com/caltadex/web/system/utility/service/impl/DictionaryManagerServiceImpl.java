/*
 * Maintains dictionary definitions and their items through two ORM DAOs, and pages through
 * definitions with plain SQL via the JDBC DAO. The write methods report their outcome as a
 * returned string, either Constants.SUCCESS or a message, and turn caught exceptions into that
 * string. The batch saves first validate every entry and then call the single-entry save for each
 * one in order. delete and enable take their ids either as definition ids, which pulls in each
 * definition's items, or as item ids, and then remove rows or set the disabled flag. The three
 * DAOs are injected through the setters and must be set before any call.
 */
package com.caltadex.web.system.utility.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;
import com.caltadex.web.core.Constants;
import com.caltadex.web.core.queryfilter.QueryFilter;
import com.caltadex.web.core.util.AnnotationAccessUtil;
import com.caltadex.web.core.util.ParameterUtils;
import com.caltadex.web.system.utility.dao.SysDictDefOrmDao;
import com.caltadex.web.system.utility.dao.SysDictItemOrmDao;
import com.caltadex.web.system.utility.entity.SysDictDef;
import com.caltadex.web.system.utility.entity.SysDictItem;
import com.caltadex.web.system.utility.service.DictionaryManagerService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DictionaryManagerServiceImpl implements DictionaryManagerService {
	private static Logger logger = Logger.getLogger(DictionaryManagerServiceImpl.class);
	private JdbcDao jdbcDao;
	private SysDictDefOrmDao sysDictDefOrmDao;
	private SysDictItemOrmDao sysDictItemOrmDao;

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}

	public SysDictDefOrmDao getSysDictDefOrmDao() {
		return sysDictDefOrmDao;
	}

	public void setSysDictDefOrmDao(SysDictDefOrmDao sysDictDefOrmDao) {
		this.sysDictDefOrmDao = sysDictDefOrmDao;
	}

	public SysDictItemOrmDao getSysDictItemOrmDao() {
		return sysDictItemOrmDao;
	}

	public void setSysDictItemOrmDao(SysDictItemOrmDao sysDictItemOrmDao) {
		this.sysDictItemOrmDao = sysDictItemOrmDao;
	}

	/**
	 * A new definition (id not valid per ParameterUtils) is rejected if a stored one already has
	 * the same normalised name. For an existing id, the stored row is merged with the incoming
	 * bean and any non-SUCCESS merge message is returned. If no stored row matches the id, the
	 * incoming bean is saved as given.
	 */
	@Override
	public String save(SysDictDef sysDictDef) {
		try {
			if (!ParameterUtils.isValidateId(sysDictDef.getId())) {
				// The name is looked up in the same trimmed, upper-cased form it is saved in, so "
				// colors " and "COLORS" count as the same name.
				if (!sysDictDefOrmDao.findByName(sysDictDef.getName().trim().toUpperCase())
						.isEmpty()) {
					return I18n.message("error.duplidate.entity").concat(" dict name:").concat(sysDictDef.getName());
				}
			} else {
				SysDictDef old = (SysDictDef) sysDictDefOrmDao
						.findOne(sysDictDef.getId());
				if (null != old) {
					String ret = AnnotationAccessUtil.mergeEntity(old, sysDictDef);
					if (!Constants.SUCCESS.equals(ret)) {
						return ret;
					}
				} 
			}
			//backend stored in upper case
			sysDictDef.setName(sysDictDef.getName().trim().toUpperCase());
			AnnotationAccessUtil.validateEntityBean(sysDictDef);			
			// The returned entity replaces the argument, so the items below are given the id of
			// the row that was actually saved.
			sysDictDef = sysDictDefOrmDao.save(sysDictDef);
			if (null!=sysDictDef.getSysDictItemList() && !sysDictDef.getSysDictItemList().isEmpty()){
			  // Items are given the id and checked, then saved; the first failing item returns its
			  // message while the definition stays saved.
			  for(int i=0; i<sysDictDef.getSysDictItemList().size(); i++) {
                sysDictDef.getSysDictItemList().get(i).setDictId(sysDictDef.getId());
                //check the integrity 
                String ret = AnnotationAccessUtil.checkEntityIntegrity(sysDictDef.getSysDictItemList().get(i));
                if (!Constants.SUCCESS.equals(ret)) {
                    return ret;
                }                
              }  
              // The items are written in one batch call, and only after every one of them has
              // passed the integrity check.
              sysDictItemOrmDao.save(sysDictDef.getSysDictItemList());
			}
		} catch (Exception e) {
			logger.warn("Save Dictinoary Error",e);
		   // Validation errors from validateEntityBean land here too, returned as an
		   // error.save.entity message carrying the exception text.
		   return I18n.message("error.save.entity", e.getMessage(), new Object[] { e.getMessage() });
		}
		return Constants.SUCCESS;
	}

	/**
	 * For a new item the bean is validated and then checked for a clashing code. For an existing
	 * id the stored item is merged into the incoming one before validation.
	 */
	@Override
	public String saveItem(SysDictItem sysDictItem) {
		try {
			if (ParameterUtils.isNotValidateId(sysDictItem.getId())) {
				AnnotationAccessUtil.validateEntityBean(sysDictItem);
				// Codes need only be unique within one dictionary, so the same code may appear
				// under different dictId values.
				if (!sysDictItemOrmDao.findByDictIdAndCode(sysDictItem.getDictId(), sysDictItem.getCode()).isEmpty()){
		          return I18n.message("error.dict.code.duplicated", "编码为{0}的字典项值已存在", new String[] {sysDictItem.getCode()});
				}
			} else {
				SysDictItem oldEntity = (SysDictItem) sysDictItemOrmDao
						.findOne(sysDictItem.getId());
				AnnotationAccessUtil.mergeEntity(oldEntity, sysDictItem);
				AnnotationAccessUtil.validateEntityBean(sysDictItem);
			}
			sysDictItemOrmDao.save(sysDictItem);
		} catch (Exception e) {
			logger.warn("Save sysDictItem Error:", e);
			return I18n.message("error.entity.validate", "{0}", new Object[] { e.getMessage() });
		}
		return Constants.SUCCESS;
	}


	/**
	 * Runs in two passes. If any definition fails validation, nothing is written. After that, save
	 * runs for each definition and the first failure stops the loop, so the definitions before it
	 * stay saved.
	 */
	@Override
	public String saveList(List<SysDictDef> sysDictDefList) {
	  try {
				for (SysDictDef def : sysDictDefList) {
					AnnotationAccessUtil.validateEntityBean(def);
				}
			} catch (Exception e) {	  	
				return I18n.message("error.entity.validate", "{0}",
						new Object[] { e.getMessage() });
			}
		for (SysDictDef def : sysDictDefList) {
			String ret = save(def);
			if (!Constants.SUCCESS.equals(ret)) {
				return ret;
			}
		}
		return Constants.SUCCESS;
	}

	/**
	 * Follows the same two-pass pattern as saveList. saveItem validates each item again and adds
	 * the duplicate-code check for new items.
	 */
	@Override
	public String saveItemList(List<SysDictItem> sysDictItemList) {
	  try {
        for (SysDictItem item : sysDictItemList) {
         AnnotationAccessUtil.validateEntityBean(item);
        }
      } catch (Exception e) {    
        return I18n.message("error.entity.validate", "{0}",
            new Object[] { e.getMessage() });
      }
	  for (SysDictItem item : sysDictItemList) {
	    String ret = saveItem(item);
	    if (!Constants.SUCCESS.equals(ret)) {
	      return ret;
	    }
	  }
	  return Constants.SUCCESS;
	}

	/**
	 * With isItemId false, the ids are definition ids and every item of each found definition is
	 * gathered as well. For example, delete([5], false, false) sets disabled to 1 on definition 5
	 * and on all its items. Ids that match no row are simply ignored.
	 */
	@Override
	public String delete(List<Integer> idList, boolean isItemId, boolean permanently) {
		try {
			List<SysDictDef> dictList = new ArrayList<>();
			List<SysDictItem> itemList = new ArrayList<>();
			if (!isItemId) {
				dictList = sysDictDefOrmDao.findAll(idList);
				for (SysDictDef d : dictList) {
					if (itemList == null) {
						itemList = sysDictItemOrmDao.findByDictId(d.getId());
					} else {
						itemList.addAll(sysDictItemOrmDao.findByDictId(d
								.getId()));
					}
				}
			} else {
				itemList = sysDictItemOrmDao.findAll(idList);
			}
			if (permanently) {
				// The DAO calls are skipped when the id lookup found nothing.
				if (!dictList.isEmpty()) {
					sysDictDefOrmDao.delete(dictList);
				}
				if (!itemList.isEmpty()) {
					sysDictItemOrmDao.delete(itemList);
				}
			} else {
				for (SysDictDef d : dictList) {
					d.setDisabled(1);
				}
				for (SysDictItem i : itemList) {
					i.setDisabled(1);
				}
				if (!dictList.isEmpty()) {
					sysDictDefOrmDao.save(dictList);
				}
				if (!itemList.isEmpty()) {
					sysDictItemOrmDao.save(itemList);
				}
			}
		} catch (Exception e) {
			// Here the raw exception message is returned, with no logging and no I18n lookup.
			return e.getMessage();
		}
		return Constants.SUCCESS;
	}

	/**
	 * Mirrors the soft delete but sets disabled to 0. Enabling a definition by its id re-enables
	 * all of its items, including items that were disabled one by one.
	 */
	@Override
	public String enable(List<Integer> idList, boolean isItemId) {
		try {
			List<SysDictDef> dictList = new ArrayList<>();
			List<SysDictItem> itemList = new ArrayList<>();
			if (!isItemId) {
				dictList = sysDictDefOrmDao.findAll(idList);
				for (SysDictDef d : dictList) {
					if (itemList == null) {
						itemList = sysDictItemOrmDao.findByDictId(d.getId());
					} else {
						itemList.addAll(sysDictItemOrmDao.findByDictId(d
								.getId()));
					}
				}
			} else {
				itemList = sysDictItemOrmDao.findAll(idList);
			}
			for (SysDictDef d : dictList) {
				d.setDisabled(0);
			}
			for (SysDictItem i : itemList) {
				i.setDisabled(0);
			}
			if (!dictList.isEmpty()) {
				sysDictDefOrmDao.save(dictList);
			}
			if (!itemList.isEmpty()) {
				sysDictItemOrmDao.save(itemList);
			}
		} catch (Exception e) {
			logger.warn("Error on update disabled status:", e);
			return I18n.message("error.update.dict.data".concat(e.getMessage()));
		}
		return Constants.SUCCESS;
	}

	/**
	 * An unknown id yields a new empty SysDictDef rather than null. With isDetail set, the
	 * definition's items are attached in the order of their value.
	 */
	@Override
	public SysDictDef get(Integer id, boolean isDetail) {
		SysDictDef d = sysDictDefOrmDao.findOne(id);
		if (d == null) {
			return new SysDictDef();
		}
		if (isDetail) {
			d.setSysDictItemList(sysDictItemOrmDao.findByDictIdOrderByValue(id));
		}
		return d;
	}

	/**
	 * Each matching definition gets its items attached in value order. Names with no stored
	 * definition are left out of the result, which is empty when none match.
	 */
	@Override
	public List<SysDictDef> getItems(List<String> dictNames) {
		List<SysDictDef> dictList = new ArrayList<>();
		for (SysDictDef dict : sysDictDefOrmDao.findByNameIn(dictNames)){
			dict.setSysDictItemList(sysDictItemOrmDao.findByDictIdOrderByValue(dict.getId()));
			dictList.add(dict);
		}
		return dictList;
	}

	@Override
	public PagingBean queryRecords(QueryFilter queryFilter, Integer pageSize,Integer pageIndex) {
		String sql = "select e.* from sys_dict_def e";
		// The filter's WHERE text is appended to the base select, and its condition values go to
		// the DAO separately for binding.
		return jdbcDao.queryForPaging(sql + queryFilter.getWhereSql(), queryFilter.getConditionValues(),pageSize, pageIndex);
	}

}
