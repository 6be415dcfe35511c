/*
 * Renders an equality condition that joins two entities in the where clause. Each side is an
 * entity's numbered alias, optionally followed by one of its properties. QueryBuilder skips it in
 * the from clause and only asks it for this condition.
 */
package com.sysavio.watchpoint.search;

public class Association extends SearchParameter {
	
	class Tuple {
		Tuple(Entity entity, String property) {
			this.entity = entity;
			this.property = property;
		}
		
		Entity entity;
		String property;
	}

	protected Association(String name) {
		super(name);
	}
	
	protected Tuple t1;
	protected Tuple t2;
	
	public Association(String name, Entity e1, String property1, Entity e2, String property2) {
		this((name));
		t1 = new Tuple(e1, property1);
		t2 = new Tuple(e2, property2);
	}
	

	@Override
	public String getPartialWhereClause() {
		Entity e1 = t1.entity;
		Entity e2 = t2.entity;
		String clause = e1.getCompleteAlias();
		if (t1.property != null) {
			clause += HQLQuery.PERIOD + t1.property;
			
		}
		// With a null property, that side is the bare numbered alias, such as b1.
		clause += " = " + e2.getCompleteAlias();
		if (t2.property != null) {
			clause += HQLQuery.PERIOD + t2.property;			
		}
		return clause;
	}

}
