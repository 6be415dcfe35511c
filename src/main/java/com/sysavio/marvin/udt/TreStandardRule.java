/*
 * Pairs a rule's inherited actions and type with a conditions expression and a lazily cached tree
 * form of it. setConditions clears the cache so getConditionAsTree rebuilds it, or supplies an
 * empty tree when conditions are null; clone and hasChanges extend the parent's versions with the
 * conditions.
 */
package com.sysavio.marvin.udt;

import com.ericsson.cms.criteria.ChangesBuilder;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ret.RetTree;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "standardRule")
public class TreStandardRule
    extends TreRule
{
    private static final long serialVersionUID = 1L;

    /** the conditions of this rule. */
    private ExpNode conditions;

    /** the conditions expressed as a tree, built lazily (not serialized: rebuilt from conditions). */
    private transient RetTree tree;

    /**
     * The no-argument constructor fixes the type to STANDARD_RULE, while the three-argument one
     * keeps whatever type it is given.
     */
    public TreStandardRule()
    {
        super();

        setRuleType(RuleType.STANDARD_RULE);
    }

    public TreStandardRule(List<TreAction> actions, RuleType ruleType, ExpNode conditions)
    {
        super(actions, ruleType);

        setConditions(conditions);
    }

    public void setConditions(ExpNode conditions)
    {
        this.conditions = conditions;
        this.tree = null;
    }

    @XmlElement(nillable = true)
    public ExpNode getConditions()
    {
        return conditions;
    }

    @JsonIgnore
    @XmlTransient
    public RetTree getConditionAsTree()
    {
        // With null conditions an empty tree is cached, so later calls return that same instance
        // until setConditions runs again.
        if (tree == null && conditions != null)
        {
            tree = conditions.getAsOptimizedTree();
        }
        else if (tree == null)
        {
            tree = new RetTree();
        }
        return tree;
    }

    @Override
    public TreStandardRule clone()
    {
        ExpNode cloneConditions = null;
        if (conditions != null) cloneConditions = conditions.clone();

        TreStandardRule tsr = new TreStandardRule(cloneActions(), getRuleType(), cloneConditions);

        // builds the clone's condition tree up front
        tsr.getConditionAsTree();

        // The id is copied after construction because the constructor does not take it.
        tsr.setRuleId(getRuleId());

        return tsr;
    }

	@Override
	public boolean hasChanges( final TreRule rule )
	{
		boolean	answer = super.hasChanges( rule );
		
		if( answer )
		{
			return answer;
		}
		else if( !( rule instanceof TreStandardRule ) )
		{
			// A rule of another class always counts as changed, whatever its conditions.
			return true;
		}
		else
		{
			TreStandardRule	std = (TreStandardRule)rule;
			return ( new ChangesBuilder() ).appendFields( getConditions(), std.getConditions() ).build();
		}
	}
}
