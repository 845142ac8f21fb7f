/*
 * Maps rows of test_assoc_item with a generated integer key, a name and a kind. Its three
 * overrides give the association base class the key, the link column item_id and the name of the
 * field that picks the extension table.
 */
package com.caltadex.web.apptest.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import com.caltadex.web.core.annotation.SmartFieldAnnotation;
import com.caltadex.web.core.bean.AbstractAssociateEntity;

/** An entity with extension tables test_assoc_item_extra_<kind>, for AssociateEntityAccessService; its kind is translated by dictionary F_ASSOC_KIND. */
@Entity
@Table(name = "test_assoc_item")
public class AssocItem extends AbstractAssociateEntity {
	@Id
	@GeneratedValue
	private Integer id;
	@Column(name = "name")
	private String name;
	@Column(name = "kind")
	@SmartFieldAnnotation(description = "类别", enumName = "F_ASSOC_KIND")
	private String kind;

	/**
	 * Null until the entity is persisted, because the id is generated on save.
	 */
	@Override
	public Serializable _id() {
		return id;
	}

	@Override
	public String extraIdField() {
		return "item_id";
	}

	/**
	 * Names the field whose value picks the table: a kind of A leads to test_assoc_item_extra_A.
	 */
	@Override
	public String extraTableNameSuffixField() {
		return "kind";
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}
}
