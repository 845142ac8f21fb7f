/* Stand-in for the framework com.caltadex.core (not in the tree): base class of the repositories, implementing OrmDao's 1.x methods (the writing ones in a writing transaction, as SimpleJpaRepository's own). */
package com.caltadex.core.dao;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Transactional;

/** Its own methods write in a transaction of their own when called outside one (e.g. over RMI): the inherited class default is read-only. */
@Transactional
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
	public <S extends T> List<S> save(Iterable<S> entities) {
		return saveAll(entities);
	}

	@Override
	public void delete(ID id) {
		deleteById(id);
	}

	@Override
	public void delete(Iterable<? extends T> entities) {
		deleteAll(entities);
	}
}
