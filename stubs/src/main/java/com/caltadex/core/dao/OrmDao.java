/* Stand-in for the framework com.caltadex.core (not in the tree): the repository base with the 1.x methods the DAOs call. */
package com.caltadex.core.dao;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface OrmDao<T, ID extends Serializable> extends JpaRepository<T, ID> {
	T findOne(ID id);

	List<T> findAll(Iterable<ID> ids);

	<S extends T> List<S> save(Iterable<S> entities);

	void delete(ID id);

	void delete(Iterable<? extends T> entities);
}
