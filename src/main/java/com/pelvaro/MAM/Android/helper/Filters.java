/*
 * Keeps a list of regular expressions and reports whether a string matches any of them.
 */
package com.pelvaro.MAM.Android.helper;

import java.util.ArrayList;
import java.util.List;

public class Filters {
    public Filters() {
    }

    public Filters(String[] strs) {
        this();
        for (String filter : strs)
            add(filter);
    }

    List<String> filters = new ArrayList<String>();

    public void add(String regex) {
        filters.add(regex);
    }

    /**
     * String.matches needs the whole string to match, so the filter "err" accepts only the exact
     * line "err"; with no filters added, the result is false.
     */
    public boolean process(String s) {
        for (String filter : filters) {
            if (s.matches(filter)) {
                return true;
            }
        }
        return false;
    }

}
