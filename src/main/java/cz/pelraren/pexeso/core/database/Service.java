package cz.pelraren.pexeso.core.database;

import com.j256.ormlite.stmt.DeleteBuilder;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.JAC.GeneralJACEntity;
import cz.pelraren.pexeso.core.database.entity.JAC.JACCounterBuffer;

/**
 * Housekeeping jobs on the database.
 */
public class Service {

    private Service() {
    }

    /**
     * Run when a shift ends: removes the JAC events already handled and the JAC confirmations
     * already processed, so the next shift starts from an empty JAC log. Events not yet handled
     * and confirmations not yet sent stay. Failures are logged.
     */
    public static void deleteJacZeroDB() {
        try {
            DeleteBuilder<GeneralJACEntity, Integer> events = AppStorage.get().getJacDao().deleteBuilder();
            events.where().eq("handled", true);
            events.delete();
        } catch (Exception e) {
            App.logE(e);
        }
        try {
            DeleteBuilder<JACCounterBuffer, Integer> buffers = AppStorage.get().getJACCounterBufferDao().deleteBuilder();
            buffers.where().eq("processed", true);
            buffers.delete();
        } catch (Exception e) {
            App.logE(e);
        }
    }
}
