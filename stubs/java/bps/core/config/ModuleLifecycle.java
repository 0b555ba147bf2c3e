// Stand-in for the BPS platform: starts and closes the modules, and seeds admin / admin with every module's rights.
package bps.core.config;

import bps.core.module.Module;
import bps.core.repository.CommonRepository;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.admin.repository.UsersRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

@Component
public class ModuleLifecycle {
    @Autowired
    private List<Module> modules;
    @Autowired
    private UsersRepository usersRepository;
    @Autowired
    private CommonRepository commonRepository;
    @Autowired
    private PasswordEncoder passwordEncoder;

    @EventListener(ContextRefreshedEvent.class)
    public void start() {
        if (usersRepository.findByLogin("admin") == null) {
            User admin = new User();
            admin.setLogin("admin");
            admin.setFirstName("Admin");
            admin.setLastName("Admin");
            admin.setPassword(passwordEncoder.encode("admin"));
            for (Module module : modules) {
                for (Right right : module.getRights()) {
                    admin.getRights().add(right.getCode());
                }
            }
            commonRepository.save(admin);
        }
        modules.forEach(Module::onStart);
    }

    @EventListener(ContextClosedEvent.class)
    public void close() {
        modules.forEach(Module::onClose);
    }
}
