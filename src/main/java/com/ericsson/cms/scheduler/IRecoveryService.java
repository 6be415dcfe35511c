package com.ericsson.cms.scheduler;

import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.Serializable;

/**
 * Keeps the progress of a job run (with its past execution record), so that a run recovered
 * after a crash can skip what was done.
 */
public interface IRecoveryService {

    /** Whether this run recovers a run that did not finish. */
    boolean isRecovering();

    /** The value saved under the key, or null. */
    Object get(String key) throws ClassNotFoundException;

    void save(String key, Serializable value) throws InvalidClassException, NotSerializableException;

    /** Removes every saved value. */
    void deleteAll();

    /** Marks the run finished. */
    void markDone();
}
