package com.sysavio.workflow.message.util;

/**
 * Element and attribute names of the XML form of a workflow message:
 * <pre>
 * &lt;wpcl:message xmlns:wpcl="urn:sysavio:workflow:wpcl" uid="CM0104" key="..." origin="..." type="control"&gt;
 *   &lt;wpcl:source&gt;http://...&lt;/wpcl:source&gt;
 *   &lt;wpcl:response-destination&gt;http://...&lt;/wpcl:response-destination&gt;
 *   &lt;wpcl:command name="create"&gt;&lt;wpcl:parameter name="_template"&gt;Ingest&lt;/wpcl:parameter&gt;&lt;/wpcl:command&gt;
 *   &lt;wpcl:payload&gt;
 *     &lt;wpcl:value name="titleId"&gt;42&lt;/wpcl:value&gt;
 *     &lt;wpcl:list name="ids"&gt;&lt;wpcl:item&gt;1&lt;/wpcl:item&gt;&lt;/wpcl:list&gt;
 *   &lt;/wpcl:payload&gt;
 * &lt;/wpcl:message&gt;
 * </pre>
 */
final class WPCL {

    static final String NAMESPACE = "urn:sysavio:workflow:wpcl";
    static final String PREFIX = "wpcl:";
    static final String MESSAGE = "message";
    static final String UID = "uid";
    static final String KEY = "key";
    static final String ORIGIN = "origin";
    static final String TYPE = "type";
    static final String SOURCE = "source";
    static final String RESPONSE_DESTINATION = "response-destination";
    static final String COMMAND = "command";
    static final String NAME = "name";
    static final String PARAMETER = "parameter";
    static final String PAYLOAD = "payload";
    static final String VALUE = "value";
    static final String LIST = "list";
    static final String ITEM = "item";
    static final String NIL = "nil";

    private WPCL() {
    }
}
