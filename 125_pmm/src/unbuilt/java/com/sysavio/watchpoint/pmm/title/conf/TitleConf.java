/*
 * Holds one node of a tree of title configurations: a name, an optional alias resolved through the
 * specification's resource bundle, min/max counts, an asset flag and a list of metadata variables
 * that may nest through ComplexVariable. setChildren and addChild set each child's parent link, so
 * trees built through them can be walked both up and down. getAllDescendants and
 * getMetadataVariableByXPath search these trees depth-first. Equality and hashing rely on the name
 * alone when it is set, and on identity otherwise.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class TitleConf
{
	public TitleConf(Specification specification) 
	{
		super();
		this.specification = specification;
	}
	
	/**
	 * returns the static 'alias', if specified, or 'name' otherwise.
	 * if a bundle has been specified with the specification, the method will try 
	 * to resolve the alias using that bundle.
	 */
	public String getAlias() 
	{
		// With no alias set, the name is returned, and it may itself be null.
		if(alias == null || alias.length() == 0)
			return name;
		
		ResourceBundle bundle = specification.getBundle();
		// A missing bundle or a key absent from it yields the raw alias, so an alias works both as
		// literal text and as a bundle key.
		if(bundle == null || ! bundle.containsKey(alias)) 
			return alias;
		
		return bundle.getString(alias); 
	}
	public void setAlias(String alias) { this.alias = alias; }
	
	public Specification getSpecification() { return specification; }

	public String getName() { return name; }
	void setName(String name) { this.name = name; }

	public TitleConf getParent() { return parent; }
	void setParent(TitleConf parent) { this.parent = parent; }
	
	public String getParentName() { return parent != null ? parent.getName() : null; }

	public List<TitleConf> getChildren() { return children; }
	void setChildren(List<TitleConf> children) 
	{ 
		// A null list is replaced by an empty one, so getChildren, addChild, getAllDescendants and
		// toString can iterate without a null check.
		if(children != null) for(TitleConf child : children) child.setParent(this);
		this.children = children != null ? children : new ArrayList<TitleConf>(); 
	}
	
	public boolean isHasAsset() { return hasAsset; }
	void setHasAsset(boolean hasAsset) { this.hasAsset = hasAsset; }

	public Multiplicity getTitleMultiplicity() { return Multiplicity.getMultiplicity(min, max); }
	
	public int getMin() { return min; }
	public void setMin(int min) { this.min = min; }
	public int getMax() { return max; }
	public void setMax(int max) { this.max = max; }
	
	public List<Variable> getMetadata() { return metadata; }
	void setMetadata(List<Variable> metadata) 
	{
		// Same null-to-empty rule as for children, relied on by addMetadata and toString.
		this.metadata = metadata != null ? metadata :  new ArrayList<Variable>(); 
	}

	public Variable getMetadataVariableByXPath(String xpath) 
	{
		return getMetadataVariableByXPath(metadata, xpath);
	}
	
	/**
	 * The search is depth-first: a ComplexVariable's children are searched before its later
	 * siblings, and the first hit ends it. The xpath must not be null.
	 */
	private Variable getMetadataVariableByXPath(List<Variable> variables, String xpath)
	{
		if(variables == null) return null;
		Variable match = null;
		for(Variable variable : variables)
		{
			if(xpath.equals(variable.getXPath()))
				match = variable;
			else if(variable instanceof ComplexVariable)
			{
				ComplexVariable complexVariable = (ComplexVariable) variable;
				// If the nested search finds nothing, match is null again and the loop moves on.
				match = getMetadataVariableByXPath(complexVariable.getChildren(), xpath);
			}
			
			if(match != null) break;
		}
		return match;
	}

	public TitleConf getChild(String name) 
	{ 
		if(children != null)
		{
			for(TitleConf child : children)
				if(child.getName().equals(name)) return child;
		}
		return null; 
	}


	void addChild(TitleConf titleConf) { titleConf.setParent(this); children.add(titleConf); }
	void addMetadata(Variable v) { metadata.add(v); }
	
	/**
	 * Returns the subtree in pre-order, for example children A (holding A1) and B give A, A1, B.
	 */
	public List<TitleConf> getAllDescendants()
	{
		List<TitleConf> allDecendants = new ArrayList<TitleConf>();
		for(TitleConf child : getChildren())
		{
			allDecendants.add(child);
			allDecendants.addAll(child.getAllDescendants());
		}
		return allDecendants;
	}
	
	@Override
	public int hashCode() 
	{
		// Matches equals: two confs both named "x" are equal whatever their parent, alias or
		// children.
		return name != null ? name.hashCode() : super.hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		if(name != null)
			return o instanceof TitleConf && name.equals(((TitleConf) o).name);
		else
			return super.equals(o);
	}

	@Override
	public String toString()
	{
		String newLineString = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();
		sb.append("TitleConf:\n");
		sb.append("Name: " + name).append(" (").append(getAlias()).append(")").append(newLineString);
		sb.append("Parent Name: " + getParentName()).append(newLineString);
		sb.append("Min-max " + min + "," + max).append(newLineString);
		sb.append("Metadata: ").append("\n");
		for(Variable v : metadata)
			sb.append(v).append(newLineString);
		sb.append("Children: ").append("\n");
		// Each child prints its full subtree, so the output nests the whole tree below this node.
		for(TitleConf child : children)
			sb.append(child).append(newLineString);
		return sb.toString(); 
	}

	private Specification specification;
	private String name;
	private TitleConf parent;
	private List<TitleConf> children = new ArrayList<TitleConf>();
	private boolean hasAsset;
	private List<Variable> metadata = new ArrayList<Variable>();
	private int min;
	private int max;
	private String alias;

}
