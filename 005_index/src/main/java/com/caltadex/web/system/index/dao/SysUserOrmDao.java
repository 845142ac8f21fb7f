/*
 * Spring Data repository for users. Derived finders look up users by login fields, and a native
 * query does substring search. Three JPQL bulk updates set the password, the state or the serial
 * number by id. changePassword matches the old password in the WHERE clause, so it returns 0 when
 * that password does not match.
 */
package com.caltadex.web.system.index.dao;

import com.caltadex.core.dao.OrmDao;
import com.caltadex.web.system.index.entity.SysUser;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 用户持久层
 */
public interface SysUserOrmDao extends OrmDao<SysUser, Integer> {

    List<SysUser> findByUserName(String userName);

    /**
     * Matches if any one of the three columns equals its argument. Passing one identifier for all
     * three finds a user by name, email or phone.
     */
    List<SysUser> findByUserNameOrEmailOrPhone(String userName, String email, String phone);

    List<SysUser> findByEmail(String email);

    /**
     * Filters on the phone column, whatever its parameter is called.
     */
    List<SysUser> findByPhone(String userName);

    List<SysUser> findByUserNameAndDisabled(String userName, Integer disabled);

    List<SysUser> findByUserNameIn(List<String> userNames);

    /**
     * Returns only the ids of users with the given userType.
     */
    @Query("select u.id from SysUser u where u.userType=:userType")
    List<Integer> loadUserIdsByUserType(Integer userType);

    /**
     * A native SQL query on SYS_WEB_USER. concat wraps each term in %, so "li" matches "alice"
     * anywhere in the column. Because of the OR, a row matching either column is returned.
     */
    @Query(value = "select * from SYS_WEB_USER where user_name like concat('%',:userName, '%') " +
            "or real_name like concat('%', :realName, '%')", nativeQuery = true)
    List<SysUser> findByUserNameLikeOrRealNameLike(@Param("userName") String userName, @Param("realName") String realName);

    /**
     * 根据Id修改密码，仅当原密码匹配时生效
     *
     * @param userId      用户ID
     * @param password    新密码
     * @param oldPassword 原密码
     */
    @Modifying
    @Query("UPDATE SysUser u SET u.password=:password WHERE u.id=:userId And u.password=:oldPassword")
    Integer changePassword(Integer userId, String password, String oldPassword);

    /**
     * 根据id修改用户状态
     *
     * @param state  用户状态
     * @param userId 用户ID
     */
    @Modifying
    @Query("UPDATE SysUser u SET u.state=:state WHERE u.id=:userId")
    Integer changeState(Integer state, Integer userId);

    /***
     * 更新用户序列号
     * @param userId 用户ID
     * @param serialNo 序列号
     */
    @Modifying
    @Query("UPDATE SysUser u SET u.serialNo=:serialNo WHERE u.id=:userId")
    void updateSerialNo(Integer userId, String serialNo);
}
