package cz.pelraren.pexeso.core.client.backup;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Backups of this licence stored on the backup server.
 */
public class AvailableBackupsResponse {

    @SerializedName("backups")
    private List<SingleBackupResponse> singleBackupResponse;

    public List<SingleBackupResponse> getSingleBackupResponse() {
        return singleBackupResponse;
    }

}
