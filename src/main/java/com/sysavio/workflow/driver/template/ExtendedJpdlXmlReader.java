package com.sysavio.workflow.driver.template;

import com.sysavio.workflow.core.Datatype;
import com.sysavio.workflow.core.TaskVariable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.dom4j.Element;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.NodeCollection;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.node.NodeTypes;
import org.jbpm.graph.node.StartState;
import org.jbpm.jpdl.xml.JpdlXmlReader;
import org.jbpm.jpdl.xml.Problem;
import org.xml.sax.InputSource;

/**
 * Reader of process definitions (JPDL) that subclasses extend to change the nodes as they are
 * read, through readNode: it is handed each node once the node, its tasks and its variables are
 * read. Task variables are read as TaskVariable, with the datatype of their "datatype"
 * attribute (string by default).
 */
public class ExtendedJpdlXmlReader extends JpdlXmlReader {

    private static final long serialVersionUID = 1L;

    public ExtendedJpdlXmlReader(InputSource inputSource) {
        super(inputSource);
    }

    /**
     * Reads the process definition from the given source (a reader made without one).
     */
    public ProcessDefinition readProcessDefinition(InputSource source) {
        this.inputSource = source;
        return readProcessDefinition();
    }

    @Override
    public void readNodes(Element element, NodeCollection nodeCollection) {
        for (Iterator<?> i = element.elementIterator(); i.hasNext();) {
            Element nodeElement = (Element) i.next();
            Class<?> nodeType = NodeTypes.getNodeType(nodeElement.getName());
            if (nodeType == null) {
                continue;
            }
            Node node;
            try {
                node = (Node) nodeType.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                addError("couldn't instantiate node '" + nodeElement.getName() + "', of type '" + nodeType.getName() + "'", e);
                continue;
            }
            node.setProcessDefinition(processDefinition);
            if (node instanceof StartState && processDefinition.getStartState() != null) {
                addError("max one start-state allowed in a process");
                continue;
            }
            super.readNode(nodeElement, node, nodeCollection);
            node.read(nodeElement, this);
            readNode(nodeElement, node, nodeCollection);
        }
    }

    /**
     * Called with each node once it is read; a subclass changes the node here.
     */
    @Override
    public void readNode(Element nodeElement, Node node, NodeCollection nodeCollection) {
    }

    @Override
    public List<TaskVariable> readVariableAccesses(Element element) {
        List<TaskVariable> variables = new ArrayList<TaskVariable>();
        for (Iterator<?> i = element.elementIterator("variable"); i.hasNext();) {
            Element variable = (Element) i.next();
            String name = variable.attributeValue("name");
            if (name == null) {
                addProblem(new Problem(Problem.LEVEL_WARNING, "the name attribute of a variable element is required: "
                        + variable.asXML()));
                continue;
            }
            Datatype datatype;
            try {
                datatype = Datatype.valueOf(variable.attributeValue("datatype", "string").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                addProblem(new Problem(Problem.LEVEL_WARNING, "unknown datatype of a variable element: "
                        + variable.asXML()));
                continue;
            }
            variables.add(new TaskVariable(name, variable.attributeValue("access", "read,write"),
                    variable.attributeValue("mapped-name"),
                    datatype));
        }
        return variables;
    }
}
