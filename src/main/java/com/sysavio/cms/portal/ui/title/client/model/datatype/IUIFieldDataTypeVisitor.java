package com.sysavio.cms.portal.ui.title.client.model.datatype;

/**
 * To implement this class, you are required to implement all of the concrete
 * UIFieldDataType classes.
 * 
 * If a new data type is added to the system then the visitor must be updated 
 * and all accepting classes should accept the new data type. 
 */
public interface IUIFieldDataTypeVisitor
{
	/**
	 * One overload per concrete type. Each subclass's accept picks its overload at compile time,
	 * so a new type needs a new method here.
	 */
	public void visit(BooleanDataType element);
	public void visit(IntegerDataType element);
	public void visit(FloatDataType element);
	public void visit(DateDataType element);
	public void visit(TimeDataType element);
	public void visit(StringDataType element);
}
