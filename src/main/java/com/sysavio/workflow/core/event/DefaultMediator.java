package com.sysavio.workflow.core.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;

/**
 * Passes events to the registered colleagues, in order of their priority. A colleague that fails
 * does not keep the event from the others.
 */
public class DefaultMediator {

    private static final Logger logger = Logger.getLogger(DefaultMediator.class);
    private static final DefaultMediator INSTANCE = new DefaultMediator();

    private final List<IColleague> colleagues = new CopyOnWriteArrayList<IColleague>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DefaultMediator");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static DefaultMediator getInstance() {
        return INSTANCE;
    }

    public void register(IColleague colleague) {
        if (!colleagues.contains(colleague)) {
            colleagues.add(colleague);
        }
    }

    public void unregister(IColleague colleague) {
        colleagues.remove(colleague);
    }

    /** Passes the event to every colleague before returning. */
    public void send(WorkflowEvent event) {
        List<IColleague> ordered = new ArrayList<IColleague>(colleagues);
        Collections.sort(ordered, new Comparator<IColleague>() {
            @Override
            public int compare(IColleague a, IColleague b) {
                return a.getColleaguePriority().compareTo(b.getColleaguePriority());
            }
        });
        for (IColleague colleague : ordered) {
            try {
                colleague.receive(event);
            } catch (RuntimeException e) {
                logger.error("Colleague " + colleague.getColleagueName() + " failed on " + event, e);
            }
        }
    }

    /** Passes the event to the colleagues on the mediator's own thread, in the order sent. */
    public void sendAsync(final WorkflowEvent event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(event);
            }
        });
    }
}
