// Stand-in for Firebase's com.google.firebase.firestore.Query: equality and array-contains filters, ordering and a limit
// over the direct documents of one collection of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    private final List<Object[]> filters; // {field, value}, or {field, value, true} for array-contains
    private final List<Object[]> orders;  // {field, Direction}
    private final long limit;

    Query(String path, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> f = new ArrayList<>(filters);
        f.add(new Object[]{field, FirebaseFirestore.value(value, null)});
        return new Query(path, f, orders, limit);
    }

    public Query whereArrayContains(String field, Object value) {
        List<Object[]> f = new ArrayList<>(filters);
        f.add(new Object[]{field, FirebaseFirestore.value(value, null), true});
        return new Query(path, f, orders, limit);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> o = new ArrayList<>(orders);
        o.add(new Object[]{field, direction});
        return new Query(path, filters, o, limit);
    }

    public Query limit(long limit) {
        if (limit <= 0) throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        return new Query(path, filters, orders, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = run();
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot d : docs) changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
        return Tasks.forResult(new QuerySnapshot(docs, changes));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return new FirebaseFirestore.Watch(null, this, listener);
    }

    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        String prefix = path + "/";
        synchronized (FirebaseFirestore.class) {
            docs:
            for (Map.Entry<String, Map<String, Object>> e
                    : FirebaseFirestore.DOCS.subMap(prefix, prefix + '\uffff').entrySet()) {
                if (e.getKey().indexOf('/', prefix.length()) >= 0) continue;
                Map<String, Object> data = e.getValue();
                for (Object[] f : filters)
                    if (!data.containsKey(f[0]) || (f.length > 2
                            ? !(data.get(f[0]) instanceof List && ((List<?>) data.get(f[0])).contains(f[1]))
                            : compare(data.get(f[0]), f[1]) != 0)) continue docs;
                for (Object[] o : orders)
                    if (!data.containsKey(o[0])) continue docs;
                out.add(new QueryDocumentSnapshot(new DocumentReference(e.getKey()), FirebaseFirestore.read(e.getKey())));
            }
        }
        final boolean desc = !orders.isEmpty() && orders.get(orders.size() - 1)[1] == Direction.DESCENDING;
        Collections.sort(out, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                for (Object[] o : orders) {
                    // Each orderBy field is compared in turn, and a tie on all of them falls back
                    // to the document ID. That fallback runs in the direction of the last orderBy,
                    // or ascending when there is none.
                    int c = Query.compare(a.data.get(o[0]), b.data.get(o[0]));
                    if (c != 0) return o[1] == Direction.DESCENDING ? -c : c;
                }
                int c = a.getId().compareTo(b.getId());
                return desc ? -c : c;
            }
        });
        return limit > 0 && out.size() > limit ? new ArrayList<>(out.subList(0, (int) limit)) : out;
    }

    /** Orders values like Firestore: null, booleans, numbers, timestamps, strings, then others. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1: return ((Boolean) a).compareTo((Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Timestamp) a).compareTo((Timestamp) b);
            case 4: return ((String) a).compareTo((String) b);
            // Lists, maps and other rank-5 values are only told apart as equal or not, whereas
            // Firestore gives arrays and maps a full order.
            case 5: return a.equals(b) ? 0 : 1;
            default: return 0;
        }
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
