/*
 * Maps sys_role_mutex_link, where each row marks a pair of roles as mutually exclusive and gets a
 * sequence-generated id. A pair is stored with a direction: a row (A, B) does not imply a row (B,
 * A). A lookup for either role therefore has to check both columns, unless both rows are written.
 */
package com.caltadex.web.system.index.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "sys_role_mutex_link")
public class SysRoleMutexLink {
    /**
     * Generated from sequence SQ_SYS_ROLE_MUTEX on first persist, and mapped as unique.
     */
    @SequenceGenerator(name = "role_mutex_id", allocationSize = 1, initialValue = 1, sequenceName = "SQ_SYS_ROLE_MUTEX")
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "role_mutex_id")
    @Column(name = "id", unique = true, nullable = false)
    private Integer id;

    // 角色ID
    @Column(name = "role_id")
    private Integer roleId;

    // 互斥角色ID
    @Column(name = "mutex_role_id")
    private Integer mutexRoleId;

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public Integer getMutexRoleId() {
        return mutexRoleId;
    }

    public void setMutexRoleId(Integer mutexRoleId) {
        this.mutexRoleId = mutexRoleId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
