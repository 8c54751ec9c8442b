/*
 * Holds a request body as a list of filters, each with a field, an op and a value. The list starts
 * empty and has no setter, so the list getFilters returns is the only way to fill it.
 */
package com.briterel.wtsbxw.entry.http;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {

    /**
     * Never null; callers add their filters to the returned list.
     */
    private List<FiltersBean> filters = new ArrayList<>();

    public List<FiltersBean> getFilters() {
        return filters;
    }

    public static class FiltersBean {
        public String field;
        public String op;
        public String value;

        public FiltersBean(String field, String op, String value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }
    }
}
