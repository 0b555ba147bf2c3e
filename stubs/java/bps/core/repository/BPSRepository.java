// Stand-in for the BPS platform: the methods every module repository gets from the host.
package bps.core.repository;

import bps.module.admin.model.User;

import java.util.List;

import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.Repository;

@NoRepositoryBean
public interface BPSRepository<T> extends Repository<T, Long> {
    T get(Long id);

    List<T> all();

    List<T> all(String order, boolean asc);

    Table<T> list(Table<T> table);

    void delete(Long id);

    void delete(Long id, User user);

    T getStatefull(Long id, String[] paths);
}
