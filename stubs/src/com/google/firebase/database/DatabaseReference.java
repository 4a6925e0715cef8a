// Stand-in: Firebase Realtime Database is not served. A reference is a node of the in-memory tree:
// child(path) walks to (and makes) the node at that path, setValue sets the node's value.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    public final Map<String, DatabaseReference> children = new HashMap<>();
    public Object value;

    public synchronized DatabaseReference child(String path) {
        DatabaseReference node = this;
        for (String key : path.split("/")) {
            if (key.isEmpty())
                continue;
            DatabaseReference next = node.children.get(key);
            if (next == null) {
                next = new DatabaseReference();
                node.children.put(key, next);
            }
            node = next;
        }
        return node;
    }

    public void setValue(Object value) {
        this.value = value;
        children.clear();
    }
}
