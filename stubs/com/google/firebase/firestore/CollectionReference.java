/*
 * Part of the small working replacement for Cloud Firestore (see FirebaseFirestore): get() reads
 * the collection's file each time; a missing or unreadable file makes the task fail.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public Task<QuerySnapshot> get() {
        File file = new File(FirebaseFirestore.getInstance().dataDir(), path + ".json");
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            List<QueryDocumentSnapshot> documents = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                documents.add(new QueryDocumentSnapshot(array.getJSONObject(i)));
            }
            return Tasks.forResult(new QuerySnapshot(documents));
        } catch (IOException | JSONException e) {
            // A missing file fails the task; real Firestore gives an empty snapshot.
            return Tasks.forException(e);
        }
    }
}
