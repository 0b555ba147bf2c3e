// Stand-in for the BPS platform: binds an entity of the given class from its id and back.
package bps.core.util;

import bps.core.model.DBEntity;

import java.beans.PropertyEditorSupport;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Component;

@Component
public class BPSPropertyEditorSupport extends PropertyEditorSupport {
    private static EntityManager entityManager;

    private Class<?> type;

    public BPSPropertyEditorSupport() {
    }

    public BPSPropertyEditorSupport(Class<?> type) {
        this.type = type;
    }

    @PersistenceContext
    public void setEntityManager(EntityManager em) {
        entityManager = em;
    }

    @Override
    public String getAsText() {
        DBEntity e = (DBEntity) getValue();
        return e == null || e.getId() == null ? "" : e.getId().toString();
    }

    @Override
    public void setAsText(String text) {
        setValue(StringUtils.isEmpty(text) ? null : entityManager.find(type, Long.parseLong(text)));
    }
}
