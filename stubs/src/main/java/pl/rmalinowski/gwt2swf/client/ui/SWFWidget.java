// Stand-in for gwt2swf (pl.rmalinowski.gwt2swf), which Maven Central does not serve: only the
// members the console calls.
package pl.rmalinowski.gwt2swf.client.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gwt.dom.client.Document;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Widget;

/**
 * Embeds a Flash movie (an object element with its params and flash vars) when it is attached.
 */
public class SWFWidget extends Widget {

    private static int count = 0;

    private final String src;

    private final int width;

    private final int height;

    private final String swfId;

    private final Map<String, String> flashVars = new LinkedHashMap<String, String>();

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    /**
     * Settings is ignored here, so no minimum player version is checked. gwt2swf instead passes it
     * to SWFObject when it embeds the movie.
     */
    public SWFWidget(String src, int width, int height, SWFSettings settings) {
        this.src = src;
        this.width = width;
        this.height = height;
        this.swfId = "swfId_" + (count++);
        setElement(Document.get().createDivElement());
    }

    public String getSwfId() {
        return swfId;
    }

    public void addFlashVar(String name, String value) {
        flashVars.put(name, value);
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * @return the attributes of the object element, which a subclass may add to before it loads
     *         (an "id" or "name" given here replaces the generated swf id)
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        StringBuilder vars = new StringBuilder();
        for (Map.Entry<String, String> var : flashVars.entrySet()) {
            if (vars.length() > 0) {
                vars.append('&');
            }
            vars.append(var.getKey()).append('=').append(var.getValue() == null ? "" : var.getValue());
        }
        Map<String, String> objectAttributes = new LinkedHashMap<String, String>();
        objectAttributes.put("id", swfId);
        objectAttributes.put("name", swfId);
        objectAttributes.putAll(attributes);
        StringBuilder html = new StringBuilder();
        html.append("<object");
        for (Map.Entry<String, String> attribute : objectAttributes.entrySet()) {
            html.append(' ').append(SafeHtmlUtils.htmlEscape(attribute.getKey())).append("=\"")
                    .append(SafeHtmlUtils.htmlEscape(attribute.getValue() == null ? "" : attribute.getValue())).append('"');
        }
        html.append(" type=\"application/x-shockwave-flash\" data=\"").append(SafeHtmlUtils.htmlEscape(src))
                .append("\" width=\"").append(width).append("\" height=\"").append(height).append("\">");
        html.append("<param name=\"movie\" value=\"").append(SafeHtmlUtils.htmlEscape(src)).append("\"/>");
        for (Map.Entry<String, String> param : params.entrySet()) {
            html.append("<param name=\"").append(SafeHtmlUtils.htmlEscape(param.getKey())).append("\" value=\"")
                    .append(SafeHtmlUtils.htmlEscape(param.getValue() == null ? "" : param.getValue())).append("\"/>");
        }
        html.append("<param name=\"flashvars\" value=\"").append(SafeHtmlUtils.htmlEscape(vars.toString())).append("\"/>");
        html.append("</object>");
        getElement().setInnerHTML(html.toString());
    }

    @Override
    protected void onUnload() {
        getElement().setInnerHTML("");
        super.onUnload();
    }
}
