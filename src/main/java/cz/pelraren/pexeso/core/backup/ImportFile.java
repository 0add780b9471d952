package cz.pelraren.pexeso.core.backup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON backup read back (Gson target of the file ExportFile writes): its tags, its tables and
 * its settings, the settings with their own types again.
 */
public class ImportFile {

    private ExportFile.Tags tags;
    private ExportFile.Entities entities;
    private ExportedPreferences preferences;

    public ImportFile() {
    }

    public ExportFile.Tags getTags() {
        return tags;
    }

    public ExportFile.Entities getEntities() {
        if (entities == null)
            entities = new ExportFile.Entities();
        return entities;
    }

    /** The settings of the backup (empty when it has none). */
    public Map<String, Object> getPreferences() {
        return preferences == null ? new LinkedHashMap<String, Object>() : preferences.toMap();
    }
}
