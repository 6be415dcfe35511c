/*
 * Holds one shared chain of reference evaluators and hands both evaluate and getPath straight to
 * its head, a TitleReferenceEvaluator.
 */
package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

import java.util.Map;

/**
 * The evaluators of job parameter references, in order (titles).
 */
public final class ReferenceEvaluatorChain {

    private static final ReferenceEvaluatorChain instance = new ReferenceEvaluatorChain();

    private final ReferenceEvaluator head;

    private ReferenceEvaluatorChain() {
        // No successor is set on the head here, so it is the only link this constructor builds.
        head = new TitleReferenceEvaluator();
    }

    public static ReferenceEvaluatorChain getInstance() {
        return instance;
    }

    public void evaluate(Object entity, Map<String, Object> info) {
        head.evaluate(entity, info);
    }

    public ParameterReferencePath getPath(String property) {
        return head.getPath(property);
    }
}
