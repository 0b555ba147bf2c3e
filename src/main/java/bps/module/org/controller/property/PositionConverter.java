/*
 * Converts Position entities to id/label pairs for pick lists, and between a Position and its id
 * text when binding forms. The no-argument getLabels passes a null term to the one-argument
 * version, which fills a PositionFilter hint and queries PositionsRepository with a fixed Table
 * built on "title". The editor returned by getPropertyEditor writes a Position out as its id and
 * reads id text back through the repository.
 */
package bps.module.org.controller.property;

import bps.core.repository.Table;
import bps.core.util.IdLabel;
import bps.module.org.model.Position;
import bps.module.org.repository.PositionsRepository;
import bps.module.org.repository.filter.PositionFilter;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@Qualifier("positionConverter")
public class PositionConverter implements PropertyConverter{

    @Autowired
    private PositionsRepository positionsRepository;

    @Override
    public List<IdLabel> getLabels() {
        // Delegates with a null term, so both overloads run the same query.
        return getLabels(null);
    }

    @Override
    public List<IdLabel> getLabels(String term) {
        List<IdLabel> labels = new ArrayList<>();
        PositionFilter filter = new PositionFilter();
        filter.setHint(term);

        List<Position> list = positionsRepository.list(filter, new Table(1,10,"title",true)).getItems();

        for(Position p : list)
            labels.add(new IdLabel(p.getId().toString(), p.getTitle()));
        return labels;
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        // A new editor is built on each call, so every binding holds its own value.
        return new PropertyEditorSupport(){
            @Override
            public String getAsText() {
                Position p = (Position)getValue();
                return p!=null?p.getId().toString():null;
            }

            @Override
            public void setAsText(String text) throws IllegalArgumentException {
                // Null or empty text maps to a null Position, and getAsText turns that back into
                // null.
                if(text==null || text.isEmpty())
                    setValue(null);
                else
                    setValue(positionsRepository.get(Long.parseLong(text)));
            }
        };
    }
}
