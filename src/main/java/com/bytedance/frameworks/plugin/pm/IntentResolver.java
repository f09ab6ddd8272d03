package com.bytedance.frameworks.plugin.pm;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Indexes filters by URI scheme, MIME type and action, so a query only runs IntentFilter.match on
 * filters sharing a key with the intent. Each index maps a key to a null-padded array whose
 * occupied slots are always packed at the front.
 */
abstract class IntentResolver<F extends IntentFilter, R> {

    protected abstract boolean matchesPackage(String pkgName, F filter);

    protected R toResult(F filter, int match, int userId) {
        // Unchecked cast: the default only works when R is F. Subclasses with another result type
        // must override this.
        return (R)filter;
    }

    protected boolean shouldAcceptFilter(F filter, List<R> dest) {
        return true;
    }

    /**
     * Sorts highest priority first and casts every element to IntentFilter. When R is not an
     * IntentFilter, sortResults must be overridden, or sorting throws ClassCastException.
     */
    private static final Comparator priorityComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            final int priority1 = ((IntentFilter)o1).getPriority();
            final int priority2 = ((IntentFilter)o2).getPriority();
            return (priority1 > priority2) ? -1 : ((priority1 < priority2) ? 1 : 0);
        }
    };

    /**
     * All filters that have been registered.
     */
    private final HashSet<F> filterSet = new HashSet<F>();

    /**
     * All of the MIME types that have been registered, such as "image/jpeg".
     * A type registered without a sub-type is stored as "image/*".
     */
    private final HashMap<String, F[]> typeFilters =
            new HashMap<String, F[]>();

    /**
     * The base names of all MIME types that were registered with a sub-type,
     * such as "image" for "image/jpeg".
     */
    private final HashMap<String, F[]> baseTypeFilters =
            new HashMap<String, F[]>();

    /**
     * The base names of all MIME types that were registered without a
     * sub-type, such as "image" or "*".
     */
    private final HashMap<String, F[]> wildTypeFilters =
            new HashMap<String, F[]>();

    /**
     * All of the URI schemes (such as http) that have been registered.
     */
    private final HashMap<String, F[]> schemeFilters =
            new HashMap<String, F[]>();

    /**
     * All of the actions that have been registered, but only those that did
     * not specify data.
     */
    private final HashMap<String, F[]> actionFilters =
            new HashMap<String, F[]>();

    // Actions of filters that registered a MIME type; used as the first cut
    // when the intent asks for any type.
    private final HashMap<String, F[]> typedActionFilters =
            new HashMap<String, F[]>();

    protected abstract F[] newArray(int size);
    
    protected void addFilter(F f) {
        filterSet.add(f);

        int numS = register_intent_filter(f, f.schemesIterator(), schemeFilters);
        int numT = register_mime_types(f);
        // Filters with neither scheme nor type are indexed by action alone. Filters that declare
        // data are reached only through the scheme or type maps.
        if (numS == 0 && numT == 0) {
            register_intent_filter(f, f.actionsIterator(), actionFilters);
        }
        if (numT != 0) {
            register_intent_filter(f, f.actionsIterator(), typedActionFilters);
        }
    }

    /**
     * Unregistering walks the filter's current schemes, types and actions. If the filter changed
     * since addFilter, entries under the old keys stay behind.
     */
    protected void removeFilter(F f) {
        removeFilterInternal(f);
        filterSet.remove(f);
    }

    void removeFilterInternal(F f) {
        int numS = unregister_intent_filter(f, f.schemesIterator(), schemeFilters);
        int numT = unregister_mime_types(f);

        if (numS == 0 && numT == 0) {
            unregister_intent_filter(f, f.actionsIterator(), actionFilters);
        }
        if (numT != 0) {
            unregister_intent_filter(f, f.actionsIterator(), typedActionFilters);
        }
    }

    /**
     * A filter can sit in several cuts, for example by type and by scheme, so it may be matched
     * and added once per cut. shouldAcceptFilter receives the partial list so a subclass can drop
     * repeats.
     */
    public List<R> queryIntent(Intent intent, String resolvedType,
            boolean defaultOnly, int userId) {
        String scheme = intent.getScheme();

        ArrayList<R> finalList = new ArrayList<R>();

        F[] firstTypeCut = null;
        F[] secondTypeCut = null;
        F[] thirdTypeCut = null;
        F[] schemeCut = null;

        // If the intent includes a MIME type, then we want to collect all of
        // the filters that match that MIME type.
        if (resolvedType != null) {
            int slashpos = resolvedType.indexOf('/');
            // A type without '/' or starting with '/' produces no type cut at all.
            if (slashpos > 0) {
                final String baseType = resolvedType.substring(0, slashpos);
                if (!baseType.equals("*")) {
                    if (resolvedType.length() != slashpos+2
                            || resolvedType.charAt(slashpos+1) != '*') {
                        // Not a wild card, so we can just look for all filters that
                        // completely match or wildcards whose base type matches.
                        firstTypeCut = typeFilters.get(resolvedType);
                        secondTypeCut = wildTypeFilters.get(baseType);
                    } else {
                        // We can match anything with our base type.
                        firstTypeCut = baseTypeFilters.get(baseType);
                        secondTypeCut = wildTypeFilters.get(baseType);
                    }
                    // Any */* types always apply, but we only need to do this
                    // if the intent type was not already */*.
                    thirdTypeCut = wildTypeFilters.get("*");
                } else if (intent.getAction() != null) {
                    // The intent specified any type ({@literal */*}).  This
                    // can be a whole heck of a lot of things, so as a first
                    // cut let's use the action instead.
                    firstTypeCut = typedActionFilters.get(intent.getAction());
                }
            }
        }

        // If the intent includes a data URI, then we want to collect all of
        // the filters that match its scheme (we will further refine matches
        // on the authority and path by directly matching each resulting filter).
        if (scheme != null) {
            schemeCut = schemeFilters.get(scheme);
        }

        // If the intent does not specify any data -- either a MIME type or
        // a URI -- then we will only be looking for matches against empty
        // data.
        if (resolvedType == null && scheme == null && intent.getAction() != null) {
            // Replaces any earlier cut. This is reached only when there is no type and no scheme.
            firstTypeCut = actionFilters.get(intent.getAction());
        }

        // Null when the intent has no categories. Otherwise a copy is shared by all cuts of this
        // query.
        final HashSet<String> categories = copyCategories(intent);

        if (firstTypeCut != null) {
            buildResolveList(intent, categories, defaultOnly, resolvedType, scheme,
                    firstTypeCut, finalList, userId);
        }
        if (secondTypeCut != null) {
            buildResolveList(intent, categories, defaultOnly, resolvedType, scheme,
                    secondTypeCut, finalList, userId);
        }
        if (thirdTypeCut != null) {
            buildResolveList(intent, categories, defaultOnly, resolvedType, scheme,
                    thirdTypeCut, finalList, userId);
        }
        if (schemeCut != null) {
            buildResolveList(intent, categories, defaultOnly, resolvedType, scheme,
                    schemeCut, finalList, userId);
        }
        sortResults(finalList);

        return finalList;
    }

    protected void sortResults(List<R> results) {
        Collections.sort(results, priorityComparator);
    }

    /**
     * Same matching as queryIntent, but over caller-chosen arrays, with no index lookup.
     */
    public List<R> collectFromLists(Intent intent, String resolvedType, boolean defaultOnly,
            ArrayList<F[]> listCut, int userId) {
        ArrayList<R> finalList = new ArrayList<R>();

        final HashSet<String> categories = copyCategories(intent);
        final String scheme = intent.getScheme();
        final int N = listCut.size();
        for (int i=0; i<N; i++) {
            buildResolveList(intent, categories, defaultOnly, resolvedType, scheme,
                    listCut.get(i), finalList, userId);
        }
        sortResults(finalList);
        return finalList;
    }

    private final int register_intent_filter(F filter, Iterator<String> i,
            HashMap<String, F[]> dest) {
        if (i == null) {
            return 0;
        }

        int num = 0;
        while (i.hasNext()) {
            String name = i.next();
            num++;
            addFilter(dest, name, filter);
        }
        return num;
    }

    private final int unregister_intent_filter(F filter, Iterator<String> i,
            HashMap<String, F[]> dest) {
        if (i == null) {
            return 0;
        }

        int num = 0;
        while (i.hasNext()) {
            String name = i.next();
            num++;
            remove_all_objects(dest, name, filter);
        }
        return num;
    }

    private final int register_mime_types(F filter) {
        final Iterator<String> i = filter.typesIterator();
        if (i == null) {
            return 0;
        }
        
        int num = 0;
        while (i.hasNext()) {
            String name = i.next();
            num++;
            String baseName = name;
            final int slashpos = name.indexOf('/');

            if (slashpos > 0) {
                baseName = name.substring(0, slashpos).intern();
            } else {
                name = name + "/*";
            }
            
            addFilter(typeFilters, name, filter);

            if (slashpos > 0) {
                addFilter(baseTypeFilters, baseName, filter);
            } else {
                addFilter(wildTypeFilters, baseName, filter);
            }
        }
        return num;
    }

    private final int unregister_mime_types(F filter) {
        final Iterator<String> i = filter.typesIterator();
        if (i == null) {
            return 0;
        }
        
        int num = 0;
        while (i.hasNext()) {
            String name = i.next();
            num++;
            String baseName = name;
            final int slashpos = name.indexOf('/');

            if (slashpos > 0) {
                baseName = name.substring(0, slashpos).intern();
            } else {
                name = name + "/*";
            }
            
            remove_all_objects(typeFilters, name, filter);
            
            if (slashpos > 0) {
                remove_all_objects(baseTypeFilters, baseName, filter);
            } else {
                remove_all_objects(wildTypeFilters, baseName, filter);
            }
        }
        return num;
    }
    
    private static HashSet<String> copyCategories(Intent intent) {
        Set<String> cats = intent.getCategories();
        if (cats == null) {
            return null;
        }
        HashSet<String> set = new HashSet<String>();
        set.addAll(cats);
        return set;
    }

    private void buildResolveList(Intent intent, HashSet<String> categories, boolean defaultOnly,
            String resolvedType, String scheme, F[] src, List<R> dest, int userId) {
        final String action = intent.getAction();
        final Uri data = intent.getData();
        final String packageName = intent.getPackage();

        final int N = src != null ? src.length : 0;
        int i;
        F filter;

        // Stops at the first null, which is correct only because occupied slots are packed at the
        // front.
        for (i=0; i<N && (filter=src[i]) != null; i++) {
            int match;
            if (packageName != null && !matchesPackage(packageName, filter)) {
                continue;
            }
            if (!shouldAcceptFilter(filter, dest)) {
                continue;
            }
            // A negative result means no match. Non-negative values carry the match category and
            // quality, which are passed on to toResult.
            match = filter.match(action, resolvedType, scheme, data, categories, "IntentResolver");
            if (match >= 0) {
                // With defaultOnly, only filters declaring CATEGORY_DEFAULT are kept.
                if (!defaultOnly || filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                    final R oneResult = toResult(filter, match, userId);
                    if (oneResult != null) {
                        dest.add(oneResult);
                    }
                }
            }
        }
    }

    /**
     * Appends f to the array under name. A new key starts with 2 slots, and a full array grows by
     * half: 2, 3, 4, 6, 9. A filter added twice is stored twice.
     */
    private final void addFilter(HashMap<String, F[]> map, String name, F f) {
        F[] array = map.get(name);
        if (array == null) {
            array = newArray(2);
            map.put(name, array);
            array[0] = f;
        } else {
            final int N = array.length;
            int i = N;
            // Finds the first free slot after the last occupied one.
            while (i > 0 && array[i-1] == null) {
                i--;
            }
            if (i < N) {
                array[i] = f;
            } else {
                F[] newa = newArray((N*3)/2);
                System.arraycopy(array, 0, newa, 0, N);
                newa[N] = f;
                map.put(name, newa);
            }
        }
    }

    /**
     * Removes every occurrence of filter, compares by identity, and keeps the array packed.
     */
    private final void remove_all_objects(HashMap<String, F[]> map, String name,
            Object filter) {
        F[] array = map.get(name);
        if (array != null) {
            // Index of the last occupied slot
            int freePos = array.length - 1;
            while (freePos >= 0 && array[freePos] == null) {
                freePos--;
            }

            for (int idx = freePos; idx >= 0; idx--) {
                if (array[idx] == filter) {
                    // Shifts the occupied slots after idx one to the left over the removed entry.
                    final int remain = freePos - idx;
                    if (remain > 0) {
                        System.arraycopy(array, idx + 1, array, idx, remain);
                    }
                    array[freePos] = null;
                    freePos--;
                }
            }
            // With no entries left, the key is dropped entirely, so map lookups return null rather
            // than an empty array.
            if (freePos < 0) {
                map.remove(name);
            } else if (freePos < (array.length/2)) {
                // Shrink the array once it is less than half full
                F[] newa = newArray(freePos + 2);
                System.arraycopy(array, 0, newa, 0, freePos + 1);
                map.put(name, newa);
            }
        }
    }
}
