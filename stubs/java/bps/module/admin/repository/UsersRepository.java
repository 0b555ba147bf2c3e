// Stand-in for the BPS platform: the users' repository.
package bps.module.admin.repository;

import bps.core.repository.BPSRepository;
import bps.core.repository.Table;
import bps.module.admin.model.User;
import bps.module.admin.repository.filter.UsersFilter;

public interface UsersRepository extends BPSRepository<User> {
    User findByLogin(String login);

    Table<User> list(UsersFilter filter, Table<User> table);

    void addAttribute(Long userId, String name, String value);
}
