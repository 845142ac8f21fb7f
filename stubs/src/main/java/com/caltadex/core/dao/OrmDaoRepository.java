/* Stand-in for the framework com.caltadex.core (not in the tree): base class of the repositories, implementing OrmDao's 1.x methods. */
package com.caltadex.core.dao;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Transactional;

public class OrmDaoRepository<T, ID extends Serializable> extends SimpleJpaRepository<T, ID> implements OrmDao<T, ID> {

	public OrmDaoRepository(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
		super(entityInformation, entityManager);
	}

	@Override
	public T findOne(ID id) {
		return id == null ? null : findById(id).orElse(null);
	}

	@Override
	public List<T> findAll(Iterable<ID> ids) {
		return findAllById(ids);
	}

	@Override
	@Transactional
	public <S extends T> List<S> save(Iterable<S> entities) {
		return saveAll(entities);
	}

	@Override
	@Transactional
	public void delete(ID id) {
		deleteById(id);
	}

	@Override
	@Transactional
	public void delete(Iterable<? extends T> entities) {
		deleteAll(entities);
	}
}
