/*
 * Converts admin User entities to id/label pairs for pick lists, and between a User and its id
 * text for form binding. It is registered under the qualifier "org_userConverter". getLabels()
 * passes a null term to getLabels(term), which sets the term as the UsersFilter name hint and
 * queries UsersRepository with a Table built on "name". The editor writes a User as its id and
 * reads id text back through the repository.
 */
package bps.module.org.controller.property;

import bps.core.repository.Table;
import bps.core.util.IdLabel;
import bps.module.admin.model.User;
import bps.module.admin.repository.UsersRepository;
import bps.module.admin.repository.filter.UsersFilter;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@Qualifier("org_userConverter")
public class UserConverter implements PropertyConverter{

    @Autowired
    private UsersRepository usersRepository;

    @Override
    public List<IdLabel> getLabels() {
        // Sends a null name hint, so both overloads share one query path.
        return getLabels(null);
    }

    @Override
    public List<IdLabel> getLabels(String term) {
        List<IdLabel> labels = new ArrayList<>();
        UsersFilter filter = new UsersFilter();
        filter.setNameHint(term);

        List<User> list = usersRepository.list(filter, new Table(1,10,"name",true)).getItems();

        for(User u : list)
            labels.add(new IdLabel(u.getId().toString(), u.getFullName()));
        return labels;
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        return new PropertyEditorSupport(){
            @Override
            public String getAsText() {
                User u = (User)getValue();
                return u!=null?u.getId().toString():null;
            }

            @Override
            public void setAsText(String text) throws IllegalArgumentException {
                // Blank or null text clears the value, mirroring getAsText's null for a null User.
                if(text==null || text.isEmpty())
                    setValue(null);
                else
                    setValue(usersRepository.get(Long.parseLong(text)));
            }
        };
    }
}
