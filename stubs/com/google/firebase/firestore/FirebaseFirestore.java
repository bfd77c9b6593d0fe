// Stand-in for Firebase's com.google.firebase.firestore.FirebaseFirestore: one in-memory, process-wide
// database of documents keyed by path ("coll/doc/sub/doc"). Writes apply at once; snapshot
// listeners are told later on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    static final TreeMap<String, Map<String, Object>> DOCS = new TreeMap<>();
    static final List<Watch> WATCHES = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Timestamp lastTime = new Timestamp(0, 0);

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(checkPath(path, 1));
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** One write: kind 's' set, 'u' update, 'd' delete. */
    static final class Op {
        final char kind;
        final String path;
        final Map<String, Object> data;

        Op(char kind, String path, Map<String, Object> data) {
            this.kind = kind;
            this.path = path;
            this.data = data;
        }
    }

    /** Applies all ops or none. Returns the failure, or null. */
    static synchronized Exception apply(List<Op> ops) {
        // Write times come from the device clock, not a server, and each apply gets a later one
        // than the last. For example, if the last was 5 s 0 ns and the clock reads no later, this
        // write gets 5 s 1000 ns.
        Timestamp now = Timestamp.now();
        if (now.compareTo(lastTime) <= 0) // keeps server times strictly increasing
            now = new Timestamp(lastTime.getSeconds(), lastTime.getNanoseconds() + 1000);
        lastTime = now;
        Map<String, Map<String, Object>> out = new HashMap<>();
        for (Op op : ops) {
            Map<String, Object> cur = out.containsKey(op.path) ? out.get(op.path) : DOCS.get(op.path);
            if (op.kind == 'u' && cur == null)
                return new FirebaseFirestoreException("NOT_FOUND: No document to update: " + op.path);
            Map<String, Object> next = null;
            if (op.kind != 'd') {
                next = op.kind == 's' ? new HashMap<String, Object>() : new HashMap<>(cur);
                for (Map.Entry<String, Object> e : op.data.entrySet())
                    next.put(e.getKey(), value(e.getValue(), now));
            }
            out.put(op.path, next);
        }
        for (Map.Entry<String, Map<String, Object>> e : out.entrySet()) {
            if (e.getValue() == null) DOCS.remove(e.getKey());
            else DOCS.put(e.getKey(), e.getValue());
        }
        for (final Watch w : WATCHES) post(w);
        return null;
    }

    static Task<Void> done(Exception e) {
        return e == null ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(e);
    }

    static synchronized Map<String, Object> read(String path) {
        Map<String, Object> d = DOCS.get(path);
        return d == null ? null : (Map<String, Object>) value(d, null);
    }

    /** Stored form of a value (deep copy): ints become Long, Date and serverTimestamp() a Timestamp. */
    static Object value(Object v, Timestamp now) {
        if (v instanceof FieldValue) return now;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Date) return new Timestamp((Date) v);
        // Keys of any type are turned into strings with String.valueOf, whereas Firestore refuses
        // a map whose keys are not Strings.
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                m.put(String.valueOf(e.getKey()), value(e.getValue(), now));
            return m;
        }
        // A serverTimestamp() inside a list is filled in here, whereas Firestore refuses
        // FieldValue sentinels inside arrays.
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(value(o, now));
            return l;
        }
        // Any other object, such as an instance of an app class, is stored as that same object,
        // whereas Firestore converts such objects into maps of their properties.
        return v;
    }

    static Map<String, Object> pairs(String field, Object value, Object[] more) {
        Map<String, Object> m = new HashMap<>();
        m.put(field, value);
        // An odd-length tail loses its last key without error, whereas Firestore throws
        // IllegalArgumentException when the update arguments are not in pairs.
        for (int i = 0; i + 1 < more.length; i += 2) m.put((String) more[i], more[i + 1]);
        return m;
    }

    /** Checks a path has no empty segment and, with parity 1, an odd segment count (a collection). */
    static String checkPath(String path, int parity) {
        if (path == null) throw new NullPointerException("Provided path must not be null.");
        String[] seg = path.split("/", -1);
        for (String s : seg)
            if (s.isEmpty()) throw new IllegalArgumentException("Invalid path: '" + path + "'");
        if (seg.length % 2 != parity)
            throw new IllegalArgumentException("Invalid " + (parity == 1 ? "collection" : "document") + " path: " + path);
        return path;
    }

    static String newId() {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return sb.toString();
    }

    static void post(final Watch w) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                w.check();
            }
        });
    }

    /** A snapshot listener on a document or a query. */
    static final class Watch implements ListenerRegistration {
        private final DocumentReference doc;
        private final Query query;
        private final EventListener listener;
        private boolean first = true;
        private boolean active = true;
        private Map<String, Object> lastDoc;
        private Map<String, Map<String, Object>> lastDocs = new HashMap<>();

        Watch(DocumentReference doc, Query query, EventListener listener) {
            this.doc = doc;
            this.query = query;
            this.listener = listener;
            synchronized (FirebaseFirestore.class) {
                WATCHES.add(this);
            }
            post(this);
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.class) {
                WATCHES.remove(this);
            }
        }

        void check() {
            if (!active) return;
            if (doc != null) {
                Map<String, Object> d = read(doc.getPath());
                if (!first && (d == null ? lastDoc == null : d.equals(lastDoc))) return;
                first = false;
                lastDoc = d;
                listener.onEvent(new DocumentSnapshot(doc, d), null);
                return;
            }
            List<QueryDocumentSnapshot> docs = query.run();
            List<DocumentChange> changes = new ArrayList<>();
            Map<String, Map<String, Object>> now = new HashMap<>();
            for (QueryDocumentSnapshot s : docs) {
                String path = s.getReference().getPath();
                now.put(path, s.data);
                Map<String, Object> old = lastDocs.remove(path);
                if (old == null) changes.add(new DocumentChange(DocumentChange.Type.ADDED, s));
                else if (!old.equals(s.data)) changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, s));
            }
            for (Map.Entry<String, Map<String, Object>> e : lastDocs.entrySet())
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED,
                        new QueryDocumentSnapshot(new DocumentReference(e.getKey()), e.getValue())));
            lastDocs = now;
            if (!first && changes.isEmpty()) return;
            first = false;
            listener.onEvent(new QuerySnapshot(docs, changes), null);
        }
    }
}
