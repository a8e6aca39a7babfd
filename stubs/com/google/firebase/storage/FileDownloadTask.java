// Stand-in for Firebase Storage's FileDownloadTask: only its TaskSnapshot, the result of StorageReference.getFile.
package com.google.firebase.storage;

/**
 * Not a task here, unlike Firebase's StorageTask subclass.
 */
public class FileDownloadTask {
    private FileDownloadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
