package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

import java.util.Map;

/**
 * A link of the chain that resolves job parameter references (e.g. "${Title.Id}") against an
 * entity; what a link does not handle it passes to its successor.
 */
public abstract class ReferenceEvaluator {

    protected ReferenceEvaluator successor;

    public void setSuccessor(ReferenceEvaluator successor) {
        this.successor = successor;
    }

    /**
     * Replaces the values of the job parameters in info that refer to properties of the entity.
     */
    public abstract void evaluate(Object entity, Map<String, Object> info);

    /**
     * @return the path that the reference names, or null when no link understands it.
     */
    public abstract ParameterReferencePath getPath(String property);
}
