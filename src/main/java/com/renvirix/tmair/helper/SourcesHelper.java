package com.renvirix.tmair.helper;

import java.util.HashMap;

/**
 * Sources helper is a custom singleton models class.
 * It keeps a map of source ids to source names so that it can be
 * set once and retrieved on demand from other classes.
 */
public class SourcesHelper {

    /* private static field for the Model instance */
    private static SourcesHelper instance = null;
    /* private for the initialized sources map */
    private HashMap<Integer, String> sourcesMap = null;

    /**
     * Builds a new instance of the sources model.
     */
    protected SourcesHelper() {
        // protected access
    }

    /**
     * @return sources helper instance.
     */
    public static SourcesHelper getInstance() {
        // The first call creates the instance, and later calls return that same object.
        if(instance == null) {
            instance = new SourcesHelper();
        }
        return instance;
    }

    /**
     * Sets sources map for the instance; a null map is ignored.
     * @param sourcesMap map of source ids to source names
     */
    public void setSourcesMap(HashMap<Integer, String> sourcesMap) {
        // A null argument leaves any earlier map in place.
        if (sourcesMap != null) {
            this.sourcesMap = sourcesMap;
        }
    }

    /**
     * @return sources map out of the instance, or an empty map if none was set.
     */
    public HashMap<Integer, String> getSourcesMap() {
        if (sourcesMap == null) {
            // A fresh map is returned each time, so entries added to it are not kept. Once a map
            // is set, the stored map itself is returned, and edits to it are shared.
            return new HashMap<>();
        }
        return sourcesMap;
    }

}
