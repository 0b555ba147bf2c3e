package bps.module.org;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;

import bps.core.config.AppConfig;
import bps.core.repository.CommonRepository;
import bps.module.admin.model.User;
import bps.module.admin.repository.UsersRepository;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The whole application (module and host stand-in) over an in-memory database, driven through MockMvc.
 */
@SpringJUnitWebConfig(AppConfig.class)
@TestPropertySource(properties = "bps.db.url=jdbc:h2:mem:org;DB_CLOSE_DELAY=-1")
public abstract class WebTestSupport {
    @Autowired
    protected WebApplicationContext context;
    @Autowired
    protected UsersRepository usersRepository;
    @Autowired
    protected CommonRepository commonRepository;

    protected MockMvc mvc;

    @BeforeEach
    void setUpMvc() {
        mvc = MockMvcBuilders.webAppContextSetup(context).apply(springSecurity()).build();
    }

    protected RequestPostProcessor admin() {
        return user(usersRepository.findByLogin("admin"));
    }

    /** A new active user with the given rights. */
    protected User newUser(String login, String... rights) {
        User u = new User();
        u.setLogin(login);
        u.setFirstName(login);
        u.setLastName(login.toUpperCase());
        for (String r : rights) {
            u.getRights().add(r);
        }
        commonRepository.save(u);
        return u;
    }
}
