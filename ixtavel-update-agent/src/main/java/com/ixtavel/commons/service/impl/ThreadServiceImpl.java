/*
 * Hands tasks to a shared thread pool so callers return without waiting for them to finish.
 */
package com.ixtavel.commons.service.impl;

import com.ixtavel.commons.service.IThreadService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.stereotype.Service;

/**
 * Runs each task on a background thread and returns at once.
 */
@Service
public class ThreadServiceImpl implements IThreadService {

    /**
     * A cached pool makes threads as needed with no upper limit and reuses idle ones, so tasks
     * never wait behind one another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void executor(Runnable task) {
        executor.execute(task);
    }
}
