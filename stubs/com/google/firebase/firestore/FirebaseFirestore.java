/*
 * Small working replacement for Cloud Firestore (the server can't be had here): each collection is
 * read from <collection>.json, a JSON array of documents, in the folder that the system property
 * golosario.firestore.dir names (by default stubs/data). Only the members that the app calls.
 */
package com.google.firebase.firestore;

import java.io.File;

public class FirebaseFirestore {
    public static final String DATA_DIR_PROPERTY = "golosario.firestore.dir";
    private static FirebaseFirestore instance;
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    File dataDir() {
        return new File(System.getProperty(DATA_DIR_PROPERTY, "stubs/data"));
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    /**
     * No check here; Firestore throws once the instance has started.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }
}
