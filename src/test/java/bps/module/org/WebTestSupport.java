/*
 * Base for the module's web tests. It starts the AppConfig context over a named in-memory H2
 * database and builds a new MockMvc with the security filter chain before each test. Its helpers
 * create users, position levels, positions and user-position links directly through the
 * repositories. Requests run as the admin account that ModuleLifecycle seeds at start-up, since
 * SecurityConfig requires authentication for every request. DB_CLOSE_DELAY=-1 keeps the database
 * alive as long as the JVM, so data saved by one test is still there in the next.
 */
package bps.module.org;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;

import bps.core.config.AppConfig;
import bps.core.repository.CommonRepository;
import bps.module.admin.model.User;
import bps.module.admin.repository.UsersRepository;
import bps.module.org.model.Position;
import bps.module.org.model.PositionLevel;
import bps.module.org.model.UserPosition;
import bps.module.org.repository.PositionLevelRepository;
import bps.module.org.repository.PositionsRepository;

import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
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
    @Autowired
    protected PositionsRepository positionsRepository;
    @Autowired
    protected PositionLevelRepository positionLevelRepository;
    @Autowired
    protected CacheManager cacheManager;

    protected MockMvc mvc;

    @BeforeEach
    void setUpMvc() {
        // springSecurity() puts the security filter chain in front of the dispatcher, so requests
        // pass the same authentication check as in the application.
        mvc = MockMvcBuilders.webAppContextSetup(context).apply(springSecurity()).build();
    }

    protected RequestPostProcessor admin() {
        // The stored admin User serves directly as the principal, carrying the rights
        // ModuleLifecycle gave it from every module.
        return user(usersRepository.findByLogin("admin"));
    }

    /** A new active user with the given rights. */
    protected User newUser(String login, String... rights) {
        User u = new User();
        u.setLogin(login);
        u.setFirstName(login);
        // The last name is the upper-cased login, for example ur_findme becomes UR_FINDME; the
        // name lookup test relies on this.
        u.setLastName(login.toUpperCase());
        for (String r : rights) {
            u.getRights().add(r);
        }
        // CommonRepository persists an entity that has no id, and the generated id is then set on
        // u, which callers send as request parameters.
        commonRepository.save(u);
        return u;
    }

    /** A new position, saved as the module saves it, on a level that exists (tests that save levels use 7 to 9). */
    protected Position position(String code, int level, Position parent, Position lineManager) {
        // Only levels 0 to 9 are checked and created when missing, for example level 7 gets the EN
        // title L7. Level 10 or above skips this step, and a negative level throws on the array
        // index.
        if (level < 10 && positionLevelRepository.getLevelsArray()[level] == null) {
            PositionLevel positionLevel = new PositionLevel();
            positionLevel.setLevel(level);
            // Wrapped in a HashMap because singletonMap cannot be modified.
            positionLevel.setTitles(new HashMap<>(Collections.singletonMap("EN", "L" + level)));
            commonRepository.save(positionLevel);
        }
        Position p = new Position();
        p.setCode(code);
        p.setLevel(level);
        p.setParent(parent);
        p.setLineManager(lineManager);
        p.setTitles(new HashMap<>(Collections.singletonMap("EN", code + " title")));
        // The position goes through the repository's own save path and is then read back by code,
        // so the caller gets the stored entity, not p.
        positionsRepository.savePosition(p, null);
        return positionsRepository.findByCode(code);
    }

    /** Gives the user the position, as the default one or not. */
    protected void assign(User user, Position position, boolean defaultPosition) {
        UserPosition up = new UserPosition();
        up.setUser(user);
        up.setPosition(position);
        up.setDefaultPosition(defaultPosition);
        commonRepository.save(up);
        // Cached lookups held in usersPositions would otherwise not see the new assignment.
        cacheManager.getCache("usersPositions").clear();
    }
}
