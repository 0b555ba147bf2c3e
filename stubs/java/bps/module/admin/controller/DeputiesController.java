// Stand-in for the BPS platform: the deputy periods' admin page; tells every DeputyListener.
package bps.module.admin.controller;

import bps.core.module.DeputyListener;
import bps.core.repository.CommonRepository;
import bps.core.util.BPSPropertyEditorSupport;
import bps.module.admin.model.DeputyPeriod;
import bps.module.admin.model.User;
import bps.module.admin.repository.UsersRepository;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/admin/deputies")
public class DeputiesController {
    @PersistenceContext
    private EntityManager em;
    @Autowired
    private CommonRepository commonRepository;
    @Autowired
    private UsersRepository usersRepository;
    @Autowired(required = false)
    private List<DeputyListener> listeners = new ArrayList<>();

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        binder.registerCustomEditor(User.class, new BPSPropertyEditorSupport(User.class));
    }

    @RequestMapping("")
    public String list(Model model) {
        return form(new DeputyPeriod(), model);
    }

    @RequestMapping("/{id}")
    public String edit(@PathVariable Long id, Model model) {
        return form(commonRepository.get(DeputyPeriod.class, id), model);
    }

    private String form(DeputyPeriod period, Model model) {
        model.addAttribute("period", period);
        model.addAttribute("periods", em.createQuery("select p from DeputyPeriod p where p.deleted = false order by p.from desc", DeputyPeriod.class).getResultList());
        model.addAttribute("users", usersRepository.all("lastName", true));
        return "admin/deputies";
    }

    @RequestMapping(value = "", method = RequestMethod.POST)
    public String add(@ModelAttribute("period") DeputyPeriod period) {
        commonRepository.save(period);
        for (DeputyListener listener : listeners) {
            listener.deputyActivated(period);
        }
        return "redirect:/admin/deputies";
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.POST)
    public String change(@PathVariable Long id, @ModelAttribute("period") DeputyPeriod changed) {
        DeputyPeriod period = commonRepository.get(DeputyPeriod.class, id);
        DeputyPeriod old = new DeputyPeriod();
        old.setId(period.getId());
        old.setUser(period.getUser());
        old.setFrom(period.getFrom());
        old.setTo(period.getTo());
        period.setUser(changed.getUser());
        period.setFrom(changed.getFrom());
        period.setTo(changed.getTo());
        commonRepository.save(period);
        for (DeputyListener listener : listeners) {
            listener.deputyChanged(old, period);
        }
        return "redirect:/admin/deputies";
    }
}
