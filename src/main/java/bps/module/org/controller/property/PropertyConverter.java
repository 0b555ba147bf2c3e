/*
 * Converters supply id/label lists, optionally narrowed by a term, plus an id-text PropertyEditor.
 */
package bps.module.org.controller.property;

import bps.core.util.IdLabel;

import java.beans.PropertyEditor;
import java.util.List;

public interface PropertyConverter {
    List<IdLabel> getLabels();
    List<IdLabel> getLabels(String term);
    PropertyEditor getPropertyEditor();
}
