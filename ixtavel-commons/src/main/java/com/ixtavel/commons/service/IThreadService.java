package com.ixtavel.commons.service;

/**
 * Nothing in this contract says whether the task finishes before executor returns.
 */
public interface IThreadService {

    /**
     * 执行任务
     * @param task 任务
     */
    void executor(Runnable task);

}
