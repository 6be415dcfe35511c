/*
 * Stores each recovery value as Java-serialized bytes under its key in the data map of one
 * PastExecution. The record is reloaded by id through the current Hibernate session on every call,
 * so all reads and writes join the caller's transaction. The recovering flag is fixed when the
 * object is built and is never read from the record. Every operation except isRecovering throws
 * IllegalStateException once that record no longer exists.
 */
package com.ericsson.cms.scheduler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.hibernate.Session;

import com.ericsson.cms.scheduler.entities.PastExecution;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * Keeps the values of a run serialized in the data of its past execution record, in the
 * caller's transaction.
 */
public class RecoveryService implements IRecoveryService {

    private final boolean recovering;
    private final Long pastExecutionId;

    public RecoveryService(boolean recovering, Long pastExecutionId) {
        this.recovering = recovering;
        this.pastExecutionId = pastExecutionId;
    }

    @Override
    public boolean isRecovering() {
        return recovering;
    }

    @Override
    public Object get(String key) throws ClassNotFoundException {
        // An unknown key returns null without deserializing anything. A missing record throws
        // instead.
        byte[] bytes = getExecution().getData().get(key);
        if (bytes == null) {
            return null;
        }
        // ClassNotFoundException from readObject propagates as declared. Other read failures, such
        // as corrupt bytes, become IllegalStateException.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the recovery value " + key, e);
        }
    }

    @Override
    public void save(String key, Serializable value) throws InvalidClassException, NotSerializableException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The value is serialized before the record is loaded, so a value that cannot be
        // serialized leaves the stored data unchanged.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (InvalidClassException | NotSerializableException e) {
            throw e;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the recovery value " + key, e);
        }
        PastExecution execution = getExecution();
        // The stream is already closed here, so its buffered bytes have been flushed into the
        // array.
        execution.putValue(key, bytes.toByteArray());
        getSession().saveOrUpdate(execution);
    }

    @Override
    public void deleteAll() {
        PastExecution execution = getExecution();
        execution.removeAllData();
        getSession().saveOrUpdate(execution);
    }

    @Override
    public void markDone() {
        PastExecution execution = getExecution();
        execution.setFinished(true);
        getSession().saveOrUpdate(execution);
    }

    private PastExecution getExecution() {
        PastExecution execution = (PastExecution) getSession().get(PastExecution.class, pastExecutionId);
        if (execution == null) {
            throw new IllegalStateException("No past execution with id " + pastExecutionId);
        }
        return execution;
    }

    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }
}
