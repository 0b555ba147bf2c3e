// Stand-in for the BPS platform: the users' admin pages; the edit page shows and saves every module's user extension.
package bps.module.admin.controller;

import bps.core.module.Module;
import bps.core.module.UserListener;
import bps.core.repository.CommonRepository;
import bps.core.util.BPException;
import bps.core.util.StringUtils;
import bps.module.admin.ext.DefaultUserExtension;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.admin.repository.UsersRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/admin/users")
public class UsersController {
    @Autowired
    private UsersRepository usersRepository;
    @Autowired
    private CommonRepository commonRepository;
    @Autowired
    private PasswordEncoder passwordEncoder;
    @Autowired
    private List<Module> modules;
    @Autowired(required = false)
    private List<DefaultUserExtension> extensions = new ArrayList<>();
    @Autowired(required = false)
    private List<UserListener> listeners = new ArrayList<>();

    @RequestMapping("")
    public String list(Model model) {
        model.addAttribute("users", usersRepository.all("lastName", true));
        return "admin/users";
    }

    @RequestMapping("/add")
    public String add(Model model) {
        return form(new User(), model);
    }

    @RequestMapping("/{id}")
    public String edit(@PathVariable Long id, Model model) {
        return form(usersRepository.get(id), model);
    }

    private String form(User user, Model model) {
        TreeSet<String> rights = new TreeSet<>();
        for (Module module : modules) {
            for (Right right : module.getRights()) {
                rights.add(right.getCode());
            }
        }
        extensions.sort(Comparator.comparingInt(DefaultUserExtension::getPosition));
        model.addAttribute("user", user);
        model.addAttribute("users", usersRepository.all("lastName", true));
        model.addAttribute("rights", rights);
        model.addAttribute("extensions", extensions);
        for (DefaultUserExtension extension : extensions) {
            model.addAllAttributes(extension.prepareModel(user));
        }
        return "admin/user";
    }

    @RequestMapping(value = {"/add", "/{id}"}, method = RequestMethod.POST, params = "save")
    public String save(@RequestParam(required = false) Long id, @RequestParam String login, @RequestParam String firstName,
                       @RequestParam String lastName, @RequestParam(required = false) String password,
                       @RequestParam(required = false) Long defaultDeputy, @RequestParam(required = false) String[] rights,
                       HttpServletRequest request) throws BPException {
        User user = id == null ? new User() : usersRepository.get(id);
        user.setLogin(login);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        if (!StringUtils.isEmpty(password)) {
            user.setPassword(passwordEncoder.encode(password));
        }
        user.setDefaultDeputy(defaultDeputy == null ? null : usersRepository.get(defaultDeputy));
        user.getRights().clear();
        if (rights != null) {
            user.getRights().addAll(Arrays.asList(rights));
        }
        commonRepository.save(user);
        for (DefaultUserExtension extension : extensions) {
            extension.save(new HashMap<>(request.getParameterMap()), user);
        }
        return changed(user);
    }

    @RequestMapping(value = "/{id}/disable", method = RequestMethod.POST)
    public String disable(@PathVariable Long id) {
        User user = usersRepository.get(id);
        user.setDisabled(true);
        commonRepository.save(user);
        return changed(user);
    }

    @RequestMapping(value = "/{id}/delete", method = RequestMethod.POST)
    public String delete(@PathVariable Long id) {
        User user = usersRepository.get(id);
        user.setDeleted(true);
        commonRepository.save(user);
        return changed(user);
    }

    private String changed(User user) {
        for (UserListener listener : listeners) {
            listener.onChange(user);
        }
        return "redirect:/admin/users";
    }
}
