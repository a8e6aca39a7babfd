// Stand-in for Firebase Storage's StorageReference: an object is the file at its path under the folder named by the system property jcp.storage.dir (default: <java.io.tmpdir>/jcp-storage).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        File dir = new File(System.getProperty("jcp.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "jcp-storage").getPath()));
        try {
            // Copied at once on the calling thread; Firebase downloads in the background and
            // reports progress.
            Files.copy(new File(dir, path).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
