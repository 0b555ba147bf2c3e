// Stand-in for the BPS platform: the home page, every module's menu for the signed-in user.
package bps.core.web;

import bps.core.module.Module;
import bps.core.util.MenuItem;
import bps.module.admin.model.User;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class HomeController {
    @Autowired
    private List<Module> modules;

    @RequestMapping("/")
    public String home(User user, Model model) {
        List<MenuItem> menu = new ArrayList<>();
        for (Module module : modules) {
            menu.addAll(module.getMenu(user));
        }
        model.addAttribute("menu", menu);
        return "home";
    }
}
