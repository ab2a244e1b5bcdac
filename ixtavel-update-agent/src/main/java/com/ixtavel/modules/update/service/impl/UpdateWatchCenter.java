/*
 * Holds registered watches and polls them. Each doCheck pass calls check on the watches still in
 * RUN and removes those in FINISH or STOP. A watch that finishes during its own check stays listed
 * until the next pass.
 */
package com.ixtavel.modules.update.service.impl;

import com.ixtavel.modules.update.code.UpdateWatchStatusEnum;
import com.ixtavel.modules.update.service.IUpdateWatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UpdateWatchCenter {
    private static final Logger log = LoggerFactory.getLogger(UpdateWatchCenter.class);

    public List<IUpdateWatch> watchList = new ArrayList<>();

    public void add(IUpdateWatch watch) {
        watchList.add(watch);
    }

    public void doCheck() {
        Iterator<IUpdateWatch> iterator = watchList.iterator();
        while (iterator.hasNext()) {
            IUpdateWatch watch = iterator.next();
            if (watch.getWatchStatus().equals(UpdateWatchStatusEnum.RUN)) {
                watch.check();
            } else {
                // Removing through the iterator is the form that avoids a
                // ConcurrentModificationException while looping.
                iterator.remove();
            }
        }
    }
}
