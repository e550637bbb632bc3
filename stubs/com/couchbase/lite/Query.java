// Stand-in for Couchbase Lite 3, written from this app's callers: queries run over the documents for real.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * SELECT ... FROM collection [WHERE] [GROUP BY] [ORDER BY] [LIMIT]. A query with an aggregate
 * function and no GROUP BY gives one row, even when no document matches.
 */
public abstract class Query {
    SelectResult[] select;
    Collection source;
    Expression where;
    Expression[] groupBy = new Expression[0];
    Ordering[] orderBy = new Ordering[0];
    Expression limit;

    Query() {}

    Query(Query query) {
        select = query.select;
        source = query.source;
        where = query.where;
        groupBy = query.groupBy;
        orderBy = query.orderBy;
        limit = query.limit;
    }

    /**
     * Each run scans every stored document and evaluates the expressions in memory, so no index is
     * used, unlike Couchbase Lite, which compiles the query to SQLite.
     */
    public ResultSet execute() throws CouchbaseLiteException {
        List<Expression.Row> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : source.database.files.rows()) {
            Expression.Row row = new Expression.Row(doc.getKey(), doc.getValue(), null);
            if (where == null || Values.isTrue(where.eval(row))) rows.add(row);
        }
        boolean aggregate = groupBy.length > 0;
        for (SelectResult result : select) aggregate |= result.expression.isAggregate();
        if (aggregate) rows = group(rows);
        rows.sort((a, b) -> {
            for (Ordering ordering : orderBy) {
                int c = Values.compare(ordering.expression.eval(a), ordering.expression.eval(b));
                if (c != 0) return ordering.ascending ? c : -c;
            }
            return 0;
        });
        if (limit != null) rows = rows.subList(0, Math.max(0, Math.min(rows.size(), Values.toInt(limit.eval(Expression.NO_ROW)))));

        List<String> keys = new ArrayList<>();
        int unnamed = 0;
        for (SelectResult result : select) {
            String key = result.alias != null ? result.alias : result.expression.columnName();
            keys.add(key != null ? key : "$" + ++unnamed);
        }
        List<Result> results = new ArrayList<>();
        for (Expression.Row row : rows) {
            List<Object> values = new ArrayList<>();
            for (SelectResult result : select) values.add(result.expression.eval(row));
            results.add(new Result(keys, values));
        }
        return new ResultSet(results);
    }

    private List<Expression.Row> group(List<Expression.Row> rows) {
        Map<List<Object>, List<Expression.Row>> groups = new LinkedHashMap<>();
        for (Expression.Row row : rows) {
            List<Object> key = new ArrayList<>();
            for (Expression e : groupBy) {
                Object value = e.eval(row);
                key.add(value instanceof Number ? (Object) ((Number) value).doubleValue() : value);
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        if (groups.isEmpty() && groupBy.length == 0) groups.put(new ArrayList<>(), new ArrayList<>());
        List<Expression.Row> grouped = new ArrayList<>();
        for (List<Expression.Row> members : groups.values()) {
            Expression.Row first = members.isEmpty() ? Expression.NO_ROW : members.get(0);
            grouped.add(new Expression.Row(first.id, first.properties, members));
        }
        return grouped;
    }

    /**
     * A live query: the listener gets the results now and again after each change to the
     * collection that changes them, on the executor.
     */
    public ListenerToken addChangeListener(Executor executor, QueryChangeListener listener) {
        LiveQuery live = new LiveQuery(executor, listener);
        ListenerToken token = source.listen(ids -> live.refresh());
        live.refresh();
        return new ListenerToken(() -> {
            live.removed = true;
            token.remove();
        });
    }

    private final class LiveQuery {
        private final Executor executor;
        private final QueryChangeListener listener;
        private List<Map<String, Object>> last;
        volatile boolean removed;

        LiveQuery(Executor executor, QueryChangeListener listener) {
            this.executor = executor;
            this.listener = listener;
        }

        void refresh() {
            executor.execute(() -> {
                synchronized (this) {
                    if (removed) return;
                    try {
                        List<Result> results = execute().allResults();
                        List<Map<String, Object>> maps = new ArrayList<>();
                        for (Result result : results) maps.add(result.toMap());
                        if (maps.equals(last)) return;
                        last = maps;
                        listener.changed(new QueryChange(new ResultSet(results), null));
                    } catch (CouchbaseLiteException e) {
                        listener.changed(new QueryChange(null, e));
                    }
                }
            });
        }
    }
}
