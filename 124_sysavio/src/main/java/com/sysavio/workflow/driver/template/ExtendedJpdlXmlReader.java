package com.sysavio.workflow.driver.template;

import org.jbpm.jpdl.xml.JpdlXmlReader;
import org.xml.sax.InputSource;

/**
 * Reader of process definitions (JPDL) that subclasses extend to change the nodes as they are
 * read, through readNode.
 */
public class ExtendedJpdlXmlReader extends JpdlXmlReader {

    private static final long serialVersionUID = 1L;

    public ExtendedJpdlXmlReader(InputSource inputSource) {
        super(inputSource);
    }
}
