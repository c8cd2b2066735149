/*
 * Groups text packages by package id, keeping each id's packages in the order they were put, until
 * the owner removes the group.
 */
package com.zenvivik.bleclient.protocol.decode.json;

import com.zenvivik.protocol.event.text.TextPackageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JsonEventMap {
    private final HashMap<Integer, List<TextPackageEvent>> mEventMap = new HashMap<>();

    public void put(int id, TextPackageEvent textPackageEvent) {
        // The first package for an id creates the list. Repeated packages are appended, never
        // replaced.
        List<TextPackageEvent> eventList = mEventMap.get(id);
        if (eventList == null) {
            eventList = new ArrayList<>();
        }
        eventList.add(textPackageEvent);
        mEventMap.put(id, eventList);
    }

    public List<TextPackageEvent> get(int id) {
        return mEventMap.get(id);
    }

    public void remove(int id) {
        mEventMap.remove(id);
    }

    public void clear() {
        mEventMap.clear();
    }
}
